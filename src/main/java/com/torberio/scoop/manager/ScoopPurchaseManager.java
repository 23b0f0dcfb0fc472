/*
 * Routes a store or edition item to one of four purchase paths and drives the server order steps
 * that follow. purchaseItem checks ownership first, then buffet ownership, then price. Owned items
 * are downloaded again at once, free items are checked out with a fixed payment gateway, and
 * priced items start payment-gateway and offer-price requests whose results return on the caller's
 * listener. processOffer and processCheckout take the JSON those requests return; processCheckout
 * either confirms the order directly or opens the payment confirmation screen. The last item model
 * passed in is kept in static fields shared by every instance.
 */
package com.torberio.scoop.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torberio.scoop.PaymentConfirmationActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.cor.Offers;
import com.torberio.scoop.cor.Order;
import com.torberio.scoop.cor.PaymentGateways;
import com.torberio.scoop.element.PurchaseActivity;
import com.torberio.scoop.iab.util.IabHelper;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.StoreDetailModel;
import com.torberio.scoop.parser.DisplayOferResponseParser;
import com.torberio.scoop.store.listener.PurchaseListener;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoopPurchaseManager {
	/**
	 * Hold the most recent item of each type; purchaseItem writes them and its free branch reads
	 * them back, and being static they are shared across instances.
	 */
	private static StoreDetailModel storeDetailModel;
	private static EditionProductModel editionProductModel;
	private static String className = ScoopPurchaseManager.class.getName();

	/**
	 * Does nothing unless the activity implements PurchaseListener. An item of any type other than
	 * the two models keeps the "0" defaults and so falls through to the priced branch with vendor
	 * id 0.
	 */
	public <T> void purchaseItem(T t, final Activity activity,final TaskConnection.TaskConnectionListener listener) {
		if (activity instanceof PurchaseListener) {
			boolean is_free = false;
			boolean is_user_item = false;
			boolean isOwnedBuffet = false;
			String vendor_id = "0";
			String offer_ids = "0";
			String product_name = "0";
			JSONObject jsonItem = null; 
			if (t instanceof EditionProductModel) {
				EditionProductModel productModel = (EditionProductModel) t;
				editionProductModel = productModel;
				offer_ids = productModel.getOfferIds();
				is_free = productModel.isFree();
				is_user_item = productModel.isUserItem();
				isOwnedBuffet = productModel.isOwnBuffet();
				product_name = productModel.getProductName();
				vendor_id = productModel.getVendorID();
				jsonItem = productModel.getJSONObject();
			} else if (t instanceof StoreDetailModel) {
				StoreDetailModel detailModel = (StoreDetailModel) t;
				storeDetailModel = detailModel;
				offer_ids = detailModel.getOfferIds();
				is_free = detailModel.isFree();
				is_user_item = detailModel.isUserItem();
				isOwnedBuffet = detailModel.isOwnBuffet();
				product_name = detailModel.getProductName();
				vendor_id = detailModel.getVendorID();
				jsonItem = detailModel.getJSONObject();
			}
			Log.i("", "purchaseItem : is_user_item :"+is_user_item+" isOwnedBuffet:"+isOwnedBuffet+" is_free:"+is_free+" offer_ids:"+offer_ids+" product_name :"+product_name); 
			// The checks run in this order, so an item that is both owned and free is downloaded
			// again rather than checked out.
			if (is_user_item) {// ---> if user already owns the item (redownload)
				purchaseUserOwnItem(activity, jsonItem, offer_ids, product_name);
			}else if (isOwnedBuffet) { // ---> if user is already own buffet
			 	// The buffet path passes the same fixed offer id that purchaseScoopPremiumBanner
			 	// requests, not the item's own offer ids.
			 	purchaseUserOwnBuffetItem(activity,jsonItem, "43103", product_name);
			} else if (is_free) { // ---> is free item
				if (t instanceof EditionProductModel) {
					purchaseFreeItem(activity,editionProductModel,listener);
				}else if (t instanceof StoreDetailModel) {
					purchaseFreeItem(activity,storeDetailModel,listener);
				}				
			} else { // ---> item not free (have normally price)  to do PURCHASE TASK
				// vendor_id must be a decimal integer string or parseInt throws
				// NumberFormatException. The gateway and offer requests start back to back without
				// waiting, so their responses may reach the shared listener in either order.
				requestPaymentGateways(activity, listener, Integer.parseInt(vendor_id));
				boolean isPurchaseFromBannerPremium = false;
				requestOfferPrice(activity, listener, offer_ids,isPurchaseFromBannerPremium);
			}
		}
	}
	
	/**
	 * Starts the same two requests as a priced item, but with the vendor id held in
	 * PaymentGateways and the fixed offer id instead of values from an item model.
	 */
	public void purchaseScoopPremiumBanner(final Activity activity,final TaskConnection.TaskConnectionListener listener) {
		requestPaymentGateways(activity, listener, PaymentGateways.vendorId); // -->> request paymentsGataway
		boolean isPurchaseFromBannerPremium = true;
		requestOfferPrice(activity,listener, "43103",isPurchaseFromBannerPremium); // -->> request offerPrice
	}

	/**
	 * Sends the comma-separated offer ids to Offers; the response is delivered to listener, and
	 * processOffer is the method here that turns such a response into display models.
	 */
	public void requestOfferPrice(final Context context, final TaskConnection.TaskConnectionListener listener,String offer_ids, boolean isPurchaseFromBannerPremium) {
		Offers offers = new Offers(context);
		offers.setTaskConnectionListener(listener);
		offers.setOfferIds(offer_ids);
		offers.retrieveOffer();
	}
	
	public void requestCheckoutOrder(final Activity activity,DisplayOfferModel displayOfferModel,final TaskConnection.TaskConnectionListener listener) { 
		// -->> Purchase Task: checkout order for an item with a price
		SharedPreferences pref = activity.getSharedPreferences("com.torberio.scoop", 0);
		SharedPreferences.Editor editor = pref.edit(); 
		Logging.setLog(Logging.LOGTYPE.info, "checkout order ", "checkout order data="+displayOfferModel.getJSONObject(), null);
		// The price stored as "Prefs.Final.Price" is the discounted USD price when the discount
		// tag is non-empty (e.g. tag "20%" stores getDiscountPriceUSD()), otherwise the plain USD
		// price; it is committed before the order is sent.
		if (displayOfferModel.getDiscountTag() != null && !displayOfferModel.getDiscountTag().equals("")) { // -- has discount, set new price
			editor.putString("Prefs.Final.Price", displayOfferModel.getDiscountPriceUSD());
		}else{
			editor.putString("Prefs.Final.Price", displayOfferModel.getPriceUsd());
		}
		editor.commit();
		
		// -- checkout order
		Order order = new Order(activity, listener, displayOfferModel.getJSONObject());
		order.setUrlOrder(Global.COR_CHECKOUT_ORDERS);
		// The whole offer model JSON is the order body; checkout uses mode 1 here, while
		// confirmation uses 2 and coupon redemption uses 4.
		order.executeOrder(1, null);		
	}
	
	/**
	 * Coupon redemption goes to the checkout endpoint as well; isRedeemCoupon is set on the Order
	 * before executeOrder runs.
	 */
	public void requestRedeemCheckout(Activity activity,JSONObject paramOrder,TaskConnection.TaskConnectionListener listener) {
		Order order = new Order(activity, listener, paramOrder);
		order.isRedeemCoupon = true;
		order.setUrlOrder(Global.COR_CHECKOUT_ORDERS);
		order.executeOrder(4, null);
	}
	
	public static void requestConfirmOrder(final Context context,final TaskConnection.TaskConnectionListener listener, final JSONObject jsonOrder) { 
		//--------->>> PURCHASE TASK, confirm order
		try {
			// Gateway 15 orders need the store's localized price: the SKU is the configured prefix
			// plus the order's tier_code, and the confirm request is sent only from the SKU-detail
			// callback. If no localized JSON can be built, no confirm is sent and the listener
			// hears nothing.
			if (jsonOrder.getInt("payment_gateway_id") == 15) {
				final String formatTierSku = Global.SCOOP_SKU_NAME_ID+jsonOrder.getString("tier_code");
				Log.i("","iab_formatTierSku:"+formatTierSku);		
				List<String> listSKu = new ArrayList<String>();
				listSKu.add(formatTierSku);
				PurchaseActivity.getLocalizedSkuDetail(listSKu, new IabHelper.IABSkuDetailListener() {					
					@Override
					public void OnSkuDetailListener(Bundle skuDetails) { 
						 JSONObject jsLocalizedCurrency = buildJsonLocalized(skuDetails);
						 if (jsLocalizedCurrency != null) {
							 Order order = new Order(context, listener, jsonOrder);
							 order.setUrlOrder(Global.COR_CONFIRM_ORDERS);
							 order.executeOrder(2, jsLocalizedCurrency);
						}
					}
				});		
			}else{
				Order order = new Order(context, listener, jsonOrder);
				order.setUrlOrder(Global.COR_CONFIRM_ORDERS);
				order.executeOrder(2, null);
			}
		} catch (JSONException e) {
			// A missing payment_gateway_id or tier_code ends here with only a stack trace, and no
			// request is made.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the first entry of the DETAILS_LIST string array, one JSON object per SKU, and returns
	 * its currency code and converted price as localized_currency_code and localized_final_price.
	 * Returns null for a null bundle or an empty or missing list. Once the list has an entry the
	 * result object already exists, so a missing or zero price_amount_micros, or a JSON error
	 * after that point, yields an empty object rather than null.
	 */
	public static JSONObject buildJsonLocalized(Bundle bundleSkuDetail){
		JSONObject result = null;
		Logging.setLog(Logging.LOGTYPE.info, "", "buildJsonLocalized bundleSkuDetail:"+bundleSkuDetail, null);
		if (bundleSkuDetail == null) {
			result = null;
		}else{
			try {
				ArrayList<String> skuList = bundleSkuDetail.getStringArrayList("DETAILS_LIST");
				if (skuList != null && !skuList.isEmpty()) {
					result = new JSONObject();
					JSONObject skuDetail = new JSONObject(skuList.get(0)); 				
					String currency = skuDetail.getString("price_currency_code");
					if (skuDetail.isNull("price_amount_micros") == false) {
						// price_amount_micros is the price times one million, e.g. 1990000 for
						// 1.99; only positive values are converted and stored.
						if (skuDetail.getLong("price_amount_micros") > 0) {
							Long priceAmountMicros = skuDetail.getLong("price_amount_micros");
							String resultConvertMicrost = PurchaseActivity.convertMicrostToDecimal(priceAmountMicros);
							result.put("localized_currency_code", currency);
							result.put("localized_final_price", resultConvertMicrost);
						}	
					}
				}
			} catch (JSONException e) {			
				e.printStackTrace();
			}
			Logging.setLog(Logging.LOGTYPE.info, "", "buildJsonLocalized  result:"+result, null);
		}
		return result;
	}
	
	/**
	 * Requests the payment gateways for vendor_id; the response goes to listener.
	 */
	public static void  requestPaymentGateways(final Context context,final TaskConnection.TaskConnectionListener listener,int vendor_id) {
		PaymentGateways payment =new PaymentGateways( context, listener);
		payment.setVendorId(vendor_id);
		payment.requestPaymentGateways();
	}

	/**
	 * Builds an offer model from the item with payment gateway 3 and sends it through
	 * requestCheckoutOrder. When the checkout response comes back with gateway 3, processCheckout
	 * confirms it directly without opening the payment confirmation screen. An item of neither
	 * type is checked out with offer id 0 and "0" prices.
	 */
	private <T> void purchaseFreeItem(final Activity activity, T t, final TaskConnection.TaskConnectionListener listener) {
		int offerID = 0;
		String offerName = "";
		String discountTag = "";
		String discountPriceIdr = "" ;
		String priceIdr = "0"; // require priceUSD in priceIdr
		String priceUsd = "0";// require priceIDR in priceUsd
		String productName = "" ;
		if (t instanceof StoreDetailModel) {
			StoreDetailModel detailModel = (StoreDetailModel) t;
			offerID = detailModel.getOfferID();
			offerName =detailModel.getOfferName();
			discountTag = detailModel.getDiscountTag();
			discountPriceIdr =detailModel.getDiscountPriceIDR();
			priceIdr =detailModel.getPriceUSD();
			priceUsd=detailModel.getPriceIDR();
			productName = detailModel.getProductName();
		}else if(t instanceof EditionProductModel){
			EditionProductModel productModel = (EditionProductModel) t;
			offerID = productModel.getOfferID();
			offerName =productModel.getOfferName();
			discountTag = productModel.getDiscountTag();
			discountPriceIdr =productModel.getDiscountPriceIDR();
			priceIdr = productModel.getPriceUSD();
			priceUsd = productModel.getPriceIDR();
			productName = productModel.getProductName();
		}
		new JSONObject();

		DisplayOfferModel displayOfferModel=new DisplayOfferModel();
		displayOfferModel.setPaymentGatewayID(3);
		displayOfferModel.setOfferId(offerID);
		displayOfferModel.setOfferName(offerName);
		displayOfferModel.setDiscountTag(discountTag);
		displayOfferModel.setDiscountPriceIDR(discountPriceIdr);
		displayOfferModel.setPriceUsd(priceIdr);
		displayOfferModel.setPriceIdr(priceUsd);
		displayOfferModel.setProductName(productName);
		requestCheckoutOrder(activity, displayOfferModel,listener);
	}

	private void purchaseUserOwnItem(final Activity activity,JSONObject productModelJson, String offer_ids, String product_name) {
		// Only the first comma-separated offer id is used, e.g. "101,102" downloads with offer
		// 101; a non-numeric id makes Integer.valueOf throw NumberFormatException.
		String[] parts = offer_ids.split(",");
		String offer_id = parts[0];
		int itemPurchaseType = 1; //2 if buffet //1 if single owned item
		AppDelegate application = ((AppDelegate) activity.getApplicationContext());
		application.downloadEdition(productModelJson, activity, null,Integer.valueOf(offer_id), itemPurchaseType);
		String forToast = String.format(activity.getString(R.string.downloading_magazine), product_name);
		if (Global.DEBUG_MODE) forToast +=", this item is itemPurchaseType : "+itemPurchaseType; 
		// Refreshes the store, edition grid and store detail views, and marks the store to be
		// refreshed after the download starts.
		AppDelegate.updateItemStore();
		AppDelegate.updateEditionGridView();
		AppDelegate.updateStoreDetail();
		Toast.makeText(activity.getApplicationContext(),forToast, Toast.LENGTH_LONG).show();	
		application.setIsStoreShouldRefresh(true);
	}

	//--------------User Ownend Buffet--------------------------
	private void purchaseUserOwnBuffetItem(final Activity activity, JSONObject productModelJson,String offer_ids, String product_name) {
		int itemPurchaseType  = 2;
		AppDelegate application = ((AppDelegate) activity.getApplicationContext()); 
		// offer_ids is parsed here as one integer, so it must not be a comma-separated list.
		application.downloadEdition(productModelJson, activity, null,Integer.valueOf(offer_ids), itemPurchaseType);
		String forToast = String.format(activity.getString(R.string.downloading_magazine), product_name);
		if (Global.DEBUG_MODE) forToast +=", this item is itemPurchaseType : "+itemPurchaseType; 
		Toast.makeText(activity.getApplicationContext(), forToast, Toast.LENGTH_LONG).show();	
		application.setIsStoreShouldRefresh(true);		
		AppDelegate.updateItemStore();
		AppDelegate.updateEditionGridView();
		AppDelegate.updateStoreDetail();
	}
	
	//--------------------------- Processing Task ------------------------------------------
	public void processOffer(JSONObject jsOffers,Activity activity,final ShowOfferPriceListener listener){	
		// If the response has no "offers" array, the exception is printed and a null array goes on
		// to the parser. Offers are sorted twice, first as raw JSON by getOfferAfterSort and then
		// as models by sortOfferPremium, before the listener gets them; with no listener the
		// result is only logged as an error.
		Logging.setLog(Logging.LOGTYPE.debug,"","processOffer:"+activity+" offer response=" + jsOffers, null);
		JSONArray jsArrayOffers = null;
		try {
			jsArrayOffers = Offers.getOfferAfterSort(jsOffers.getJSONArray("offers"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ArrayList<DisplayOfferModel> displayOfferModels = DisplayOferResponseParser.parsedArrayFromArray(jsArrayOffers);
		displayOfferModels = Offers.sortOfferPremium(displayOfferModels);
		if (listener != null) listener.onShowOfferPrice(displayOfferModels);
		else Logging.setLog(Logging.LOGTYPE.error, className, "processOffer ShowOfferPriceListener is null", null);
	}
	 
	public void processCheckout(Activity activity,JSONObject checkoutResponse,TaskConnection.TaskConnectionListener listener){
		Logging.setLog(Logging.LOGTYPE.info, "processCheckout", "processCheckout "+checkoutResponse.toString(), null);
		try {
			int paymentGatewayId = checkoutResponse.getInt("payment_gateway_id");
			// Gateways 15 and 3 are confirmed with no user step; every other gateway opens
			// PaymentConfirmationActivity with the full checkout JSON in the "data" extra.
			if (paymentGatewayId == 15 || paymentGatewayId == 3) {
				requestConfirmOrder(activity, listener,checkoutResponse);	
			}else{
				Intent intent = new Intent(activity, PaymentConfirmationActivity.class);
				intent.putExtra("data", checkoutResponse.toString());
				activity.startActivity(intent);
			}
		} catch (JSONException e) {
			// A response without a readable payment_gateway_id also falls back to the confirmation
			// screen.
			e.printStackTrace();
			Intent intent = new Intent(activity, PaymentConfirmationActivity.class);
			intent.putExtra("data", checkoutResponse.toString());
			activity.startActivity(intent);
		}
	}
	
	
	
	/**
	 * Receives the sorted offer models that processOffer builds from an offer response.
	 */
	public interface ShowOfferPriceListener{
		void onShowOfferPrice(ArrayList<DisplayOfferModel> modelDisplayOfferModels);
	}
	
}
