/*
 * Static helpers that store, remove and read string values by key in the "com.torberio.scoop"
 * preferences file. Each call opens the file, and each write commits synchronously.
 */
package com.torberio.scoop.cor;

import android.content.Context;
import android.content.SharedPreferences;

public class ScoopPreferences {

	public static void saveScoopPreferences(Context context, String stringKey,
			String stringValue) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.torberio.scoop", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(stringKey, stringValue);
		editor.commit();
	}

	public static void deleteScoopPreferences(Context context, String stringKey) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.torberio.scoop", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove(stringKey);
		editor.commit();
	}

	public static String getScoopPreferences(Context context, String stringKey) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.torberio.scoop", Context.MODE_PRIVATE);
		// A missing key reads as the string "0" and not null, so a stored "0" looks the same as an
		// absent key.
		String tempValue   = sharedPref.getString(stringKey, "0");

		return tempValue;
	}

	
}
