/*
 * Records download events for analytics in two stages. saveAnalyticLogDownloadToDatabase gathers
 * the device, user, session, IP, location, version and time into a model. saveToDatabase then
 * writes that model as one JSON row into the logs_download table. Later, buildRequestForDownloads
 * turns each stored row back into a request object, refilling a blank IP or location from current
 * state. buildInfoDownload wraps the rows under the "downloads" key. Both the save and send paths
 * read the "com.torberio.scoop" preferences: "Prefs.Auth.Id" for the user and
 * "pref.scoop.json.location" for the cached IP.
 */
package com.torberio.scoop.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.TimeUtility;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.AnalyticDownloadModel;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticDownloadParser {

	/**
	 * The same key names are used when writing a row to the database and when reading it back into
	 * a request, so a key renamed here changes both sides.
	 */
	public static String SCOOP_SERVICE_DOWNLOADS = "downloads";
	public static String SCOOP_SERVICE_DOWNLOAD_ID = "_id";
	public static String SCOOP_SERVICE_DOWNLOAD_DEVICE_ID = "device_id";
	public static String SCOOP_SERVICE_DOWNLOAD_USER_ID = "user_id";
	public static String SCOOP_SERVICE_DOWNLOAD_ITEM_ID = "item_id";
	public static String SCOOP_SERVICE_DOWNLOAD_SESSION_NAME = "session_name";
	public static String SCOOP_SERVICE_DOWNLOAD_IP_ADDRESS = "ip_address";
	public static String SCOOP_SERVICE_DOWNLOAD_DOWNLOAD_STATUS = "download_status";
	public static String SCOOP_SERVICE_DOWNLOAD_LOCATION = "location";
	public static String SCOOP_SERVICE_DOWNLOAD_CLIENT_VERSION = "client_version";
	public static String SCOOP_SERVICE_DOWNLOAD_OS_VERSION = "os_version";
	public static String SCOOP_SERVICE_DOWNLOAD_DEVICE_MODE = "device_model";
	public static String SCOOP_SERVICE_DOWNLOAD_DATE_TIME = "datetime";
	
	
	/**
	 * Runs on the caller's thread and returns nothing; failures are swallowed inside
	 * saveToDatabase. itemId is narrowed to int, so values outside the int range wrap to a
	 * different number.
	 */
	public static void saveAnalyticLogDownloadToDatabase(Context _context, Auth userAuth, String sessionName, long itemId, boolean isDownloadStatus){
		
		SharedPreferences prefs = _context.getSharedPreferences("com.torberio.scoop", 0);
		
		AnalyticDownloadModel analyticDownloadModel = new AnalyticDownloadModel();
		
		analyticDownloadModel.setDeviceId(RequestInfo.getDeviceId(_context));
		
		if(userAuth.isCredentialValid()){
			// The user id is read from preferences only when the credential is valid and falls
			// back to 0 when the key is absent. Either way, 0 marks an anonymous event, and
			// buildRequestForDownloads later omits that id.
			analyticDownloadModel.setUserId(prefs.getInt("Prefs.Auth.Id", 0));
		}
		else{
			analyticDownloadModel.setUserId(0);
		}
		
		
		analyticDownloadModel.setItemId((int) itemId);
		
		analyticDownloadModel.setSessionName(sessionName);
		
		String ipAddress;
		ipAddress = "";
		try {
			// A missing preference yields "", which the JSONObject constructor rejects. That, or a
			// missing traits or ip_address key, lands in the catch and leaves the IP empty for
			// buildRequestForDownloads to retry at send time.
			JSONObject jsonObjLocation = new JSONObject(prefs.getString("pref.scoop.json.location",""));
			JSONObject temp = jsonObjLocation.getJSONObject("traits");
			
			ipAddress = temp.getString("ip_address");

		} catch (Exception e) {
			ipAddress = "";
		}
		analyticDownloadModel.setIpAddress(ipAddress);
		
		analyticDownloadModel.setDownloadStatus(isDownloadStatus ? "success" : "fail");
		
		String location;
		// Latitude and longitude are joined with one space, for example 1.5 and 2.25 give "1.5
		// 2.25".
		location = String.valueOf(RequestInfo.getLatitude(_context)) + " " + String.valueOf(RequestInfo.getLongitude(_context));
		
		analyticDownloadModel.setLocation(location);
		
		analyticDownloadModel.setClientVersion(RequestInfo.getVersionName(_context));
		
		analyticDownloadModel.setOsVersion(Build.VERSION.RELEASE);
		
		analyticDownloadModel.setDeviceModel(Build.MODEL);
		
		analyticDownloadModel.setDateTime(TimeUtility.now("yyyy-MM-dd'T'HH:mm:ss"));

		//SAVE OBJ TO DATABASE ANALYTIC DOWNLOAD
		saveToDatabase(_context, analyticDownloadModel);
	}

	/**
	 * Logs every field at debug level, then stores the model as a one-element array because
	 * insertData takes a JSONArray. Any exception is printed and dropped, so the event is lost
	 * silently and the caller is never told.
	 */
	private static void saveToDatabase(Context _context, AnalyticDownloadModel analyticDownloadModel) {
	
		try {
			
			Logging.setLog(Logging.LOGTYPE.debug, "Analytic Download", "Save Data for Log Download : deviceId = " 
				+ analyticDownloadModel.getDeviceId() + " | userId = " + analyticDownloadModel.getUserId() + " | itemId = " 
				+ analyticDownloadModel.getItemId() + " | sessionName = " + analyticDownloadModel.getSessionName() + " | ipAddress = " 
				+ analyticDownloadModel.getIpAddress() + " | downloadStatus = " + analyticDownloadModel.getDownloadStatus() + " | location = " 
				+ analyticDownloadModel.getLocation() + " | clientVersion = " + analyticDownloadModel.getClientVersion() + " | osVersion = "
				+ analyticDownloadModel.getOsVersion() + " | deviceModel = " + analyticDownloadModel.getDeviceModel() + " | dateTime = " +
				analyticDownloadModel.getDateTime(), null);
			
			JSONArray contents = new JSONArray();
			JSONObject content = new JSONObject();
	
			content.put(SCOOP_SERVICE_DOWNLOAD_DEVICE_ID, analyticDownloadModel.getDeviceId());			
			content.put(SCOOP_SERVICE_DOWNLOAD_USER_ID, analyticDownloadModel.getUserId());
			content.put(SCOOP_SERVICE_DOWNLOAD_ITEM_ID, analyticDownloadModel.getItemId());
			content.put(SCOOP_SERVICE_DOWNLOAD_SESSION_NAME, analyticDownloadModel.getSessionName());
			content.put(SCOOP_SERVICE_DOWNLOAD_IP_ADDRESS, analyticDownloadModel.getIpAddress());
			content.put(SCOOP_SERVICE_DOWNLOAD_DOWNLOAD_STATUS, analyticDownloadModel.getDownloadStatus());
			content.put(SCOOP_SERVICE_DOWNLOAD_LOCATION, analyticDownloadModel.getLocation());
			content.put(SCOOP_SERVICE_DOWNLOAD_CLIENT_VERSION, analyticDownloadModel.getClientVersion());
			content.put(SCOOP_SERVICE_DOWNLOAD_OS_VERSION, analyticDownloadModel.getOsVersion());
			content.put(SCOOP_SERVICE_DOWNLOAD_DEVICE_MODE, analyticDownloadModel.getDeviceModel());
			content.put(SCOOP_SERVICE_DOWNLOAD_DATE_TIME, analyticDownloadModel.getDateTime());
			
			contents.put(content);
												
			DatabasePersistentData.insertData(_context, DatabasePersistentData.PersistentTable.logs_download, contents, null);						
							
		} 
		
		catch (JSONException e) {
			e.printStackTrace();  
		}
        catch(Exception ex)
        {
			if(Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "", "saveLog download to table. ", ex);
			
			ex.printStackTrace();
        }
	}
	
	/**
	 * Expects a row written by saveToDatabase. Any missing key makes getString or getInt throw,
	 * which turns the whole result into null rather than a partial object.
	 */
	public static JSONObject buildRequestForDownloads(Context _context, SharedPreferences prefs ,JSONObject temp)
	{
		JSONObject content = new JSONObject();
		try {
			
			content.put(SCOOP_SERVICE_DOWNLOAD_DEVICE_ID, temp.getString(SCOOP_SERVICE_DOWNLOAD_DEVICE_ID));
			
			int userId = temp.getInt(SCOOP_SERVICE_DOWNLOAD_USER_ID);
			// A user id of zero or less is left out, so anonymous downloads are sent without a
			// user_id key.
			if(userId > 0){
				content.put(SCOOP_SERVICE_DOWNLOAD_USER_ID, userId);			
			}
			
			content.put(SCOOP_SERVICE_DOWNLOAD_ITEM_ID, temp.getInt(SCOOP_SERVICE_DOWNLOAD_ITEM_ID));	
			
			content.put(SCOOP_SERVICE_DOWNLOAD_SESSION_NAME, temp.getString(SCOOP_SERVICE_DOWNLOAD_SESSION_NAME));			
			
			String ip_address = temp.getString(SCOOP_SERVICE_DOWNLOAD_IP_ADDRESS);
			// A blank stored IP is refilled from the location cache as it stands at send time; if
			// that also fails, an empty string is sent.
			if(ip_address.trim().length() == 0)
			{
				try {
					JSONObject jsonObjLocation = new JSONObject(prefs.getString("pref.scoop.json.location",""));
					
					JSONObject tempLocation = jsonObjLocation.getJSONObject("traits");
					
					ip_address = tempLocation.getString("ip_address");
	
				} catch (Exception e) {
					ip_address = "";
				}
			}
			content.put(SCOOP_SERVICE_DOWNLOAD_IP_ADDRESS, ip_address);	
			
			content.put(SCOOP_SERVICE_DOWNLOAD_DOWNLOAD_STATUS, temp.getString(SCOOP_SERVICE_DOWNLOAD_DOWNLOAD_STATUS));	
	
			//Only send a non-empty location; fall back to the current position
			String location = temp.getString(SCOOP_SERVICE_DOWNLOAD_LOCATION);
			if(location.trim().length() > 0){
				content.put(SCOOP_SERVICE_DOWNLOAD_LOCATION, location);	
			}
			else {
				// This fallback uses the position when the request is built, not when the download
				// happened.
				location = String.valueOf(RequestInfo.getLatitude(_context)) + " " + String.valueOf(RequestInfo.getLongitude(_context));
				if(location.trim().length() > 0){
					content.put(SCOOP_SERVICE_DOWNLOAD_LOCATION, location);	
				}
			}
			
			content.put(SCOOP_SERVICE_DOWNLOAD_CLIENT_VERSION, temp.getString(SCOOP_SERVICE_DOWNLOAD_CLIENT_VERSION));
			
			content.put(SCOOP_SERVICE_DOWNLOAD_OS_VERSION, temp.getString(SCOOP_SERVICE_DOWNLOAD_OS_VERSION));
		
			content.put(SCOOP_SERVICE_DOWNLOAD_DEVICE_MODE, temp.getString(SCOOP_SERVICE_DOWNLOAD_DEVICE_MODE));	
	
			content.put(SCOOP_SERVICE_DOWNLOAD_DATE_TIME, temp.getString(SCOOP_SERVICE_DOWNLOAD_DATE_TIME));
		} 
		
		catch (JSONException e) {
			content = null;
		}
		return content;
	}

	/**
	 * Wraps the rows as {"downloads":[...]} and returns the text. It returns null only if the put
	 * fails.
	 */
	public static String buildInfoDownload(Context _context, JSONArray contents)
	{
		String strContents = null;
		JSONObject content = new JSONObject();
		
		try {
			content.put(SCOOP_SERVICE_DOWNLOADS, contents);
		} catch (JSONException e) {
			return strContents;
		}
		
		strContents = content.toString();
		
		return strContents;
	}

}
