/*
 * Builds and sends authorized order requests. executeOrder chooses the HTTP method and body from
 * the order type, then gives a fresh TaskConnection the URL stored earlier by setUrlOrder and the
 * listener held since construction. Each response reaches that listener tagged with the order type
 * as a string.
 */
package com.torberio.scoop.cor;

import android.content.Context;

import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONObject;

public class Order {

	public static final int CHECKOUT_ORDER = 1;
	public static final int CONFIRM_ORDER = 2;
	public static final int GET_ORDER = 3;
	public static final int REDEEM_COUPON = 4;

	private Context context;
	private TaskConnection.TaskConnectionListener listener;
	private String url;
	private Auth auth;
	protected JSONObject jsLocalizedCurrency;
	private JSONObject paramOrder;
	/**
	 * Passed to JsonBuilder.getParamCheckout unchanged, so set it before executeOrder when
	 * redeeming a coupon.
	 */
	public boolean isRedeemCoupon = false;
	private String localized_currency_code;
	private String localized_final_price;

	/**
	 * Leaves paramOrder null, and checkout and confirm requests pass it to JsonBuilder as it is.
	 */
	public Order(Context context, TaskConnection.TaskConnectionListener listener) {
		this.context = context;
		auth = new Auth(context);
		this.listener = listener;
	}

	public Order(Context context, TaskConnection.TaskConnectionListener listener,
			JSONObject paramOrder) {
		this.context = context;
		auth = new Auth(context);
		this.listener = listener;
		this.paramOrder = paramOrder;
	}

	public void executeOrder(int orderType, JSONObject jsData) {
		TaskConnection taskConnection = new TaskConnection(context);
		// Checkout and coupon redemption use the same body builder, and only the isRedeemCoupon
		// flag separates them.
		if (orderType == CHECKOUT_ORDER || orderType == REDEEM_COUPON) {
			taskConnection.setRequestMethod("POST");
			String paramCheckout = JsonBuilder.getParamCheckout(context,
					paramOrder, isRedeemCoupon).toString();
			taskConnection.setRequest(paramCheckout);
		} else if (orderType == CONFIRM_ORDER) {
			taskConnection.setRequestMethod("POST");
			String paramConfirm = JsonBuilder.getRequestConfirm(context,
					paramOrder, jsData);
			taskConnection.setRequest(paramConfirm);
		} else {
			// GET_ORDER and any unknown type send a GET with an empty body, and jsData is read
			// only for CONFIRM_ORDER.
			taskConnection.setRequestMethod("GET");
			taskConnection.setRequest("");
		}

		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setTaskConnectionListener(listener);
		// url stays null unless setUrlOrder ran first.
		taskConnection.setUrl(url);
		// For example, CONFIRM_ORDER gives tag "2", so one listener can tell the responses apart.
		taskConnection.setTag(orderType + "");
		taskConnection.executeRequest();
	}

	public void setUrlOrder(String url) {
		this.url = url;
	}
}
