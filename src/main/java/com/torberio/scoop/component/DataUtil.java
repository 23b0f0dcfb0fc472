/*
 * Reads one column from, and deletes rows of, the local persistent tables through
 * DatabasePersistentData; both methods are static synchronized, so they share the class lock and
 * never run at the same time.
 */
package com.torberio.scoop.component;

import android.content.Context;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUtil {
	
	public static synchronized String getFieldString(Context context,
			DatabasePersistentData.PersistentTable persistentTable, String additionalQuery, String fieldName) {
		
		String result = "";
		JSONObject jsonObjResponse = null;
		JSONArray jsonArray = null;
		
		try {
			jsonObjResponse = DatabasePersistentData.loadData(context, persistentTable, additionalQuery, "");
			jsonObjResponse = jsonObjResponse.getJSONObject("response");
			
			if (jsonObjResponse.getInt("code") == 200) {
				// Data is taken as text and reparsed, and only the first row's field is returned;
				// a missing key or empty result falls to the catch and gives an empty string.
				jsonArray = new JSONArray(jsonObjResponse.getString("data"));
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				
				result = jsonObj.getString(fieldName);
			}
		} catch (Exception ex) {
			if (Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "", "getFieldString. ", ex);
		}
		
		return result;
	}
	
	public synchronized static ArrayList<Integer> deleteFieldString(Context context,
			DatabasePersistentData.PersistentTable persistentTable, ArrayList<Integer> arrIDs, String fieldName) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		try {
			
			for (int i = 0; i < arrIDs.size(); i++) {
				String additionalQuery = fieldName + " = '" + arrIDs.get(i) + "'";
				int counter = DatabasePersistentData.deleteData(context, persistentTable, additionalQuery);
				
				// Only IDs that removed at least one row are returned, e.g. IDs 3 and 7 where only
				// 3 matched give [3]; an exception stops the loop but keeps IDs already deleted.
				if (counter > 0)
					result.add(arrIDs.get(i));
			}
			
		} catch (Exception ex) {
			if (Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "", "deleteFieldString. ", ex);
		}
		
		return result;
	}
}
