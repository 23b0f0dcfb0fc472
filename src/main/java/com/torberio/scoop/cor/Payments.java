/*
 * Drives the payment step for an existing order. setPaymentData stores the gateway id.
 * getRequestPayments adds gateway-specific fields to the body from getGlobalPaymentRequest,
 * getUrlPayments picks the endpoint, and executePayments posts with this object as listener.
 * processResult then reports to PaymentsListener or PurchaseListener, or saves the payment and
 * transaction ids in shared preferences and opens a page in ScoopWebView. A later
 * requestPaymentEndPoint call reads those saved ids back for confirmation.
 */
package com.torberio.scoop.cor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.torberio.scoop.R;
import com.torberio.scoop.ScoopWebView;
import com.torberio.scoop.component.CustomDialog;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.store.listener.PurchaseListener;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Payments extends BaseCor implements TaskConnection.TaskConnectionListener {

	private Context context;
	private JSONObject jsData;
	private Activity activity;
	private String url;
	private Auth auth;
	private PaymentsListener listener;
	private PurchaseListener purchaseListener;
	/**
	 * Stays 0 if jsData lacks payment_gateway_id, and then getRequestPayments adds only the common
	 * fields.
	 */
	private int paymentGatewayId = 0;
	private TaskConnection.TaskConnectionListener endPointsListener;

	/**
	 * The activity also serves as the Context, and processResult and loadUrlPayments cast it back
	 * to Activity.
	 */
	public Payments(Activity activity) {
		super(activity);
		context = activity;
		auth = new Auth(activity);
		this.activity = activity;
	}

	/**
	 * Call this before getRequestPayments, which branches on this stored id and not on its own
	 * argument.
	 */
	public void setPaymentData(JSONObject jsData) {
		this.jsData = jsData;
		try {
			paymentGatewayId = jsData
					.getInt("payment_gateway_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setPaymentsListener(PaymentsListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts from the common fields built from the argument, then adds fields for the gateway
	 * stored by setPaymentData. If a JSONException occurs partway, the fields added so far are
	 * returned.
	 */
	public String getRequestPayments(JSONObject jsData) {
		JSONObject jsRequest = getGlobalPaymentRequest(jsData);
		try {

			if (paymentGatewayId == 2) {
				String payer_id = auth.getEmail();
				jsRequest.put("payer_id", payer_id);
				// For example, order_id 57 replaces "{order_id}" in the return URL template with
				// "57".
				jsRequest.put(
						"return_url",
						Global.COR_CONFIRMATION_RETURN_URL.replace(
								"{order_id}", jsRequest.getInt("order_id")
										+ ""));
				jsRequest.put(
						"cancel_url",
						Global.COR_CONFIRMATION_CANCEL_URL
								);
			} else if (paymentGatewayId == 14) {

				/****** Request param MANDIRI ECASH ********/

				Auth auth = new Auth(context);
				String payer_id = auth.getEmail();
				jsRequest.put("payer_id", payer_id);
				// client_ip is a fixed literal and is not read from the device.
				jsRequest.put("client_ip", "203.0.113.10");

				jsRequest.put(
						"return_url",
						Global.COR_CONFIRMATION_RETURN_URL.replace(
								"{order_id}", jsRequest.getInt("order_id")
										+ ""));
			} else if (paymentGatewayId == 11) {

				jsRequest.put("card_no", jsData.getString("card_no"));
				jsRequest.put("response_token", jsData.getString("response_token"));
				// challenge_code3 arrives as a string and is sent as an integer.
				jsRequest.put("challenge_code3", Integer.parseInt((jsData.getString("challenge_code3"))));
																			
			} else if(paymentGatewayId == 12 ){
				JSONObject billingAddress = new JSONObject();
				
				// The nested jsBilling object supplies the billing names and the phone number,
				// which it holds under the no_telp key.
				JSONObject jsBilling = jsData.getJSONObject("jsBilling");
				
				jsRequest.put("payer_id", jsData.getString("payer_id"));
				jsRequest.put("payment_code", jsData.getString("payment_code"));
				billingAddress.put("first_name", jsBilling.getString("first_name"));
				billingAddress.put("last_name", jsBilling.getString("last_name"));
				billingAddress.put("phone", jsBilling.getString("no_telp"));
				jsRequest.put("billing_address", billingAddress);
				// save_token is true only when the billing token_id is "0".
				jsRequest.put("save_token", jsBilling.getString("token_id").equals("0"));

			}
			else if (paymentGatewayId == 5) {
				Auth auth = new Auth(context);
				String payer_id = auth.getEmail();
				jsRequest.put("payer_id", payer_id);
			} 
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsRequest.toString();
	}

	public void executePayments(String url, String strRequestPayments,
			String tag) {
		Log.i("", "payment_executePayments:" + tag);
		// Sets the listener again on every call, because requestConfirmationPayments sets its own.
		setListener(this);

		setRequestMethod("POST");
		setUrl(url);
		executeRequest(strRequestPayments, tag);
	}

	/**
	 * Maps a gateway id to an endpoint, and an unlisted id gives an empty string. Case 11 falls
	 * through to 12, where the inner check sends 12 to the capture URL with "v1" changed to "v2"
	 * and sends 11 to the plain capture URL.
	 */
	public String getUrlPayments(int paymentGatewayId) {
		String url = "";
		switch (paymentGatewayId) {
		case 2:
		case 14:
		case 5:
		case 15:
		case 6:
			url = Global.COR_PAYMENTS_AUTHORIZE;
			break;
		case 3:
		case 9:
			url = Global.COR_PAYMENTS_CHARGE;
			break;
		case 11:

		case 12:
			if(paymentGatewayId == 12) {
				url = Global.COR_PAYMENTS_CAPTURE.replace("v1", "v2");
			} else {
				url = Global.COR_PAYMENTS_CAPTURE;
			}
			break;
		}

		return url;
	}

	@Override
	public void onPreExecute() {
		// Calls listener without a null check, so setPaymentsListener has to run before a request
		// starts.
		listener.onPreExecutePayments();
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int jsDataCode) {
		if (listener != null) {
			JSONObject jsObject = new JSONObject();
			try {
				jsObject.put("error_code", jsDataCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listener.onPaymentFailed(tag, jsObject);
		}
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject payments) {
		processResult(tag, payments);
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject js) {
		if (listener != null) {
			listener.onPaymentFailed(tag, js);
		}
	}

	/**
	 * Branches on the tag passed to executePayments, read as a gateway id in string form, for
	 * example "14".
	 */
	private void processResult(Object tag, JSONObject payments) {
		int paymentId = 0;

		Activity activity = (Activity) context;
		String name = activity.getLocalClassName();

		// Responses tagged 12, 15, 11 or 3 are not read for payment_id, so paymentId stays 0 for
		// them; a missing key leaves 0 for the other tags too.
		if (!(tag.equals("12"))
				&& !(tag.equals("15"))
				&& !(tag.equals("11"))
				&& (!(tag.equals("3")))) {
			try {
				paymentId = payments.getInt("payment_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logging.setLog(Logging.LOGTYPE.info, "class name", name, null);
		Logging.setLog(Logging.LOGTYPE.info, "tag 1", tag.toString(), null);
		// Saves the payment id and opens approval_url in the web view, closing the current
		// activity. A missing approval_url opens an empty URL.
		if (tag.equals("2")) {
			String url = "";
			try {
				url = payments.getString("approval_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			saveTempPaymentId(paymentId);
			loadUrlPayments(url);
		}else if (
				 tag.equals("3")
				|| tag.equals("5")
				|| tag.equals("9")
				|| tag.equals("12")
				|| tag.equals("11")
				) {
			
			Logging.setLog(Logging.LOGTYPE.info, "tag 2", tag.toString(), null);
			if (listener != null) {
				listener.onPaymentSuccess(tag, payments);
			}
		} else if (tag.equals("6")) {
			if (listener != null) {
				listener.onPaymentSuccess(tag, payments);
			}
		} else if (tag.equals("14")) {

			// Builds the payment page URL from ecash_trx_id and saves both the payment id and the
			// transaction id, so requestConfirmationPayments can send them later.
			String eCashTrxId = "";
			try {
				eCashTrxId = payments.getString("ecash_trx_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String url = "https://mandiriecash.com:18443/ecommgateway/payment.html?id="
					+ eCashTrxId;
			saveTempPaymentId(paymentId);
			saveTempTraxId(eCashTrxId);
			loadUrlPayments(url);

		} else if (tag.equals("15")) {

			// Saves the payment id, which is 0 for this tag, only if developer_payload and
			// product_name are both present. PurchaseListener gets code 202 with the response
			// either way.
			try {

				payments.getString("developer_payload");
				payments.getString("product_name");

				saveTempPaymentId(paymentId);

			} catch (JSONException e) {
				e.toString();
			}

			if (purchaseListener != null)
				purchaseListener.PurchaseOnResponse(202,
						payments);

		}

	}

	public void launchPaymentFlow() {
	}

	/**
	 * Reads order_id and payment_gateway_id before putting anything, so any missing key gives an
	 * empty object. The signature comes from Util.getSignature applied to order_id.
	 */
	private JSONObject getGlobalPaymentRequest(JSONObject jsData) {
		Auth auth = new Auth(context);
		int userId = auth.getId();

		JSONObject jsRequest = new JSONObject();
		try {
			int orderId = jsData.getInt("order_id");
			int paymentGatewayId = jsData.getInt("payment_gateway_id");
			String signature = Util.getSignature(orderId);

			jsRequest.put("user_id", userId);
			jsRequest.put("order_id", orderId);
			jsRequest.put("payment_gateway_id", paymentGatewayId);
			jsRequest.put("signature", signature);

		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.error, "ERROR request payments", e.toString(), null);
			e.printStackTrace();
		}

		Logging.setLog(Logging.LOGTYPE.info, "jsrequest Payments",
				jsRequest.toString(), null);
		return jsRequest;
	}

	/**
	 * Picks the confirmation endpoint from payment_gateway_id: capture for 2 and 12, validate for
	 * 14. Any other id, or a missing key, leaves the URL empty, and the request is still sent.
	 */
	public void requestPaymentEndPoint(JSONObject jsData) {
		String url = "";
		try {
			int mGatewayId = jsData.getInt("payment_gateway_id");
			switch (mGatewayId) {
			case 2:
			case 12:
				url = Global.COR_PAYMENTS_CAPTURE;
				break;
			case 14:
				url = Global.COR_PAYMENTS_VALIDATE;
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestConfirmationPayments(url, jsData);
	}

	public void requestConfirmationPayments(String url, JSONObject jsData) {
		JSONObject jsRequest = getGlobalPaymentRequest(jsData);
		int paymentId = 0;
		try {
			paymentId = jsData.getInt("payment_gateway_id");
			// Adds the ids that processResult saved. If nothing was saved, payment_id is sent as 0
			// and ecash_trx_id as an empty string.
			if (paymentId == 2) {
				jsRequest.put("payer_id", jsData.getString("payer_id"));
				jsRequest.put("payment_id", getTempPaymentId());
			} else if (paymentId == 14) {
				jsRequest.put("ecash_trx_id", getTempTraxId());
				jsRequest.put("payment_id", getTempPaymentId());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		setUrl(url);
		setRequestMethod("POST");
		// Replaces this object as the callback, so confirmation responses bypass processResult and
		// go straight to PaymentsListener. An HTTP error code is shown in a dialog and does not
		// reach the listener.
		setListener(new TaskConnection.TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject payments) {
				Logging.setLog(Logging.LOGTYPE.info, "Tag paypal success",
						"tag success=" + tag, null);
				listener.onPaymentSuccess(tag, payments);

			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject js) {
				listener.onPaymentFailed(tag, js);

			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int responseCode) {
				new CustomDialog(Payments.this.context,
						Util.generateMessageFromHttpResponseCode(
								Payments.this.context, responseCode),
						(context.getString(R.string.error))).showDialog();

			}

			@Override
			public void onPreExecute() {
			}
		});

		// The tag is the gateway id, or 0 if it could not be read.
		executeRequest(jsRequest.toString(), paymentId + "");

	}

	/**
	 * The temporary values share the "com.torberio.scoop" file with the gateway cache and
	 * ScoopPreferences.
	 */
	private void saveTempPaymentId(int paymentId) {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Overwrites the previous value, so only the latest payment id is kept for confirmation.
		editor.putInt("pref.TempPaymentId", paymentId);
		editor.commit();
	}

	private int getTempPaymentId() {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		int paymentTempId = pref.getInt("pref.TempPaymentId",
				0);
		return paymentTempId;
	}

	private void deleteTempPaymentId() {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("pref.TempPaymentId");
		editor.commit();
	}

	private void saveTempTraxId(String eCashTrxId) {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref.TempTraxId", eCashTrxId);
		editor.commit();
	}

	private String getTempTraxId() {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		String traxTempId = pref.getString("pref.TempTraxId",
				"");
		return traxTempId;

	}

	public void setPurchaseListener(PurchaseListener purchaseListener) {
		this.purchaseListener = purchaseListener;
	}

	private void loadUrlPayments(String url) {

		// Starts ScoopWebView with the url extra, then finishes the current activity.
		Activity activity = (Activity) context;
		Intent intent = new Intent(activity, ScoopWebView.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Receives success and failure for both payment and confirmation requests.
	 * onPreExecutePayments fires only for requests that use this object as listener.
	 */
	public interface PaymentsListener {
		void onPaymentFailed(Object tag, JSONObject js);

		void onPaymentSuccess(Object tag, JSONObject js);

		void onPreExecutePayments();
	}

	

}
