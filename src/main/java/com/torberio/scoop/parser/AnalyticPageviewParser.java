/*
 * Records page-view analytics in two stages. saveAnalyticLogPageViewToDatabase gathers one view's
 * details, plus user, device, location and build data, into an AnalyticPageviewModel, and
 * saveToDatabase writes it as a one-element JSON array into the logs_pageview table. Later,
 * buildRequestForPageViews turns one such JSON row into a request object, refilling a blank IP
 * address or location and turning the page-number text into a JSON array. buildInfoPageViews then
 * wraps an array of these objects under the pageviews key.
 */
package com.torberio.scoop.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.TimeUtility;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.AnalyticPageviewModel;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticPageviewParser {

	public static String SCOOP_SERVICE_PAGEVIEWS = "pageviews";
	public static String SCOOP_SERVICE_PAGEVIEWS_ID = "_id";
	/**
	 * Each key from here down is both written by saveToDatabase and read by
	 * buildRequestForPageViews, so changing a value changes the stored row and the request
	 * together.
	 */
	public static String SCOOP_SERVICE_PAGEVIEWS_DEVICE_ID = "device_id";
	public static String SCOOP_SERVICE_PAGEVIEWS_USER_ID = "user_id";
	public static String SCOOP_SERVICE_PAGEVIEWS_ITEM_ID = "item_id";
	public static String SCOOP_SERVICE_PAGEVIEWS_SESSION_NAME = "session_name";
	public static String SCOOP_SERVICE_PAGEVIEWS_IP_ADDRESS = "ip_address";
	public static String SCOOP_SERVICE_PAGEVIEWS_PAGE_ORIENTATION = "page_orientation";
	public static String SCOOP_SERVICE_PAGEVIEWS_PAGE_NUMBER = "page_number";
	public static String SCOOP_SERVICE_PAGEVIEWS_DURATION = "duration";
	public static String SCOOP_SERVICE_PAGEVIEWS_ONLINE_STATUS = "online_status";
	public static String SCOOP_SERVICE_PAGEVIEWS_LOCATION = "location";
	public static String SCOOP_SERVICE_PAGEVIEWS_CLIENT_VERSION = "client_version";
	public static String SCOOP_SERVICE_PAGEVIEWS_OS_VERSION = "os_version";
	public static String SCOOP_SERVICE_PAGEVIEWS_DEVICE_MODE = "device_model";
	public static String SCOOP_SERVICE_PAGEVIEWS_DATE_TIME = "datetime";
	
	
	/**
	 * Builds the model and stores it through saveToDatabase. auth must not be null, and missing
	 * preferences leave the user id at 0 and the IP address empty.
	 */
	public void saveAnalyticLogPageViewToDatabase(Context context, Auth auth, String sessionName, long itemId, boolean isPortrait, String pageNumber, double duration, boolean isOnlineStatus){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		AnalyticPageviewModel pageviewsModel = new AnalyticPageviewModel();
		pageviewsModel.setDeviceId(RequestInfo.getDeviceId(context));
		// A user id of 0 marks an anonymous view, and buildRequestForPageViews leaves user_id out
		// for it.
		int userId = 0;
		if(auth.isCredentialValid()){
			userId = preferences.getInt("Prefs.Auth.Id", 0);
		};
		pageviewsModel.setUserId(userId);
		pageviewsModel.setItemId((int)itemId);
		pageviewsModel.setSessionName(sessionName);
		String ipAddress = "";
		// The IP address is read from the cached location JSON at traits.ip_address. If that JSON
		// is missing, unparsable or lacks the field, the exception is swallowed and the address
		// stays empty, to be retried when the request is built.
		try {
			JSONObject jsonObject = new JSONObject(preferences.getString("pref.scoop.json.location", ""));
			ipAddress = jsonObject.getJSONObject("traits").getString("ip_address");
		} catch (Exception ex) {}
		
		pageviewsModel.setIpAddress(ipAddress);
		// Only false gives landscape, and the request builder relies on this exact word to decide
		// whether the page number holds several comma-separated pages.
		String pageOri = "landscape";
		if(isPortrait){
			pageOri = "portrait";
		}
		pageviewsModel.setPageOrientation(pageOri);
		pageviewsModel.setPageNumber(pageNumber);
		pageviewsModel.setDuration(duration);
		
		String onlineStatus = "offline";
		if(isOnlineStatus){
			onlineStatus = "online";
		}
		pageviewsModel.setOnlineStatus(onlineStatus);
		// Latitude and longitude are joined by one space, so 1.5 and 2.25 give "1.5 2.25".
		String location = String.valueOf(RequestInfo.getLatitude(context)) + " " + String.valueOf(RequestInfo.getLongitude(context)); 
		pageviewsModel.setLocation(location);
		pageviewsModel.setClientVersion(RequestInfo.getVersionName(context));
		pageviewsModel.setOsVersion(Build.VERSION.RELEASE);
		pageviewsModel.setDeviceModel(Build.MODEL);
		final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
		pageviewsModel.setDateTime(TimeUtility.now(FORMAT));
		
		
		saveToDatabase(context, pageviewsModel);
	}
	
	/**
	 * Logs the whole model at debug level, then copies each field under the shared keys and
	 * inserts the row. Any exception is printed, and logged in debug mode, and nothing is
	 * rethrown, so a failed view is not stored.
	 */
	private static void saveToDatabase(Context context, AnalyticPageviewModel pageviewsModel){
		try {
			Logging.setLog(Logging.LOGTYPE.debug, "Analytic Reader", 
					"Save Data for Log Page View : deviceId = " + pageviewsModel.getDeviceId() +
					" | userId = " + pageviewsModel.getUserId() + 
					" | itemId = " + pageviewsModel.getItemId() + 
					" | sessionName = " + pageviewsModel.getSessionName() + 
					" | ipAddress = " + pageviewsModel.getIpAddress() + 
					" | pageOrientation = " + pageviewsModel.getPageOrientation() + 
					" | pageNumber = " + pageviewsModel.getPageNumber() + 
					" | duration = " + pageviewsModel.getDuration() + 
					" | onlineStatus = " + pageviewsModel.getOnlineStatus() + 
					" | location = " + pageviewsModel.getLocation() + 
					" | clientVersion = " + pageviewsModel.getClientVersion() + 
					" | osVersion = " + pageviewsModel.getOsVersion() + 
					" | deviceModel = " + pageviewsModel.getDeviceModel() + 
					" | dateTime = " + pageviewsModel.getDateTime(), null);
			
			JSONArray data = new JSONArray();
			JSONObject log = new JSONObject();
			
			log.put(SCOOP_SERVICE_PAGEVIEWS_DEVICE_ID, pageviewsModel.getDeviceId());
			log.put(SCOOP_SERVICE_PAGEVIEWS_USER_ID, pageviewsModel.getUserId());
			log.put(SCOOP_SERVICE_PAGEVIEWS_ITEM_ID, pageviewsModel.getItemId());
			log.put(SCOOP_SERVICE_PAGEVIEWS_SESSION_NAME, pageviewsModel.getSessionName());
			log.put(SCOOP_SERVICE_PAGEVIEWS_IP_ADDRESS, pageviewsModel.getIpAddress());
			log.put(SCOOP_SERVICE_PAGEVIEWS_PAGE_ORIENTATION, pageviewsModel.getPageOrientation());
			log.put(SCOOP_SERVICE_PAGEVIEWS_PAGE_NUMBER, pageviewsModel.getPageNumber());
			log.put(SCOOP_SERVICE_PAGEVIEWS_DURATION, pageviewsModel.getDuration());
			log.put(SCOOP_SERVICE_PAGEVIEWS_ONLINE_STATUS, pageviewsModel.getOnlineStatus());
			log.put(SCOOP_SERVICE_PAGEVIEWS_LOCATION, pageviewsModel.getLocation());
			log.put(SCOOP_SERVICE_PAGEVIEWS_CLIENT_VERSION, pageviewsModel.getClientVersion());
			log.put(SCOOP_SERVICE_PAGEVIEWS_OS_VERSION, pageviewsModel.getOsVersion());
			log.put(SCOOP_SERVICE_PAGEVIEWS_DEVICE_MODE, pageviewsModel.getDeviceModel());
			log.put(SCOOP_SERVICE_PAGEVIEWS_DATE_TIME, pageviewsModel.getDateTime());
			
			// insertData takes an array, so the single row is wrapped. page_number is still the
			// raw text here.
			data.put(log);
			
			DatabasePersistentData.insertData(context, DatabasePersistentData.PersistentTable.logs_pageview, data, null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			if(Global.DEBUG_MODE){
				Logging.setLog(Logging.LOGTYPE.error, "", "saveLog pageview to table. ", e);
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds one request object from a row carrying the keys written by saveToDatabase. Any
	 * missing or wrongly typed key throws JSONException and makes the method return null, so
	 * callers must check for null.
	 */
	public static JSONObject buildRequestForPageViews(Context context, SharedPreferences preferences, JSONObject temp) {
		JSONObject log = new JSONObject();
		try {
			log.put(SCOOP_SERVICE_PAGEVIEWS_DEVICE_ID, temp.getString(SCOOP_SERVICE_PAGEVIEWS_DEVICE_ID));
			int userId = temp.getInt(SCOOP_SERVICE_PAGEVIEWS_USER_ID);
			// An anonymous view (user id 0 or less) omits user_id rather than sending 0.
			if(userId > 0){
				log.put(SCOOP_SERVICE_PAGEVIEWS_USER_ID, userId);
			}
			log.put(SCOOP_SERVICE_PAGEVIEWS_ITEM_ID, temp.getInt(SCOOP_SERVICE_PAGEVIEWS_ITEM_ID));
			log.put(SCOOP_SERVICE_PAGEVIEWS_SESSION_NAME, temp.getString(SCOOP_SERVICE_PAGEVIEWS_SESSION_NAME));
			String ipAddress = temp.getString(SCOOP_SERVICE_PAGEVIEWS_IP_ADDRESS);
			// A blank stored IP is retried from the current cached location, falling back to an
			// empty string, so the key is always present.
			if(ipAddress.trim().length() == 0){
				try {
					JSONObject jsonObject = new JSONObject(preferences.getString("pref.scoop.json.location", ""));
					ipAddress = jsonObject.getJSONObject("traits").getString("ip_address");
				} catch (Exception ex) {
					ipAddress = "";
				}
			}
			log.put(SCOOP_SERVICE_PAGEVIEWS_IP_ADDRESS, ipAddress);
			String pageOrientation = temp.getString(SCOOP_SERVICE_PAGEVIEWS_PAGE_ORIENTATION);
			log.put(SCOOP_SERVICE_PAGEVIEWS_PAGE_ORIENTATION, pageOrientation);
			String arr = temp.getString(SCOOP_SERVICE_PAGEVIEWS_PAGE_NUMBER);
			JSONArray pageNumbers = new JSONArray();
			// Landscape text may list several pages: "12,13" gives [12, 13], while "12,x" and "12,
			// 13" both give [12], because a part that Integer.parseInt rejects is skipped with a
			// printed trace.
			if(pageOrientation.equalsIgnoreCase("landscape")){
				String[] page = arr.split(",");
				for(int i = 0; i < page.length; i++)
				{
					try {
						pageNumbers.put(Integer.parseInt(page[i]));
					} catch(NumberFormatException nfe) {
						nfe.printStackTrace();
					};
				} 
			} else {
				// A single portrait page is parsed whole. A non-numeric value throws
				// NumberFormatException, which the JSONException handler does not catch.
				pageNumbers.put(Integer.parseInt(arr));
			}
			log.put(SCOOP_SERVICE_PAGEVIEWS_PAGE_NUMBER, pageNumbers);
			log.put(SCOOP_SERVICE_PAGEVIEWS_DURATION, temp.getDouble(SCOOP_SERVICE_PAGEVIEWS_DURATION));
			log.put(SCOOP_SERVICE_PAGEVIEWS_ONLINE_STATUS, temp.getString(SCOOP_SERVICE_PAGEVIEWS_ONLINE_STATUS));
			String location = temp.getString(SCOOP_SERVICE_PAGEVIEWS_LOCATION);
			// A blank stored location is replaced by the current latitude and longitude, in the
			// same space-joined form used when saving.
			if(location.trim().length() > 0){
				log.put(SCOOP_SERVICE_PAGEVIEWS_LOCATION, location);
			} else {
				String locationNow = String.valueOf(RequestInfo.getLatitude(context)) + " " + String.valueOf(RequestInfo.getLongitude(context));
				if(locationNow.trim().length() > 0){
					log.put(SCOOP_SERVICE_PAGEVIEWS_LOCATION, locationNow);
				}
			}
			log.put(SCOOP_SERVICE_PAGEVIEWS_CLIENT_VERSION, temp.getString(SCOOP_SERVICE_PAGEVIEWS_CLIENT_VERSION));
			log.put(SCOOP_SERVICE_PAGEVIEWS_OS_VERSION, temp.getString(SCOOP_SERVICE_PAGEVIEWS_OS_VERSION));
			log.put(SCOOP_SERVICE_PAGEVIEWS_DEVICE_MODE, temp.getString(SCOOP_SERVICE_PAGEVIEWS_DEVICE_MODE));
			log.put(SCOOP_SERVICE_PAGEVIEWS_DATE_TIME, temp.getString(SCOOP_SERVICE_PAGEVIEWS_DATE_TIME));
		} catch (JSONException e) {
			log = null;
		}
		return log;
	}
	
	/**
	 * Produces the text {"pageviews": [...]}, or null if the put fails.
	 */
	public static String buildInfoPageViews(Context context, JSONArray temp){
		JSONObject dataPageviews = new JSONObject();
		try {
			dataPageviews.put(SCOOP_SERVICE_PAGEVIEWS, temp);
			return dataPageviews.toString();
		} catch (JSONException e) {
			return null;
		}
	}

}
