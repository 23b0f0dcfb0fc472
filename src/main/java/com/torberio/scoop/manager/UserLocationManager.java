/*
 * Fetches the user's location from a configured service, saves the raw JSON response and its
 * coordinates in the shared preferences file, and later reads that saved JSON to decide whether
 * the user is in Indonesia. isUserLocationIndonesia depends on setLocationUser having succeeded at
 * least once; until then, and whenever the saved data can't be read, it answers true. Request
 * failures are ignored, so an earlier saved location stays in place.
 */
package com.torberio.scoop.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationManager {

	/**
	 * Sends a GET with an empty body and no authorization; only the success callback does
	 * anything.
	 */
	public static void setLocationUser(final Context context){
		TaskConnection taskConnection = new TaskConnection(context);
    	taskConnection.setUrl(Global.URL_SCOOPGS);

    	taskConnection.setRequest("");
    	taskConnection.setRequestMethod("GET");
    	taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {
			
			@Override
			public void onTaskRequestSuccess(Object sender , JSONObject response) {
				Logging.setLog(Logging.LOGTYPE.info, "scoopgs success", "scoopgs response:  " + response.toString(), null);
				SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
				SharedPreferences.Editor editor = settings.edit();
			//save response in preference
				editor.putString("pref.scoop.json.location", response.toString());
				// The raw response is saved even when the location object or a coordinate is
				// missing, because commit runs after the catch; only the coordinate keys not yet
				// written keep their old values.
				try {
					JSONObject jsonObjectLocation=  response.getJSONObject("location");
					String latitude=jsonObjectLocation.getString("latitude");
					String longitude=jsonObjectLocation.getString("longitude");
					editor.putString("pref.scoop.json.location.latitude", latitude);
					editor.putString("pref.scoop.json.location.longitude", longitude);
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				editor.commit();
				
			}
			
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onTaskRequestFailed(Object sender, JSONObject response) {
				
			}
			
			@Override
			public void onTaskConnectionFailedWithErrorCode(Object sender,int errorCode) {
				
			}
			
		});
    	taskConnection.executeRequest();
	}
	

	/*
	 *  Country object keys
	 */
	public static String COUNTRY_PATH ="country";
	/**
	 * Key inside the country object whose two-letter value is compared with "ID".
	 */
	public static String CODE_ALPHA2  ="code_alpha2";
	public static String COUNTRY_NAME = "name";

// parse user location and return boolean true if user is from indoneisa, otherwise false
	public static boolean isUserLocationIndonesia(Context context){
		// Defaults to true: no saved response (the "ID" fallback), a response without country, a
		// country without code_alpha2, or unparseable JSON all count as Indonesia. Only a readable
		// code decides otherwise, e.g. {"country":{"code_alpha2":"SG"}} gives false.
		boolean result;
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.scoop", 0);
		String locationStr = preferences.getString("pref.scoop.json.location", "ID");
		if (locationStr.equals("ID")) {
			result = true; // -> if stored location is still "ID" return true
		}else{
				try {
					JSONObject locationObj = new JSONObject(locationStr);
					if (locationObj.isNull(COUNTRY_PATH) == false) {// --> has not null COUNTRY PATH
						JSONObject locationObj2 = (JSONObject) locationObj.get(COUNTRY_PATH);
						String coode_id  = locationObj2.getString(CODE_ALPHA2);
						Logging.setLog(Logging.LOGTYPE.info, "", "isUserLocationIndonesia:"+coode_id, null);
						if (coode_id.equals("ID")) {
							result =true;
						}else{
							result = false;
						}
					}else{
						result = true; // --> if has null COUNTRY_PATH
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = true; // --> if json it's a not a valid object
				}
		}
		return result;
	}
	
	
}
