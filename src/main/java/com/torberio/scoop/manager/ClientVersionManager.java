/*
 * Checks the installed app version and the device OS release against limits published by the
 * version-check endpoint, and records the result in three shared-preference flags that other code
 * reads through the static getters. checkVersion returns any cached reply at once and sends an
 * authorized GET, whose answer arrives later through the TaskConnection callbacks. A successful
 * reply is cached, then validateClientAndOSVersion compares versions with checkVersion and
 * checkOsVersion and calls at most one listener method. Failed replies and gateway errors set the
 * flags in other ways and report through the two failure callbacks. A listener set after the reply
 * arrives is not notified.
 */
package com.torberio.scoop.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.task.TaskConnection;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientVersionManager implements TaskConnection.TaskConnectionListener{
	
	private static String TAG_NAME  = ClientVersionManager.class.getName();
	/**
	 * Given to the connection and checked in each callback, so only replies carrying this tag are
	 * handled here.
	 */
	public static final int CLIENT_VERSION_CHECK_TAG 		= 1;
	
	/**
	 * Static, so each constructor call replaces the context that every instance of this class uses
	 * for requests, string resources and preferences.
	 */
	private static Context context;
	private Auth auth;
	
	/**
	 * Used both as the request URL and as the key for reading and writing the cache.
	 */
	private static String CLIENT_VERSION_CHECK_URL 			= Global.CLIENT_VERSION_CHECK_CAS;
	
	/**
	 * Null until set; every listener call is guarded, so a reply with no listener only updates the
	 * cache and preferences.
	 */
	private ClientVersionManagerListener clientVersionManagerListener	= null;
	
	private ResponseCacheManager 		responseCacheManager;
	
	/**
	 * auth must be non-null by the time checkVersion runs, because its authorization value is read
	 * there.
	 */
	public ClientVersionManager(Context context, Auth auth) {
		this.context = context;
		this.auth = auth;
		responseCacheManager = new ResponseCacheManager(context);
	}
	/**
	 * Returns the cached reply, or null when none exists or reading it throws JSONException, and
	 * sends a fresh request whatever the cache holds; the fresh result reaches the listener later,
	 * so the return value may be stale.
	 */
	public ResponseCacheModel checkVersion() {
		ResponseCacheModel responseCacheModel = null;
		
		/*
		 * check cache is Available / Valid
		 */
		try {
			responseCacheModel = ResponseCacheManager.getCacheDataObjFromDB(CLIENT_VERSION_CHECK_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/*
		 * hit server for new updated data item
		 */
		TaskConnection taskConnection = new TaskConnection(context);
		taskConnection.setUrl(CLIENT_VERSION_CHECK_URL);
		taskConnection.setTag(CLIENT_VERSION_CHECK_TAG);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		taskConnection.executeRequest();
		
		return responseCacheModel;
	}
	public void setClientVersionManagerListener(ClientVersionManagerListener aClientVersionManagerListener) {
		this.clientVersionManagerListener	= aClientVersionManagerListener;
	}
	
	/*
	 ******************************************* CALL BACK
	 */
	
	public interface ClientVersionManagerListener {
		
		/**
		 * Forced update on a supported OS: the client is older than both the published and the
		 * lowest supported version; the right button label is passed empty.
		 */
		void onRequestClientVersionSuccessDeniedVersion(String title, String message, String button_left, String button_right);
		
		/**
		 * Same forced case when the device release is below lowest_os_version; only the right
		 * (dismiss) label is set.
		 */
		void onRequestClientVersionSuccessDeniedOsVersion(String title, String message, String button_left, String button_right);
		
		/**
		 * Optional update on a supported OS: the client is older than the published version but
		 * not than the lowest supported one; both labels are set.
		 */
		void onRequestClientVersionSuccessNewVersionAvaliable(String title, String message, String button_left, String button_right);
		
		/**
		 * No dialog needed; also used for an optional update when the OS is not supported.
		 */
		void onRequestClientVersionSuccessAllowedVersion();
		
		/**
		 * Sent only for connection error codes 500, 502 and 504.
		 */
		void onRequestClientVersionFailed(Object Tag, int errorCode);
		
		/**
		 * For replies the task reports as failed; the message is empty for response codes 401 and
		 * 403.
		 */
		void onRequestClientVersionFailedWithErrorMessage(Object Tag, int errorCode, String message);
		
	}
	/**
	 * All three flags live in the "com.torberio.scoop" file, opened with mode 0 (private).
	 * commit writes synchronously, so a getter called right after sees the new value.
	 */
	private static void saveOsIsSupported(Context context, boolean isSave) {
		 SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
		 SharedPreferences.Editor editor = settings.edit();
	     editor.putBoolean("pref.scoop.os.supported", isSave);
	     editor.commit();
	}
	/**
	 * Defaults to false until a reply has been validated.
	 */
	public static boolean getOsIsSupported(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
	    return settings.getBoolean("pref.scoop.os.supported", false);
	}
	private static void saveAllowedRequest(Context context, boolean isSave) {
		 SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
		 SharedPreferences.Editor editor = settings.edit();
	     editor.putBoolean("pref.scoop.request", isSave);
	     editor.commit();
	}
	/**
	 * Set true after gateway errors and by the non-forced outcomes, false after a failed reply or
	 * a forced update; defaults to false.
	 */
	public static boolean getAllowedRequest(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
	    return settings.getBoolean("pref.scoop.request", false);
	}
	private static void saveSuccessCheckVersion(Context context, boolean isSave) {
		 SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
		 SharedPreferences.Editor editor = settings.edit();
	     editor.putBoolean("pref.scoop.already.check.version", isSave);
	     editor.commit();
	}
	/**
	 * True after any server reply, successful or failed, and false after a 500, 502 or 504;
	 * defaults to false.
	 */
	public static boolean getSuccessCheckVersion(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
	    return settings.getBoolean("pref.scoop.already.check.version", false);
	}
	/*************************************************************************************************************
	 ************************************************************************************************ TASK CALLBACK
	****************************************************************************************************************/

	@Override
	public void onPreExecute() {
		Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG CHECKING", null);
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object Tag, int errorCode) {
		Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG onTaskConnectionFailedWithErrorCode responseCode :"+errorCode, null);
		// Any other code is only logged: no flag changes and no listener call.
		if (errorCode == 500 || errorCode == 504 || errorCode == 502) {
			 
			if (Tag.equals(CLIENT_VERSION_CHECK_TAG)) {
				Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG FAILED CHECKING APP VERSION", null);
				// The check is recorded as not done, while requests stay allowed.
				saveSuccessCheckVersion(context, false);
				saveAllowedRequest(context, true);
				if(clientVersionManagerListener != null) {
					clientVersionManagerListener.onRequestClientVersionFailed(Tag, errorCode);
				}
				
			}
		}
	}

	@Override
	public void onTaskRequestSuccess(Object Tag, JSONObject jObj) {
		Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG onTaskRequestSuccess response :"+jObj.toString(), null);
		
		if (Tag.equals(CLIENT_VERSION_CHECK_TAG)) {
			// Set before caching and validation, so the flag stays true even when either of them
			// throws.
			saveSuccessCheckVersion(context, true);
			try {
				// SAVE TO CACHE DB
				ResponseCacheManager.generateResponseCacheModel (CLIENT_VERSION_CHECK_URL, 0, 0,"a2134dsqwev23sdsdf23" , jObj);
				// REQUEST SUCCESS
				validateClientAndOSVersion(jObj);
				
			} catch (Exception e) {
				// Catches only failures from writing the cache, since validateClientAndOSVersion
				// handles its own exceptions; a cache write that throws skips validation, so no
				// listener is called.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTaskRequestFailed(Object Tag, JSONObject jObj) {
		Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG onTaskRequestFailed response :"+jObj.toString(), null);
		if(Tag.equals(CLIENT_VERSION_CHECK_TAG)) {
			
			Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG INTERNAL SERVER ERROR", null);
			
			// A failed reply still counts as a completed check but blocks requests.
			saveSuccessCheckVersion(context, true);
			saveAllowedRequest(context, false);
			try {
				// A missing response_code throws JSONException, caught below, and the listener is
				// not told.
				int responseCode = jObj.getInt("response_code");
				String dialogMessage = "";
				// Only codes other than 401 and 403 read user_message; a missing user_message also
				// ends in the catch with no callback.
				switch (responseCode) {
				case 401:
					
					break;
				case 403:
					
					break;

				default:
					dialogMessage = jObj.getString("user_message");
					break;
				}
				if(clientVersionManagerListener != null) {
					clientVersionManagerListener.onRequestClientVersionFailedWithErrorMessage(Tag, responseCode, dialogMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 ***************************************************************************************************************************************
	 ***************************************************************************************************************************************
	 ****************************************************************************************************************** BUSINESS RULE
	 ***************************************************************************************************************************************
	 ***************************************************************************************************************************************
	 */
	private void validateClientAndOSVersion(JSONObject jObj) {
		
		
		
		try {
			String titleDialog 			= context.getString(R.string.update_available);
			String updateMessage 		= context.getString(R.string.version_install_message);
			String installMessage 		= context.getString(R.string.install_message);
			String install				= context.getString(R.string.install);
			String dismiss				= context.getString(R.string.dismiss);
			// Required: if absent, the JSONException skips everything below, so no flag is saved
			// and no listener is called.
			String lowest_version		= jObj.getString("lowest_supported_version");
			String client_version		= context.getString(R.string.scoop_version_name);
			// A release such as "4.4.2"; a non-numeric part makes Integer.valueOf throw
			// NumberFormatException, which the last catch takes before any flag is saved or
			// listener called.
			String osClientVersion		= android.os.Build.VERSION.RELEASE;
			
			// Fallbacks for missing fields: "0" never triggers an update for a client with
			// non-negative parts and treats any numeric release as supported. If version is
			// missing, lowest_os_version is not read either, since the first getString throws.
			String version = "0";
			String osVersion = "0";
			try {
			    version = jObj.getString("version");
			    osVersion = jObj.getString("lowest_os_version");
			} catch(JSONException e) {
			    e.printStackTrace();
			}
			
			boolean isOSSupport 		= false;
			boolean isUpdate 			= false;
			boolean isInstall 			= false;
						
			isOSSupport 				= checkOsVersion(osVersion, osClientVersion);
			// isUpdate means the client is older than the published version, isInstall older than
			// the lowest supported one. Example: version "3.2", lowest "3.0", client "3.1" gives
			// isUpdate true and isInstall false, so the optional-update branch runs.
			isUpdate 					= checkVersion(version, client_version);
			isInstall 					= checkVersion(lowest_version, client_version);
			
			
			// The OS flag is stored before the update decision on every path that reaches here.
			if(isOSSupport) {
				Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG OS VERSION SUPPORTED", null);
				
				saveOsIsSupported(context, true);
			}
			else {
				Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG OS VERSION NOT SUPPORTED", null);
				saveOsIsSupported(context, false);
			}
			
			// Forced update: requests are blocked, and when the OS is too old the user gets the
			// OS-not-supported texts instead of an install offer.
			if(isUpdate  && isInstall) {
				saveAllowedRequest(context, false);
				if(clientVersionManagerListener != null) {
					Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG MUST BE UPDATE APP VERSION", null);
					if(isOSSupport) {
						clientVersionManagerListener.onRequestClientVersionSuccessDeniedVersion(titleDialog, installMessage, install, "");
					}
					else {
						titleDialog = context.getString(R.string.os_version_not_supported_title);
						String installMessage1 		= context.getString(R.string.os_version_not_supported_body);
						clientVersionManagerListener.onRequestClientVersionSuccessDeniedOsVersion(titleDialog, installMessage1, "", dismiss);
					}
					
				}
			}
			else if(isUpdate) {
				
				Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG NEW VERSION AVAILABLE ON PLAYSTORE", null);
				
				// An optional update keeps requests allowed; on an unsupported OS no update is
				// offered and the client is reported as allowed.
				saveAllowedRequest(context, true);
				if(clientVersionManagerListener != null) {
					if(isOSSupport) {
						clientVersionManagerListener.onRequestClientVersionSuccessNewVersionAvaliable(titleDialog, updateMessage, install, dismiss);
					}
					else {
						clientVersionManagerListener.onRequestClientVersionSuccessAllowedVersion();
					}
				}
			}
			else {
				// Reached whenever isUpdate is false, whatever isInstall is.
				Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "CLIENT_VERSION_CHECK_TAG YOU'RE USING LATEST VERSION", null);
				saveAllowedRequest(context, true);
				if(clientVersionManagerListener != null) {
					clientVersionManagerListener.onRequestClientVersionSuccessAllowedVersion();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns true when the client release is at least sOsVersion, comparing the first three parts
	 * as integers. Example: server "4.4", client "5.0.1": server becomes [4,4,0] and 4 < 5 gives
	 * true; server "4.4" and client "4.4" both become [4,4,0] and the last branch gives true.
	 */
	private static boolean checkOsVersion(String sOsVersion, String sOsClientVersion) {
		String[] clientVersions 	= sOsClientVersion.split("\\.");
		String[] serverVersion		= sOsVersion.split("\\.");
		boolean isOsSupport 		= false;
		// Each side is padded with a single "0" to match the other, then both to at least three
		// parts, so parts must be numeric; only the first three parts are compared.
		if(serverVersion.length>clientVersions.length)
			clientVersions = append(clientVersions, "0");
		if(clientVersions.length > serverVersion.length)
			serverVersion = append(serverVersion, "0");
		
		while(clientVersions.length < 3)
			clientVersions = append(clientVersions, "0");
		while(serverVersion.length < 3)
			serverVersion = append(serverVersion, "0");
		// Each later branch only matters when the earlier parts are equal, so the chain acts as a
		// left-to-right comparison.
		if (Integer.valueOf(serverVersion[0]) < Integer.valueOf(clientVersions[0])) {
			isOsSupport = true;
		} 
		else if (Integer.valueOf(serverVersion[0]) <= Integer.valueOf(clientVersions[0]) && Integer.valueOf(serverVersion[1]) < Integer.valueOf(clientVersions[1])) {
			isOsSupport = true;
		} 
		else if (Integer.valueOf(serverVersion[0]) <= Integer.valueOf(clientVersions[0]) && Integer.valueOf(serverVersion[1]) <= Integer.valueOf(clientVersions[1]) && Integer.valueOf(serverVersion[2])  <= Integer.valueOf(clientVersions[2])) {
			isOsSupport = true;
		}
		return isOsSupport;
	}
	
	/**
	 * Returns true only when sLowestVersions is strictly greater than sClientVersions over the
	 * first three parts; equal versions give false. Example: server "2.1", client "2.0.5" pads
	 * server to [2,1,0]; majors tie and 1 > 0, so true. Non-numeric parts throw
	 * NumberFormatException to the caller.
	 */
	private static boolean checkVersion(String sLowestVersions, String sClientVersions) {
		String[] clientVersions 	= sClientVersions.split("\\.");
		String[] serverVersion		= sLowestVersions.split("\\.");
		boolean isUpdate 			= false;
		
		if(serverVersion.length>clientVersions.length)
			clientVersions = append(clientVersions, "0");
		if(clientVersions.length > serverVersion.length)
			serverVersion = append(serverVersion, "0");
		
		while(clientVersions.length < 3)
			clientVersions = append(clientVersions, "0");
		while(serverVersion.length < 3)
			serverVersion = append(serverVersion, "0");
		if (Integer.valueOf(serverVersion[0]) > Integer.valueOf(clientVersions[0])) {
				isUpdate = true;
		} 
		else if (Integer.valueOf(serverVersion[0]) >= Integer.valueOf(clientVersions[0]) && Integer.valueOf(serverVersion[1]) > Integer.valueOf(clientVersions[1])) {
				isUpdate = true;
		} 
		else if (Integer.valueOf(serverVersion[0]) >= Integer.valueOf(clientVersions[0]) && Integer.valueOf(serverVersion[1]) >= Integer.valueOf(clientVersions[1]) && Integer.valueOf(serverVersion[2])  > Integer.valueOf(clientVersions[2])) {
				isUpdate = true;
		}
		
		return isUpdate;
	}
	/**
	 * Returns a new array one longer with element at the end; the input is left as it was, so
	 * callers must keep the returned array.
	 */
	static <T> T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
}
