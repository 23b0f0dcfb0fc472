/*
 * Forwards analytics events to Flurry and Google Analytics through FlurryUtil and GAnalyticsUtil,
 * with the caller's Tracker going to the GA side, and reads an edition's display name from the
 * local persistent database. The event methods keep no state and return true whatever the
 * forwarded calls do.
 */
package com.torberio.scoop.component;

import android.content.Context;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Logging;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsUtil {
	
	/* merge GA and Flurry */
	public static boolean logEventNew(Context context, String eventId, HashMap<String, String> dict, boolean timed,
			Tracker t) {
		
		com.torberio.scoop.component.FlurryUtil.logEventWithFlurry(context, eventId, dict, timed);
		// The timed flag reaches Flurry only; GA gets the same id and parameters.
		GAnalyticsUtil.logEventWithGANew(context, eventId, dict, t);
		
		return true;
	}
	
	public static boolean logEventManualNew(Context context, String eventId, HashMap<String, String> dict,
			boolean timed, Tracker t) {
		// Only GA receives this event; nothing goes to Flurry.
		GAnalyticsUtil.logEventManualWithGANew(context, eventId, dict, t);
		
		return true;
	}
	
	public static boolean logEventErrorNew(Context context, String errorID, String errorMessage, String errorClass,
			Tracker t) {
		FlurryUtil.logEventError(context, errorID, errorMessage, errorClass);
		// GA gets only the message, while Flurry also gets the id and class.
		GAnalyticsUtil.logEventErrorNew(context, errorMessage, t);
		
		return true;
	}
	
	public static boolean endEvent(Context context, String eventId) {
		// Only Flurry is told that the event ended.
		FlurryUtil.endEventWithFlurry(context, eventId);
		
		return true;
	}
	
	public static String getEditionName(Context context, String editionId,
			DatabasePersistentData.PersistentTable databaseTableName) {
		
		String result = "";
		JSONObject jsonObjResponse = null;
		JSONArray jsonArray = null;
		JSONObject jsonObj = null;
		String fieldNameToRetrieve = "";
		
		// Only these two tables map to a column; any other table leaves the field name empty.
		switch (databaseTableName) {
		case magazines:
			fieldNameToRetrieve = "edition_name";
			break;
		case show_store:
			fieldNameToRetrieve = "brand_name";
			break;
		}
		
		try {
			// quotes in the id are doubled so they stay inside the SQL literal
			jsonObjResponse = DatabasePersistentData.loadData(context, databaseTableName, "edition_id = '"
					+ String.valueOf(editionId).replace("'", "''") + "'", "edition_id");
			jsonObjResponse = jsonObjResponse.getJSONObject("response");
			// Only a 200 code is read, and only the first row of data; an empty array throws and
			// is caught, giving an empty result.
			if (jsonObjResponse.getInt("code") == 200) {
				jsonArray = jsonObjResponse.getJSONArray("data");
				jsonObj = jsonArray.getJSONObject(0);
				result = jsonObj.getString(fieldNameToRetrieve);
			}
		} catch (Exception ex) {
			// Any failure is logged and the empty default is returned.
			Logging.setLog(Logging.LOGTYPE.error, "", "get editionname.", ex);
		}
		
		return result;
	}
	
	/* preload tracker */
	public static void logEventPreloadTrackerNew(Context context, Tracker t, String manufacture, String deviceModel) {
		try {
			String preloadTrackerName = "";
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("brand", manufacture);
			params.put("model", deviceModel);
			
			// Case-insensitive match of the device maker against the manufacturer resource string;
			// other makers log nothing, and a null maker throws and is caught below.
			if (manufacture.equalsIgnoreCase(context.getResources().getString(R.string.MANUFACTURER_LENOVO))) {
				preloadTrackerName = "Preload Activations - Lenovo Partnership JUN 2014";
				
				FlurryUtil.logEventManualWithFlurry(context, preloadTrackerName, params, false);
				GAnalyticsUtil.logEventWithGANew(context, preloadTrackerName, params, t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
