/*
 * Picks out bundle offers from a feature JSON object at construction. Each entry of its
 * display_offers array whose offer_type is the string 3 is added to the plan list and marks
 * bundles as available.
 */
package com.torberio.scoop.store.feature;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ Bundling Media Model Class
 */

public class BundlingMedia {
	private JSONObject _feature;
	private boolean _bundleAvailable;
	public ArrayList<JSONObject> _bundlePlans;
	
	public BundlingMedia(JSONObject feature) {
		_bundlePlans = new ArrayList<JSONObject>();
		_bundleAvailable = false;
		setFeature(feature);
		checkbundleAvailability();
	}
	/**
	 * A malformed entry is skipped by the inner catch; a missing feature or display_offers array
	 * is logged and leaves the list empty and availability false.
	 */
	private void checkbundleAvailability() {
		try {
			JSONArray offers = new JSONArray();
			offers = getFeature().getJSONArray("display_offers");
			if (offers.length() > 0) {
				for (int i = 0; i < offers.length(); i++) {
					try {
						JSONObject obj = offers.getJSONObject(i);
						if (obj.getString("offer_type").equals("3")) {
							setbundleAvailable(true);
							getBundlePlans().add(obj);
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception ex) {
			Log.e("SCOOP", "checkbundleAvailability. " + ex.getMessage());
		}
	}
	public void setFeature(JSONObject feature) {
		this._feature = feature;
	}
	public JSONObject getFeature() {
		return _feature;
	}
	public void setbundleAvailable(boolean bundleAvailable) {
		this._bundleAvailable = bundleAvailable;
	}
	public boolean isbundleAvailable() {
		return _bundleAvailable;
	}
	/**
	 * Returns the live list, so a caller's changes alter this object's plans.
	 */
	public ArrayList<JSONObject> getBundlePlans() {
		return _bundlePlans;
	}
	public void setBundlePlans(ArrayList<JSONObject> bundlePlans) {
		this._bundlePlans = bundlePlans;
	}
}
