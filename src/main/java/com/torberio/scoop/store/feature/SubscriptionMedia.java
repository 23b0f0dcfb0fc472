/*
 * Picks out subscription offers from a feature JSON object at construction. Each display_offers
 * entry whose offer_type is the string 2 is added to the plan list and marks subscriptions as
 * available. Plans can later be added or removed by hand.
 */
package com.torberio.scoop.store.feature;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ Subscription Media Model Class.
 */

public class SubscriptionMedia {
	private boolean _subscriptionAvailable;
	private ArrayList<JSONObject> _subscriptionPlans;
	private JSONObject _feature;
	
	public SubscriptionMedia(JSONObject feature) {
		_subscriptionAvailable = false;
		_subscriptionPlans = new ArrayList<JSONObject>();
		setFeature(feature);
		checkSubscriptionAvailability();
	}
	/**
	 * A malformed entry is skipped silently; a missing feature or array is logged, leaving no
	 * plans and availability false.
	 */
	private void checkSubscriptionAvailability() {
		try {
			JSONArray offers = new JSONArray();
			offers = getFeature().getJSONArray("display_offers");
			if (offers.length() > 0) {
				for (int i = 0; i < offers.length(); i++) {
					try {
						JSONObject obj = offers.getJSONObject(i);
						if (obj.getString("offer_type").equals("2")) {
							setSubscriptionAvailable(true);
							getSubscriptionPlans().add(obj);
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception ex) {
			Log.e("SCOOP", "checkSubscriptionAvailability. " + ex.getMessage());
		}
	}
	
	
	/* 
	 * @ Public Setter and Getter functions.
	 */

	public void setFeature(JSONObject feature) {
		this._feature = feature;
	}
	public JSONObject getFeature() {
		return _feature;
	}
	public void setSubscriptionAvailable(boolean subscriptionAvailable) {
		this._subscriptionAvailable = subscriptionAvailable;
	}
	public boolean isSubscriptionAvailable() {
		return _subscriptionAvailable;
	}
	/**
	 * Appends rather than replaces, and leaves the availability flag as it was.
	 */
	public void setSubscriptionPlan(JSONObject subscriptionPlan) {
		getSubscriptionPlans().add(subscriptionPlan);
	}
	/**
	 * Removes the first entry equal to the argument; the availability flag stays as it was even if
	 * the list becomes empty.
	 */
	public void removeSubscriptionPlan(JSONObject subscriptionPlan) {
		getSubscriptionPlans().remove(subscriptionPlan);
	}
	public ArrayList<JSONObject> getSubscriptionPlans() {
		return _subscriptionPlans;
	}
}
