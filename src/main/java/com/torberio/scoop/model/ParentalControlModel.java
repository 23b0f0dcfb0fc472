/*
 * Stores the parental-control settings in the app's private preferences file and reads them back:
 * a contact email, a passcode, an on/off flag and an allowed-content number. The setters are
 * instance methods, and each opens an editor, puts one key from Global and commits. The static
 * getters fall back to defaults when a key is absent. resetDataParentalControl writes those same
 * defaults back, so a reset install reads the same as one that was never configured.
 */
package com.torberio.scoop.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.torberio.scoop.config.Global;

/**
 * Parental control settings are kept in the private "com.torberio.scoop" preferences file (mode
 * 0). The setters write straight to that file, and the static getters read the same keys back.
 */
public class ParentalControlModel {
	private String emailParentalControl;
	private String password;
	private boolean isRestrictionEnable;
	private int allowedContent;

	public void setEmailParentalControl(String email, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.torberio.scoop", 0).edit();
		editor.putString(Global.PARENTAL_CONTROL_EMAIL, email);
		// commit writes synchronously before returning, so a static getter called right after sees
		// the new value; its boolean result is not checked.
		editor.commit();
	}

	public void setPasswordParentalControl(String password, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.torberio.scoop", 0).edit();
		editor.putString(Global.PARENTAL_CONTROL_PASSWORD, password);
		editor.commit();
	}

	public void setIsRestrictionEnable(boolean isRestrictionEnable,
			Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.torberio.scoop", 0).edit();
		editor.putBoolean(Global.PARENTAL_CONTROL_IS_ENABLE,
				isRestrictionEnable);
		editor.commit();
	}

	public void setAllowedContent(int contentID, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.torberio.scoop", 0).edit();
		editor.putInt(Global.PARENTAL_CONTROL_ALLOWED_CONTENT, contentID);
		editor.commit();
	}

	public static String getEmailParentalControl(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.torberio.scoop", 0);
		String email = preferences
				.getString(Global.PARENTAL_CONTROL_EMAIL, null);
		return email;
	}

	public static String getPascodeParentalControl(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.torberio.scoop", 0);
		String password = preferences.getString(
				Global.PARENTAL_CONTROL_PASSWORD, null);
		return password;
	}

	public static boolean isParentalControlEnable(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.torberio.scoop", 0);
		boolean IsRestrictionEnable = preferences.getBoolean(
				Global.PARENTAL_CONTROL_IS_ENABLE, false);
		return IsRestrictionEnable;
	}

	public static int getAllowedContent(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.torberio.scoop", 0);
		int allowedContent = preferences.getInt(
				Global.PARENTAL_CONTROL_ALLOWED_CONTENT, 1);
		return allowedContent;
	}

	public static void resetDataParentalControl(Context context) {
		// The confirmation toast is queued before the values below are written.
		Toast.makeText(context, "Data successfully deleted", Toast.LENGTH_LONG).show();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"com.torberio.scoop", 0).edit();
		// All four keys go through one editor, so they change together in a single commit.
		editor.putBoolean(Global.PARENTAL_CONTROL_IS_ENABLE, false);
		// On Android, putString with a null value removes the key, so both string getters then
		// return their null defaults.
		editor.putString(Global.PARENTAL_CONTROL_PASSWORD, null);
		editor.putString(Global.PARENTAL_CONTROL_EMAIL, null);
		editor.putInt(Global.PARENTAL_CONTROL_ALLOWED_CONTENT, 1);
		editor.commit();
	}
}
