package com.torberio.scoop.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.requestmanagement.Base;

import org.json.JSONObject;

/**
 * Simple model that will hold facebook access token and expires info when the user 
 * chose to login with facebook. Just a simple cache for facebook session.
 *
 */
public class FacebookModel extends Base {

	public FacebookModel(Context context){
		super(context);
	}
	
	/**
	 * Save the authorization token to cache (SharedPref)
	 * 
	 * @param t Facebook access token
	 * @param ex Token expiration time
	 */
	public void saveAuthCredentialToCache(String t, long ex) {
		
		SharedPreferences prefs = getContext().getSharedPreferences(
		        "com.torberio.scoop", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("Prefs.Facebook.AccessToken", t);
		prefsEditor.putLong("Prefs.Facebook.AccessExpires", ex);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		// The two keys must match the ones read in getToken and getAccessExpires.
		prefsEditor.commit(); 
	}
	
	/**
	 * Clear the authorization data from the cache (SharedPref)
	 */
	public void clearAuthCredentialCache() {
		SharedPreferences prefs = getContext().getSharedPreferences(
		        "com.torberio.scoop", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove("Prefs.Facebook.AccessToken");
		prefsEditor.remove("Prefs.Facebook.AccessExpires");
		// After both removals, getToken returns null and getAccessExpires returns 0.
		prefsEditor.commit();
	}
	
	/**
	 * Access the expiration time of this token model
	 * 
	 * @return Stored expiration time of the token, 0 if none
	 */
	public long getAccessExpires() {
		
		SharedPreferences prefs = getContext().getSharedPreferences(
		        "com.torberio.scoop", Activity.MODE_PRIVATE);
		return prefs.getLong("Prefs.Facebook.AccessExpires", 0);
	}
	
	/**
	 * Access the token itself
	 * 
	 * @return Returns the actual authorization token
	 */
	public String getToken() {
		
		SharedPreferences prefs = getContext().getSharedPreferences(
		        "com.torberio.scoop", Activity.MODE_PRIVATE);
		return prefs.getString("Prefs.Facebook.AccessToken", null);
	}
	
	@Override
	public JSONObject toJSONObject() {
		// Always null: the credential lives only in shared preferences and is never serialized
		// here.
		return null;
	}

}
