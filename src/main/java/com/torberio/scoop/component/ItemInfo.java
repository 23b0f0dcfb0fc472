package com.torberio.scoop.component;

import android.content.Context;

import org.json.JSONArray;

/**
 * Whether an item may be bought in a country: a country in the restricted list may not buy it,
 * and where an allowed list is given, only the countries in it may.
 */
public class ItemInfo {

	public ItemInfo(Context context) {
	}

	public boolean getItemAvailableToBought(String countryCode, JSONArray allowedCountries, JSONArray restrictedCountries) {
		if (contains(restrictedCountries, countryCode))
			return false;
		return allowedCountries.length() == 0 || contains(allowedCountries, countryCode);
	}

	private static boolean contains(JSONArray countries, String countryCode) {
		for (int i = 0; i < countries.length(); i++) {
			if (countries.optString(i).equalsIgnoreCase(countryCode))
				return true;
		}
		return false;
	}
}
