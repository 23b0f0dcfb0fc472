/*
 * Fetches the list of active payment gateways, filters it for this device and vendor, and keeps
 * the result. requestPaymentGateways sends the GET to the constructor's listener.
 * processResponsePaymentGateways then filters the returned array by id, activity, SIM operator and
 * vendorId, stores the kept items under "payment_gateways" in jsGateways and caches that object in
 * shared preferences. getPaymentGateway returns that object. getAvaliableSupportPayment is a
 * separate filter that checks a given array against the paymentId whitelist and the feature flags.
 */
package com.torberio.scoop.cor;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.UserLocationManager;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGateways extends BaseCor {

	public static final String PAYMENT_GATEWAYS_TAG = "payment_gateways";
	/**
	 * It is static, so setVendorId on any instance changes it for all of them; the value 467 hides
	 * gateway 15 in processResponsePaymentGateways.
	 */
	public static int vendorId = 1;
	
	/**
	 * Whitelist for getAvaliableSupportPayment, which drops any id not listed here.
	 */
	public static int paymentId[] = new int[]{2, 5,  9,15,11, 14,  6,12 };
	
	private TaskConnection.TaskConnectionListener listener;
	private Context context;
	/**
	 * Empty until a response is processed, and a response that fails to parse leaves the previous
	 * list in place.
	 */
	private JSONObject jsGateways;

	public PaymentGateways(Context context, TaskConnection.TaskConnectionListener listener) {
		super(context);
		this.context = context;
		jsGateways = new JSONObject();
		this.listener = listener;
	}

	public synchronized JSONObject getPaymentGateway() {
		String tag;
		tag = "payment gateways";
		Logging.setLog(Logging.LOGTYPE.info, tag, "jsGateways=" + jsGateways.toString(), null);
		return jsGateways;
	}

	/**
	 * Returns a new array and leaves jsArrayPayments unchanged. If a JSONException is thrown, the
	 * items kept up to that point are returned; a list not yet loaded gives an empty array.
	 */
	public JSONArray getAvaliableSupportPayment(Context context,
			JSONArray jsArrayPayments) {
		JSONArray newJsArrayPayments = new JSONArray();
		if (jsArrayPayments == null) return newJsArrayPayments;
		try {

			boolean isUserIndonesia = UserLocationManager
					.isUserLocationIndonesia(context);
			for (int i = 0; i < jsArrayPayments.length(); i++) {
				JSONObject item = jsArrayPayments.getJSONObject(i);
				int itemPaymentId = item.getInt("id");
				boolean isAvailable = false;
				// The feature-flag checks do not depend on j, so a disabled flag breaks out on the
				// first pass with isAvailable false. For example, id 12 with its flag off is
				// dropped, and with the flag on the loop runs until it reaches 12 in paymentId.
				for (int j = 0; j < paymentId.length; j++) {
					if(itemPaymentId == 12){
						if (!Global.FEATURE_ENABLE_VERITRANS_PAYMENT) {
							isAvailable = false;
							break;
						}
					}if(itemPaymentId == 15){
						if (!Global.FEATURE_ENABLE_IAB_PAYMENT) {
							isAvailable = false;
							break;
						}					
					}if(itemPaymentId == 11){
						if (!Global.FEATURE_ENABLE_MANDIRI_CLIKPAY_PAYMENT) {
							isAvailable = false;
							break;
						}					
					}if(itemPaymentId == 14){// !! ECASH
						if (!Global.FEATURE_ENABLE_MANDIRI_ECASH_PAYMENT) {
							isAvailable = false;
							break;
						}	
					}
					if (itemPaymentId == paymentId[j]) {
						isAvailable = true;
						break;
					}
				}

				if (isAvailable) {
					// gateway 2 is hidden for users located in Indonesia
					if (itemPaymentId != 2) {
						newJsArrayPayments.put(item);
					} else {
						if (!isUserIndonesia) {
							newJsArrayPayments.put(item);
						}
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newJsArrayPayments;
	}

	public void requestPaymentGateways() {
		setRequestMethod("GET");
		// Asks only for active gateways, with client_id fixed at 2.
		setUrl(Global.COR_PAYMENT_GATEWAYS+ "?is_active=true" +"&client_id="  + "2");
		setListener(listener);
		// The response goes to the constructor's listener with PAYMENT_GATEWAYS_TAG, and nothing
		// here calls processResponsePaymentGateways.
		executeRequest("", PAYMENT_GATEWAYS_TAG);
	}

	/**
	 * js must hold a "payment_gateways" array whose items each carry id and is_active. A missing
	 * key ends the pass in the catch, so jsGateways and the cache stay as they were.
	 */
	public JSONObject processResponsePaymentGateways(Object tag, JSONObject js) {
		String tagLog = "Payment_gateways";
		Logging.setLog(Logging.LOGTYPE.info, tagLog, "processResponsePaymentGateways ="
				+ js.toString(), null);
		JSONArray jsArrAvalPaymentGtw = new JSONArray();
		try {

			JSONArray jsArr = js.getJSONArray(PAYMENT_GATEWAYS_TAG);

			tagLog = "jsProcessPayments";
			Logging.setLog(Logging.LOGTYPE.info, tagLog, "jsArr=" + jsArr.toString(), null);

			JSONObject jsobj;
			int payment_id;
			boolean isActive;
			int len = jsArr.length();
			if (jsArr != null) {
				for (int i = 0; i < len; i++) {
					jsobj = jsArr.getJSONObject(i);
					payment_id = jsobj.getInt("id");
					isActive = jsobj.getBoolean("is_active");
					// Ids 1 and 3 and inactive items are never kept, whatever else they match.
					if (payment_id != 1 && payment_id != 3 && isActive == true) {
						// gateway 6 is only offered when the SIM operator matches
						if (payment_id == 6) {
							String mnc = Util.getMNC(context);
							String mcc = Util.getMCC(context);
							if (mnc != "") {
								// An id-6 item without an mnc or mcc key makes getString throw,
								// which abandons the whole response and not just this item.
								if (mnc
										.equals(jsobj
												.getString("mnc"))) {
									if (mcc != "") {
										if (mcc.equals(jsobj
												.getString("mcc"))) {
											jsArrAvalPaymentGtw.put(jsobj);
										}
									}
								}
							}
						} else if(payment_id == 15){
							
							// A vendorId of 467 hides gateway 15, and any other vendorId keeps it.
							if (vendorId != 467) {
								jsArrAvalPaymentGtw.put(jsobj);
							}
							
						}
						else {
							jsArrAvalPaymentGtw.put(jsobj);
						}

					}

				}

			}

			// Reached only when every item parsed, so a partly processed response is neither
			// stored nor cached.
			jsGateways.put("payment_gateways", jsArrAvalPaymentGtw);
			savePaymentGateways(jsGateways);

			Logging.setLog(Logging.LOGTYPE.error, "jsArr gateways", "js Arr="
					+ jsGateways.toString(), null);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsGateways;
	}

	/**
	 * Shares the "com.torberio.scoop" file with ScoopPreferences and Payments. commit writes
	 * synchronously on the calling thread.
	 */
	private void savePaymentGateways(JSONObject jsPaymentsGateways) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("Pref.Cache.Gateways",
				jsPaymentsGateways.toString());
		editor.commit();
	}

	public void setVendorId(int vendorId) {
		PaymentGateways.vendorId = vendorId;
	}

	public int getVendorId() {
		return vendorId;
	}

}
