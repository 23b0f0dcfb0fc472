/*
 * Records an app-open event for analytics and starts a new session.
 * saveAnalyticLogOpenAppToDatabase builds a model with a fixed client id, device data, the cached
 * IP and a freshly hashed session name, and writes the session name to preferences under
 * "Prefs.Session.Name". saveToDatabase stores the model as one JSON row in the logs_openapp table.
 * Later, buildRequestForOpenApp rebuilds each row into a request, and buildInfoOpenApp wraps the
 * rows under "app_opens". Unlike the static helpers, the save path is an instance method, so a
 * parser object is needed to record an open.
 */
package com.torberio.scoop.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.TimeUtility;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.AnalyticOpenAppModel;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticOpenAppParser {
		
	public static String SCOOP_SERVICE_APP_OPENS = "app_opens";
	public static String SCOOP_SERVICE_OPEN_APP_ID = "_id";
	public static String SCOOP_SERVICE_OPEN_APP_CLIENT_ID = "client_id";
	public static String SCOOP_SERVICE_OPEN_APP_DEVICE_ID = "device_id";
	public static String SCOOP_SERVICE_OPEN_APP_USER_ID = "user_id";
	public static String SCOOP_SERVICE_OPEN_APP_SESSION_NAME = "session_name";
	public static String SCOOP_SERVICE_OPEN_APP_IP_ADDRESS = "ip_address";
	public static String SCOOP_SERVICE_OPEN_APP_CLIENT_VERSION = "client_version";
	public static String SCOOP_SERVICE_OPEN_APP_OS_VERSION = "os_version";
	public static String SCOOP_SERVICE_OPEN_APP_DEVICE_MODE = "device_model";
	public static String SCOOP_SERVICE_OPEN_APP_DATE_TIME = "datetime";
	
	/**
	 * Each call starts a new session, replacing the one stored earlier in preferences.
	 */
	public void saveAnalyticLogOpenAppToDatabase(Context _context, Auth userAuth){
		
		SharedPreferences prefs = _context.getSharedPreferences("com.torberio.scoop", 0);
		
		AnalyticOpenAppModel analyticOpenAppModel = new AnalyticOpenAppModel();
		
		// Every open-app row carries client id 2.
		analyticOpenAppModel.setClientId(2);
		
		analyticOpenAppModel.setClientVersion(RequestInfo.getVersionName(_context));
		
		analyticOpenAppModel.setDateTime(TimeUtility.now("yyyy-MM-dd'T'HH:mm:ss"));
		
		analyticOpenAppModel.setDeviceId(RequestInfo.getDeviceId(_context));
		
		analyticOpenAppModel.setDeviceModel(Build.MODEL);
		
		String ipAddress;
		
		ipAddress = "";
		try {
			// Any parse or lookup failure leaves the IP empty, and buildRequestForOpenApp retries
			// it at send time.
			JSONObject jsonObjLocation = new JSONObject(prefs.getString("pref.scoop.json.location",""));
			JSONObject temp = jsonObjLocation.getJSONObject("traits");
			
			ipAddress = temp.getString("ip_address");

		} catch (Exception e) {
			ipAddress = "";
		}
		analyticOpenAppModel.setIpAddress(ipAddress);
		
		analyticOpenAppModel.setOsVersion(Build.VERSION.RELEASE);
		
		// The session name is the SHA-256 of the device id followed by a second-resolution
		// timestamp. It is unique per device per second. TimeUtility.now is called separately from
		// the one for dateTime, so the two can differ when a second boundary passes between them.
		String sessionName = Util.sha256(RequestInfo.getDeviceId(_context) + TimeUtility.now("yyyy-MM-dd'T'HH:mm:ss"));
		analyticOpenAppModel.setSessionName(sessionName);
		
		//SIMPAN KE SHARED PREFERENCES SESS NAME INI
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Prefs.Session.Name",sessionName);
		// commit writes the preference synchronously, so the new session name is stored before
		// this method goes on to save the row.
		editor.commit();
		
		// An invalid credential, or a missing "Prefs.Auth.Id", gives user id 0, which the request
		// builder later leaves out.
		if(userAuth.isCredentialValid()){
			analyticOpenAppModel.setUserId(prefs.getInt("Prefs.Auth.Id", 0));
		}
		else{
			analyticOpenAppModel.setUserId(0);
		}

		//SAVE OBJ TO DATABASE ANALYTIC OPEN APP
		saveToDatabase(_context, analyticOpenAppModel);
	}
	
	/**
	 * Logs all fields at debug level, then inserts them as a one-element array. Exceptions are
	 * printed and dropped, so a failed insert loses the event without telling the caller.
	 */
	private void saveToDatabase(Context _context, AnalyticOpenAppModel analyticOpenAppModel) {
		
		try {
			
			Logging.setLog(Logging.LOGTYPE.debug, "Analytic App Open", "App Open Request : clientId = " + analyticOpenAppModel.getClientId()
				+ " | clientVersion = " + analyticOpenAppModel.getClientVersion() + " | dateTime = " + analyticOpenAppModel.getDateTime()
				+ " | deviceId = " + analyticOpenAppModel.getDeviceId() + " | deviceModel = " + analyticOpenAppModel.getDeviceModel()
				+ " | ipAddress = " + analyticOpenAppModel.getIpAddress() + " | osVersion = " + analyticOpenAppModel.getOsVersion()
				+ " | sessionName = " + analyticOpenAppModel.getSessionName() + " | userId = " + analyticOpenAppModel.getUserId(), null);
			
			JSONArray contents = new JSONArray();
			JSONObject content = new JSONObject();
	
			content.put(SCOOP_SERVICE_OPEN_APP_CLIENT_ID, analyticOpenAppModel.getClientId());			
			content.put(SCOOP_SERVICE_OPEN_APP_DEVICE_ID, analyticOpenAppModel.getDeviceId());
			content.put(SCOOP_SERVICE_OPEN_APP_USER_ID, analyticOpenAppModel.getUserId());
			content.put(SCOOP_SERVICE_OPEN_APP_SESSION_NAME, analyticOpenAppModel.getSessionName());
			content.put(SCOOP_SERVICE_OPEN_APP_IP_ADDRESS, analyticOpenAppModel.getIpAddress());
			content.put(SCOOP_SERVICE_OPEN_APP_CLIENT_VERSION, analyticOpenAppModel.getClientVersion());
			content.put(SCOOP_SERVICE_OPEN_APP_OS_VERSION, analyticOpenAppModel.getOsVersion());
			content.put(SCOOP_SERVICE_OPEN_APP_DEVICE_MODE, analyticOpenAppModel.getDeviceModel());
			content.put(SCOOP_SERVICE_OPEN_APP_DATE_TIME, analyticOpenAppModel.getDateTime());
			
			contents.put(content);
												
			DatabasePersistentData.insertData(_context, DatabasePersistentData.PersistentTable.logs_openapp, contents, null);						
							
		} 
		
		catch (JSONException e) {
			e.printStackTrace();  
		}
        catch(Exception ex)
        {
			if(Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "", "error saveLog openApp to table. ", ex);
			
			ex.printStackTrace();
        }
	}

	/**
	 * Any missing key in the stored row makes the whole result null. Unlike the download request,
	 * no location is sent.
	 */
	public static JSONObject buildRequestForOpenApp(Context _context, SharedPreferences prefs ,JSONObject temp) {
	
		JSONObject content = new JSONObject();
		try {

			// client_id is stored as a number but read with getString, which under org.json
			// converts it, so the request carries "2" as a string.
			content.put(SCOOP_SERVICE_OPEN_APP_CLIENT_ID, temp.getString(SCOOP_SERVICE_OPEN_APP_CLIENT_ID));
			
			content.put(SCOOP_SERVICE_OPEN_APP_DEVICE_ID, temp.getString(SCOOP_SERVICE_OPEN_APP_DEVICE_ID));
			
			int userId = temp.getInt(SCOOP_SERVICE_OPEN_APP_USER_ID);
			// User ids of zero or less are omitted, so anonymous opens carry no user_id.
			if(userId > 0){
				content.put(SCOOP_SERVICE_OPEN_APP_USER_ID, userId);
			}
			

			content.put(SCOOP_SERVICE_OPEN_APP_SESSION_NAME, temp.getString(SCOOP_SERVICE_OPEN_APP_SESSION_NAME));
			
			String ip_address = temp.getString(SCOOP_SERVICE_OPEN_APP_IP_ADDRESS);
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
			content.put(SCOOP_SERVICE_OPEN_APP_IP_ADDRESS, ip_address);
			
			content.put(SCOOP_SERVICE_OPEN_APP_CLIENT_VERSION, temp.getString(SCOOP_SERVICE_OPEN_APP_CLIENT_VERSION));
			
			content.put(SCOOP_SERVICE_OPEN_APP_OS_VERSION, temp.getString(SCOOP_SERVICE_OPEN_APP_OS_VERSION));
		
			content.put(SCOOP_SERVICE_OPEN_APP_DEVICE_MODE, temp.getString(SCOOP_SERVICE_OPEN_APP_DEVICE_MODE));	
	
			content.put(SCOOP_SERVICE_OPEN_APP_DATE_TIME, temp.getString(SCOOP_SERVICE_OPEN_APP_DATE_TIME));
		} 
		
		catch (JSONException e) {
			content = null;
		}
		return content;
	}

	/**
	 * Wraps the rows as {"app_opens":[...]} and returns the text, or null if the put fails.
	 */
	public static String buildInfoOpenApp(Context _context, JSONArray contents) {
		String strContents = null;
		JSONObject content = new JSONObject();
		
		try {
			content.put(SCOOP_SERVICE_APP_OPENS, contents);
		} catch (JSONException e) {
			return strContents;
		}
		
		strContents = content.toString();
		
		return strContents;
	}
}
