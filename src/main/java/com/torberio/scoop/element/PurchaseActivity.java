/*
 * Ties a purchase screen to an in-app billing service and reacts to purchase results reported
 * through PurchaseListener. Each instance creates its own IabScoopService in onCreate and
 * publishes it through a static field, so static helpers and onActivityResult reach the most
 * recently created live service, and onDestroy restores the earlier one. PurchaseOnResponse first
 * records a screen view and an e-commerce transaction built from values saved in shared
 * preferences. It then either shows a confirmation for a completed payment (200) or starts a
 * billing purchase flow (202). Subclasses supply edition grids to refresh and can show an exit
 * confirmation.
 */
package com.torberio.scoop.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.AnalyticsUtil;
import com.torberio.scoop.component.FBAppEventUtil;
import com.torberio.scoop.component.GAnalyticsUtil;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.iab.IabScoopService;
import com.torberio.scoop.iab.util.IabHelper;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.store.element.EditionGridView;
import com.torberio.scoop.store.listener.PurchaseListener;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deprecation suppression covers HitBuilders.AppViewBuilder, which this class uses for its
 * screen-view hits.
 */
@SuppressWarnings("deprecation")
public class PurchaseActivity extends BackgroundRepeatActivity implements PurchaseListener {

	private PurchaseActivityListener mListener;
	
	/**
	 * Stays null until setEditionGridView is called, so updateAdapterGridView must not run before
	 * that.
	 */
	private EditionGridView[] mGridView;
	/**
	 * Billing service of the most recently created PurchaseActivity that has not yet restored its
	 * predecessor; it is static so getLocalizedSkuDetail can reach it without an instance, and it
	 * is null before the first onCreate.
	 */
	static IabScoopService iabSS;
	private IabScoopService mIabSS;
	/**
	 * Value of iabSS when this instance was created, handed back in onDestroy so an older screen
	 * that is still running regains its service.
	 */
	private IabScoopService mPreviousIabSS;
	
	public interface PurchaseActivityListener {
		public void onDownloadPermissionSuccess(JSONObject jsEdition);
		public void onPreRequestDownloadPermission();
	}
	
	public interface DownloadListener {
		public void onDownloadListenerSuccess();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The previous shared service is saved before being replaced, so destroying this screen
		// can restore it.
		mPreviousIabSS = iabSS;
		mIabSS = new IabScoopService(this);
		iabSS = mIabSS;
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mIabSS!=null)
        	mIabSS.onDestroy();
        // Restore only if the shared slot still points at this instance's service; if a newer
        // screen has since taken the slot, that newer service is left in place.
        if (iabSS==mIabSS)
        	iabSS = mPreviousIabSS;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (iabSS.getReturnHandleActivityResult(requestCode, resultCode, data)) {
			// handled by the in-app billing helper
			Util.log("iab - onActivityResult handled by IABUtil.");
		} else {
			// not handled, normal activity result handling...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public IabScoopService getIabScoopService() {
		return iabSS;
	}
	
	/**
	 * Delegates to the shared service, so at least one PurchaseActivity must have been created
	 * first; details arrive through the given listener.
	 */
	public static void getLocalizedSkuDetail(List<String> productCodeSkuPurchase, IabHelper.IABSkuDetailListener iabHelperSkuDetailListener) {
		iabSS.getSKUDetail(productCodeSkuPurchase, iabHelperSkuDetailListener);
	}
	
	public static String convertMicrostToDecimal(long priceAmountMicros) {
        // Price is expressed in micro-units, where 1,000,000 micro-units equal one unit of the currency.
        BigDecimal ammount = BigDecimal.valueOf(priceAmountMicros/1000000.0);
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // Fixing the separator keeps a dot in the output whatever the device locale is; the
        // pattern has no grouping, so the comma is never printed.
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        DecimalFormat df = new DecimalFormat("#.######", otherSymbols);
        
        return df.format(ammount);
    }
	
	
	protected void setEditionGridView(EditionGridView[] gridView){
		this.mGridView = gridView;
		for(EditionGridView gView : mGridView){
			gView.updateAdapterData("PurchaseActivity");
		}
	}

	@Override
	public void PurchaseOnResponse(int response, final JSONObject jsEdition) {
		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();

		AppDelegate application = (AppDelegate) getApplication();
		Tracker t = AppDelegate.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
		t.setScreenName("Transaction Complete Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// The e-commerce hits are sent for every response code, before the code is checked; a
		// failure there is only printed, so the purchase handling below still runs.
		try {
			sentAnalyticsEcommerce(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// For 200, the payment_response text is scanned for point_received and finnet_code
		// markers.
		if(response == 200){
			String url = "";
			String edition_name = "";
			
			try {
				// If payment_response is missing, url stays empty, neither marker matches, and
				// only the campaign analytics branch runs.
				url = jsEdition.getString("payment_response");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(url.indexOf("point_received") >= 0){
				// Keeps everything after the first colon that follows the marker; for
				// "point_received:50" the toast shows "50".
				String point_received = url.substring(url.indexOf("point_received"));
				point_received = point_received.substring(point_received.indexOf(":")+1);
				
				try {
					edition_name = jsEdition.getString("edition_name");
				} catch (Exception e) {
				}
				
				Toast.makeText(getBaseContext(), String.format(getString(R.string.dialog_got_scoop_point), point_received, edition_name), Toast.LENGTH_LONG).show();
			}
			
			// Expects a form like finnet_code:CODE/...:MINUTES; with "finnet_code:12345/x:90" the
			// code becomes "12345" and the timeout becomes 90 minutes.
			if(url.indexOf("finnet_code") >= 0){
				String finnetCode = url.substring(url.indexOf("finnet_code"));
				finnetCode = finnetCode.substring(finnetCode.indexOf(":")+1);
				
				// The timeout is whatever follows the next colon and must parse as a whole number
				// of minutes; otherwise Long.parseLong throws NumberFormatException, which is not
				// caught here.
				String timeOut = finnetCode.substring(finnetCode.indexOf(":")+1);
				long hour = Long.parseLong(timeOut)/60;
				long minute = Long.parseLong(timeOut)%60;
				
				// Builds an English duration: 90 gives "1 hour 30 minutes", 120 gives "2 hours", 1
				// gives "1 minute", and 0 leaves an empty string.
				timeOut = "";
				if(hour > 0){
					timeOut+=hour + " hour";
					
					if(hour > 1){
						timeOut+="s";
					}
				}
				
				if(minute > 0){
					timeOut+=(hour > 0 ? " " : "") + minute + " minute";
					
					if(minute > 1){
						timeOut+="s";
					}
				}
				
				// The code is cut at the first slash that follows the marker's colon.
				finnetCode = finnetCode.substring(0, finnetCode.indexOf("/"));

				final Dialog dialog = new Dialog(this, R.style.ThemeDialogTranslucent);
				dialog.setContentView(R.layout.global_finnet_dialog);
				
				final CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.finnet_title);
				final CustomTextView messageView = (CustomTextView) dialog.findViewById(R.id.finnet_message);
				final Button buttonView = (Button) dialog.findViewById(R.id.finnet_ok);
				
				titleView.setText(getString(R.string.finnet_purchase_success_title));
				messageView.setText(Html.fromHtml(String.format(getString(R.string.finnet_purchase_success), timeOut, finnetCode)));
				
				Pattern textUrl = Pattern.compile("http://showme.to/atmebanking");
				String linkOpenUrl = "http://showme.to/atmebanking";
				// Makes that address in the message text a tappable link to the same address.
				Linkify.addLinks(messageView, textUrl, linkOpenUrl);
				
				buttonView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

			} else {
				Auth auth = new Auth(getApplicationContext());
				
				boolean fromUrlScheme = auth.isGAFromUrlScheme();
				String utmSource = auth.getUtmSourceFromUrlScheme();
				String utmCampaign = auth.getUtmCampaignFromUrlScheme();
				
				String magazineName = "";
				
				try {
					magazineName = jsEdition.getString("edition_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (fromUrlScheme) {
					HashMap<String, String> parameter = new HashMap<String, String>();
					parameter.put("utm_campaign", "Campaigns");
					parameter.put("utm_source",utmCampaign + " - " + utmSource);
					parameter.put("magazine_name", magazineName);
					GAnalyticsUtil.logEventWithGANew(getApplicationContext(),
							"utm_campaign", parameter, t);

					// The stored URL-scheme campaign data is cleared after logging, so later
					// purchases are not credited to the same campaign.
					auth.setActivityIdForClearGAnalytic(null);
					auth.setGAFromUrlScheme(false);
					auth.setUtmSourceFromUrlScheme(null);
					auth.setUtmCampaignFromUrlScheme(null);
				}
			}

		} else if ( response == 202 ) {
			String developerPayload	= null;
			String product_code		= null;

			try {
				developerPayload = jsEdition.getString("developer_payload");
				product_code = "com.torberio.scoop" + jsEdition.getString("product_code");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Send purchase data to analytics
			try {
				sentAnalyticsEvent(jsEdition);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On this path the product is always bought as a one-time purchase, never as a
			// subscription.
			boolean isSubs = false;
			iabSS.launchPurchaseFlowIab(product_code, developerPayload, isSubs, jsEdition);
		}
	}

	public void setPurchaseActivityListener(PurchaseActivityListener listener){
		mListener = listener;
	}

	/**
	 * Needs setEditionGridView to have been called first, because it loops over the stored array.
	 */
	public void updateAdapterGridView(){
		for(EditionGridView gView : mGridView){
			gView.updateAdapterData("PurchaseActivity");
		}
	}
	
	/**
	 * OK dismisses the dialog, calls removeGPS, and closes both this screen and the store screen
	 * held in StoreActivity.activityForCloseApplication; Cancel only dismisses the dialog.
	 */
	protected void showConfirmationDialogExit(String title, String message, String okButtonTitle, String cancelButtonTitle) {
		try{
			final Dialog dialog = new Dialog(this, R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_confirmation_dialog);

			CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.dialog_title);
			CustomTextView messageView = (CustomTextView) dialog.findViewById(R.id.dialog_message);

			CustomButton okButton = (CustomButton) dialog.findViewById(R.id.button_ok);
			CustomButton cancelButton = (CustomButton) dialog.findViewById(R.id.button_cancel);

			titleView.setText(title);
			messageView.setText(message);

			okButton.setText(okButtonTitle);
			cancelButton.setText(cancelButtonTitle);

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
					
					AppDelegate app = (AppDelegate) getApplicationContext();
                    app.removeGPS();

					PurchaseActivity.this.finish();
					StoreActivity.activityForCloseApplication.finish();
				}
			});

			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Logs the payment success event to the analytics trackers
	 * @param jsData
	 * @throws Exception
	 */
	protected void sentAnalyticsEvent(JSONObject jsData) throws Exception {
		// Reads only the first order line and its first item; a missing key or an empty array
		// throws JSONException, which the caller catches.
		String paymenGatewayName = jsData.getString("payment_gateway_name");
		
		JSONArray jsOrderLines = jsData.getJSONArray("order_lines");
		JSONObject jsOB = jsOrderLines.getJSONObject(0);
		JSONArray jsItems = jsOB.getJSONArray("items");
		JSONObject jsItem = jsItems.getJSONObject(0);
		String editionCode = jsItem.getString("edition_code");
		String name = jsItem.getString("name");

		String currencyCode = jsData.getString("currency_code");
		Double finalAmount = jsData.getDouble("final_amount");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("edition_code", editionCode);
		parameters.put("edition_name", name);
		
		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();

		AppDelegate application = (AppDelegate) getApplication();
		Tracker t = AppDelegate.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
		
		// This first event is logged before currency and price are added, so it carries only
		// edition_code and edition_name.
		AnalyticsUtil.logEventNew(getBaseContext(), "Payment Success", parameters, false, t);

		parameters.put("currency_name", currencyCode);
		parameters.put("price", String.valueOf(finalAmount));
		
		SharedPreferences pref = getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		// Offer type and item type come from preferences, defaulting to 1, which is reported as
		// Single, and 0, which is reported as Magazine.
		int offerType = pref.getInt("Prefs.Offer.Type", 1);
		int itemType = pref.getInt("Prefs.Item.Type", 0);
		
		String countryCode = "";
		// Splitting on slashes lets magazines and newspapers report only the part before the first
		// slash, so "Brand/Issue 5" becomes "Brand", while books keep the full name.
		String[] brandName = name.split("\\/"); 
		// countryCode collects the content type from the gateway name, the item kind and the offer
		// kind, for example "GatewayX Newspaper Subscription".
		countryCode = countryCode.concat(paymenGatewayName);
		countryCode = countryCode.concat(" ");
		
		switch (itemType) {
		case 3:
			parameters.put("edition_name", brandName[0]);
			countryCode = countryCode.concat("Newspaper");
			break;
		
		case 2:
			countryCode = countryCode.concat("Book");
			break;

		case 1:
		default:
			parameters.put("edition_name", brandName[0]);
			countryCode = countryCode.concat("Magazine");
			break;
		}
		

		// Any offer type other than 1 is reported as a subscription.
		if (offerType == 1) {
	        countryCode = countryCode.concat(" Single");
		} else {
			countryCode = countryCode.concat(" Subscription");
		}

		parameters.put("content_type", countryCode);
		
	    // Start session for FB App
	    FBAppEventUtil fbAppEvent = new FBAppEventUtil();
        // The session is started before the event is logged with the full parameter set.
        fbAppEvent.startSessionWithFBAppEvent(getBaseContext());
        fbAppEvent.logEventWithFBAppEvent(getBaseContext(), "Payment Success", parameters);
		
	    t.setScreenName("Payment Confirmation Screen");
	    t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	protected void sentAnalyticsEcommerce(Activity context) throws Exception{
		
		// Reads the order saved in preferences, then clears those keys with commit before sending,
		// so each saved order is reported at most once.
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		String transactionId = pref.getString("Prefs.Order.Id", "");
		String paymentGatewayName = pref.getString("Prefs.Payment.Gateway.Name", "");
		String name = pref.getString("Prefs.Item.Name", "");
		String finalAmount = pref.getString("Prefs.Final.Price", "");
		String itemId = pref.getString("Prefs.SKU", "");
		String currencyCode = pref.getString("Prefs.Currency.Code", "");
		
		// clear pref values after payment
		editor.putString("Prefs.Payment.Gateway.Name", "");
		editor.putString("Prefs.Order.Id", "");
		editor.putString("Prefs.Item.Name", "");
		editor.putString("Prefs.Final.Price", "");
		editor.putString("Prefs.SKU", "");
		editor.putString("Prefs.Currency.Code", "");
		editor.commit();

		// get offer type & item type
		int offerType = pref.getInt("Prefs.Offer.Type", 1);
		int itemType = pref.getInt("Prefs.Item.Type", 0);
		
		String offerTypeValue = "Single";
		if (offerType != 1) {
	        offerTypeValue = "Subscription";
		}
		String itemTypeValue = "Magazine";
		// Uses the same mapping as sentAnalyticsEvent: 3 is a newspaper, 2 is a book and any other
		// value is a magazine.
		switch (itemType) {
		case 3:
			itemTypeValue = "Newspaper";
			break;
		case 2:
			itemTypeValue = "Book";
			break;
		default:
			itemTypeValue = "Magazine";
			break;
		}
		
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", " ----------------------------------------- ", null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "transactionId : " + transactionId, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "paymentGatewayName : " + paymentGatewayName, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "name : " + name, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "finalAmount : " + finalAmount, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "itemId : " + itemId, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "currencyCode : " + currencyCode, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "offerType : " + offerType, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "offerTypeValue : " + offerTypeValue, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "itemType : " + itemType, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "itemTypeValue : " + itemTypeValue, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", " ----------------------------------------- ", null);
		
		// Sends a transaction hit and then an item hit with the same transaction id, zero tax and
		// shipping, a quantity of one, and a price equal to the revenue; an empty or non-numeric
		// Prefs.Final.Price makes Double.valueOf throw, after the keys have already been cleared.
		sendDataToTwoTrackers(new HitBuilders.TransactionBuilder()
			.setTransactionId(transactionId)
			.setAffiliation(paymentGatewayName)
			.setRevenue(Double.valueOf(finalAmount))
			.setTax(0d)
			.setShipping(0d)
			.setCurrencyCode(currencyCode)
			.build());

		sendDataToTwoTrackers(new HitBuilders.ItemBuilder()
			.setTransactionId(transactionId)
			.setName(name + " - " + offerTypeValue)
			.setSku(itemId)
			.setCategory(itemTypeValue)
			.setPrice(Double.valueOf(finalAmount))
			.setQuantity(1l)
			.setCurrencyCode(currencyCode)
			.build());
	}
	
	/**
	 * The same hit map goes to both the app tracker and the e-commerce tracker.
	 */
	private void sendDataToTwoTrackers(Map<String, String> params) {
		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
	    Tracker appTracker = AppDelegate.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
	    Tracker ecommerceTracker = AppDelegate.getTracker(Global.TrackerName.ECOMMERCE_TRACKER, mTrackers);

	    appTracker.send(params);
	    ecommerceTracker.send(params);
	}

}
