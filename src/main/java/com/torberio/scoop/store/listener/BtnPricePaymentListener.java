/*
 * Declares a single click callback that passes a feature and its chosen package.
 */
package com.torberio.scoop.store.listener;

import org.json.JSONObject;

public interface BtnPricePaymentListener {
	void BtnPricePaymentOnClick(JSONObject feature, JSONObject selectedPackage);
}
