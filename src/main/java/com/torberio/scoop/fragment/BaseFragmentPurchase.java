/*
 * Purchase-analytics helpers shared by fragments: one instance method reports a finished payment
 * from the server's order JSON, and two static methods send e-commerce hits. The instance path
 * reads edition, price and gateway fields from the first item of the first order line. It logs a
 * "Payment Success" event through AnalyticsUtil and through FBAppEventUtil, then records a screen
 * view. The static path reads the order from the shared preferences file "com.torberio.scoop"
 * instead, clears those entries and sends a transaction hit and an item hit. Both paths label the
 * purchase from the same two integer preferences, offer type and item type.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.AnalyticsUtil;
import com.torberio.scoop.component.FBAppEventUtil;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFragmentPurchase extends Fragment {

	/**
	 * Expects payment_gateway_name, currency_code, final_amount and a non-empty order_lines array
	 * whose first entry has a non-empty items array; any missing key or empty array throws a
	 * JSONException to the caller before anything is logged.
	 */
	protected void sentAnalyticsEvent(JSONObject jsData) throws Exception
	{
		String paymenGatewayName = jsData.getString("payment_gateway_name");

		JSONArray jsOrderLines = jsData.getJSONArray("order_lines");
		// Only the first item of the first order line is reported, even when the order holds more.
		JSONObject jsItems = jsOrderLines.getJSONObject(0).getJSONArray("items").getJSONObject(0);

		String editionCode = jsItems.getString("edition_code");
		String name = jsItems.getString("name");
		String currencyCode = jsData.getString("currency_code");
		Double finalAmount = jsData.getDouble("final_amount");

		HashMap<String, String> parameters	= new HashMap<String, String>();
		parameters.put("edition_code", editionCode);
		parameters.put("edition_name", name);

		HashMap<Global.TrackerName, Tracker> mTrackers    = new HashMap<Global.TrackerName, Tracker>();
		AppDelegate application					  = (AppDelegate) getActivity().getApplication();
		// The tracker map is created fresh for each call, so anything getTracker stores in it is
		// dropped when the method returns.
		Tracker t                                   = AppDelegate.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
		AnalyticsUtil.logEventNew(getActivity().getBaseContext(), "Payment Success", parameters, false, t);

		// These two keys are added after the AnalyticsUtil call, so only the later FBAppEventUtil
		// event is built with currency and price.
		parameters.put("currency_name", currencyCode);
		parameters.put("price", String.valueOf(finalAmount));

		SharedPreferences pref 				= getActivity().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		// Defaults apply when nothing was stored: offer type 1 counts as a single purchase, and
		// item type 0 falls to the default Magazine branch below.
		int iType						  = pref.getInt("Prefs.Offer.Type",1);//typeOFferBuy
		int itemType  					  = pref.getInt("Prefs.Item.Type",0);//typeItemBuy
		// Splits the item name on "/"; for example "Brand/Issue 12" gives brandName[0] = "Brand",
		// which replaces the edition name for every type except Book.
		String[] brandName				  = name.split("\\/");
		String contentType			  	  = paymenGatewayName;
		contentType = contentType.concat(" ");

		// Builds a label of the form "<gateway> <kind> <Single|Subscription>"; for example gateway
		// "Card", item type 3 and offer type 1 give "Card Newspaper Single". Types 1 and 0 and any
		// other value map to Magazine.
		switch (itemType) {
		case 1:
			parameters.put("edition_name", brandName[0]);
			contentType += "Magazine";
			break;
		case 2:
			contentType += "Book";
			break;
		case 3:
			parameters.put("edition_name", brandName[0]);
			contentType += "Newspaper";
			break;
		default:
			parameters.put("edition_name", brandName[0]);
			contentType += "Magazine";
			break;
		}

		// Only offer type 1 is Single; every other value is Subscription.
		if (iType == 1) {
			contentType						+= " Single";
		}
		else{
			contentType						+= " Subscription";
		}

		parameters.put("content_type", contentType);

		FBAppEventUtil fbAppEvent = new FBAppEventUtil();
		fbAppEvent.startSessionWithFBAppEvent(getActivity().getBaseContext());
		fbAppEvent.logEventWithFBAppEvent(getActivity().getBaseContext(), "Payment Success", parameters);
		t.setScreenName("Payment Confirmation Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Reads the pending order saved in preferences and reports it as an e-commerce transaction.
	 * The six order strings are blanked and committed before the hits are built, so each stored
	 * order is sent at most once. If the stored price is empty or not numeric, Double.valueOf
	 * throws NumberFormatException to the caller after the values are already cleared.
	 */
	public static void sentAnalyticsEcommerce(Activity context) throws Exception
	{
		SharedPreferences pref 				= context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor 	= pref.edit();
		String transactionId				= pref.getString("Prefs.Order.Id", "");
		String paymentGatewayName			= pref.getString("Prefs.Payment.Gateway.Name", "");
		String name							= pref.getString("Prefs.Item.Name", "");
		String finalAmount					= pref.getString("Prefs.Final.Price", "");
		String itemId						= pref.getString("Prefs.SKU", "");
		String currencyCode					= pref.getString("Prefs.Currency.Code", "");
		editor.putString("Prefs.Payment.Gateway.Name", "");
		editor.putString("Prefs.Order.Id", "");
		editor.putString("Prefs.Item.Name", "");
		editor.putString("Prefs.Final.Price", "");
		editor.putString("Prefs.SKU", "");
		editor.putString("Prefs.Currency.Code", "");
		editor.commit();
		// The offer and item types are not cleared here, so they stay in preferences for later
		// purchases to read.
		int offerType						= pref.getInt("Prefs.Offer.Type",1);
		int itemType						= pref.getInt("Prefs.Item.Type",0);
		String offerTypeValue				= "";
		String itemTypeValue				= "";
		if (offerType == 1) {
			offerTypeValue						= "Single";
		}
		else{
			offerTypeValue						= "Subscription";
		}
		// Unlike the instance method's label, type 1 gets no branch of its own here; it falls to
		// Magazine along with 0 and unknown values.
		switch (itemType) {
		case 2:
			itemTypeValue							= "Book";
			break;
		case 3:
			itemTypeValue							= "Newspaper";
			break;
		default:
			itemTypeValue							= "Magazine";
			break;
		}
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", " ----------------------------------------- ", null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "transactionId : "+transactionId, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "paymentGatewayName : "+paymentGatewayName, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "name : "+name, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "finalAmount : "+finalAmount, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "itemId : "+itemId, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "currencyCode : "+currencyCode, null);

		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "offerType : "+offerType, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "offerTypeValue : "+offerTypeValue, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "itemType : "+itemType, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", "itemTypeValue : "+itemTypeValue, null);
		Logging.setLog(Logging.LOGTYPE.debug, "Google Analytic Ecommerce", " ----------------------------------------- ", null);


		// The transaction hit and then the item hit carry the same transaction id, which is what
		// links them. The item name is the stored name with " - Single" or " - Subscription"
		// appended, quantity is fixed at 1, and tax and shipping are sent as zero.
		sendDataToTwoTrackers(new HitBuilders.TransactionBuilder()
		.setTransactionId(transactionId)
		.setAffiliation(paymentGatewayName)
		.setRevenue(Double.valueOf(finalAmount))
		.setTax(0.0)
		.setShipping(0.0)
		.setCurrencyCode(currencyCode)
		.build());

		sendDataToTwoTrackers(new HitBuilders.ItemBuilder()
		.setTransactionId(transactionId)
		.setName(name+" - "+offerTypeValue)
		.setSku(itemId)
		.setCategory(itemTypeValue)
		.setPrice(Double.valueOf(finalAmount))
		.setQuantity(1L)
		.setCurrencyCode(currencyCode)
		.build());
	}

	/**
	 * Sends the same parameter map unchanged to both the app tracker and the e-commerce tracker,
	 * each fetched through AppDelegate.getTracker with a new empty map.
	 */
	public static void sendDataToTwoTrackers(Map<String, String> params)
	{
		HashMap<Global.TrackerName, Tracker> mTrackers    = new HashMap<Global.TrackerName, Tracker>();
		Tracker appTracker                         = AppDelegate.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
		Tracker ecommerceTracker                   = AppDelegate.getTracker(Global.TrackerName.ECOMMERCE_TRACKER, mTrackers);
		appTracker.send(params);
		ecommerceTracker.send(params);
	}
}
