/*
 * Declares one callback that receives a purchase status and its JSON items.
 */
package com.torberio.scoop.store.listener;

import org.json.JSONObject;

public interface PurchaseListener {
	void PurchaseOnResponse(int status, JSONObject items);
}
