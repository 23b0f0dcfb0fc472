/*
 * Shows a plain dialog with the given title, and keeps the payment methods passed in so
 * getPaymentMethods can return them; nothing else is placed in the dialog.
 */
package com.torberio.scoop.store.feature;

import android.app.Dialog;
import android.content.Context;

import com.torberio.scoop.config.Logging;

import org.json.JSONObject;

/**
 * @ Payment Dialog.
 */

public class PaymentDialog {
	private Context _context;
	private JSONObject _paymentMethods;
	
	public PaymentDialog(Context context) {
		_context = null;
		setContext(context);
	}
	public void showPaymentDialog(String dialogTitle, JSONObject paymentMethods) {
		setPaymentMethods(paymentMethods);
		try {
			// If creating or showing the dialog throws, for example with a context that cannot
			// host a window, the error is logged instead of thrown.
			Dialog dialog = new Dialog(getContext());
			dialog.setTitle(dialogTitle);
			dialog.show();
		} catch(Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "Show Payment Dialog.", ex);
		}
	}
	/* 
	 * @ Public Setter and Getter functions.
	 */

	public void setContext(Context context) {
		this._context = context;
	}
	public Context getContext() {
		return _context;
	}
	public void setPaymentMethods(JSONObject paymentMethods) {
		this._paymentMethods = paymentMethods;
	}
	public JSONObject getPaymentMethods() {	return _paymentMethods;	}
}
