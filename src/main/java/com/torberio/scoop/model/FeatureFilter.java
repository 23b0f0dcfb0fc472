/*
 * Reads the saved feature filter mode from shared preferences once, at construction, and turns it
 * into request JSON: feature mode gives an action field, title mode gives the chosen magazine id.
 */
package com.torberio.scoop.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.requestmanagement.Base;
import com.torberio.scoop.component.Util;

import org.json.JSONObject;

/**
 * Feature filter profile which holds the filter type
 * and the currently filtered magazine
 *
 */
public class FeatureFilter extends Base {
	// 1: feature filter, 2: specific magazine filter
	private int mType;
	private int mMediaId;
	
	public FeatureFilter(Context c) {
		super(c);
		SharedPreferences prefs = getContext().getSharedPreferences(
				"com.torberio.scoop", Activity.MODE_PRIVATE);
		String type = prefs.getString("Prefs.Feature.Mode", "");
		if (type.equals("feature")) {
			mType = 1;
			Util.log("featureSamsung", "feature type pref");
		} else if (type.equals("title")){
			mType = 2;
			// Only title mode reads the id. It is -1 when none was saved and stays 0 in the other
			// modes.
			mMediaId = prefs.getInt(
					"Prefs.Feature.Filter", -1);
		} else {
			mType = 1;
			Util.log("featureSamsung", "feature type no pref");
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			if (mType == 1) {
				obj.put("action", 2);
				Util.log("featureSamsung", "feature type object");
			}
			else {
				obj.put("magazine_id", mMediaId);
			}
			Util.log("Feature filter = " + obj.toString());
		} catch (Exception e) {
			// Any failure returns null rather than a partial object.
			obj = null;
		}
		return obj;
	}

}
