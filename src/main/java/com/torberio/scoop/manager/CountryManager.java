/*
 * Fetches the country list from the countries endpoint with an authorized GET, caches the raw
 * reply and hands the parsed CountryModel list to a listener. loadData returns any cached reply at
 * once and sends a fresh request regardless; the result arrives later through the TaskConnection
 * callbacks, each filtered by COUNTRY_TAG. Separate static helpers keep the user's selected
 * country id in shared preferences.
 */
package com.torberio.scoop.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CountryModel;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.CountryParser;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryManager implements TaskConnection.TaskConnectionListener{
	
	private static String TAG_NAME  = CountryManager.class.getName();
	public static final int COUNTRY_TAG = 1;
	
	/**
	 * Static, so each constructor call replaces the context used by every instance of this class.
	 */
	private static Context context;
	private Auth auth;
	
	/**
	 * Serves as both the request URL and the cache key.
	 */
	private static String COUNTRIES_URL 			= Global.COR_RETRIEVE_COUNTRIES_URL;
	
	private CountryManagerListener countryManagerListener	= null;
	
	private ResponseCacheManager 		responseCacheManager;
	
	public CountryManager(Context context, Auth auth) {
		this.context = context;
		this.auth = auth;
		responseCacheManager = new ResponseCacheManager(context);
	}
	/**
	 * Returns the cached reply, or null when absent or unreadable, and sends a new request either
	 * way; the fresh list reaches the listener later.
	 */
	public ResponseCacheModel loadData() {
		ResponseCacheModel responseCacheModel = null;
		
		/*
		 * check cache is Available / Valid
		 */
		try {
			responseCacheModel = ResponseCacheManager.getCacheDataObjFromDB(COUNTRIES_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/*
		 * hit server for new updated data item
		 */
		TaskConnection taskConnection = new TaskConnection(context);
		taskConnection.setUrl(COUNTRIES_URL);
		taskConnection.setTag(COUNTRY_TAG);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		taskConnection.executeRequest();
		
		return responseCacheModel;
	}
	public void setCountryManagerListener(CountryManagerListener aCountryManagerListener) {
		this.countryManagerListener	= aCountryManagerListener;
	}
	
	/*
	 ******************************************* CALL BACK
	 */
	
	public interface CountryManagerListener {
		
		void onRequestCountrySuccess(Object Tag, ArrayList<CountryModel> arrCountryModels);
		
		void onRequestCountryFailed(Object Tag, int errorCode);
	}
	
	/*
	 * @Params 	: 	context
	 * @Params	:	int
	 * @Usage	:	Save Selected CountryIdSelected
	 */
	public static void saveCountryIdSelected(Context context, int anCountryIdSelected) {
		 SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
		 SharedPreferences.Editor editor = settings.edit();
	     editor.putInt("Prefs.Filter.Country.Id.Selected", anCountryIdSelected);
	     // commit writes synchronously, so getCountryIdSelected sees the new value at once.
	     editor.commit();
	}
	public static int getCountryIdSelected(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.torberio.scoop", 0);
	    // Returns 0 when no id has been saved.
	    return settings.getInt("Prefs.Filter.Country.Id.Selected", 0);
	}
	
	/*************************************************************************************************************
	 ************************************************************************************************ TASK CALLBACK
	****************************************************************************************************************/

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object Tag, int errorCode) {
		// Any error code is passed to the listener unchanged.
		if (Tag.equals(COUNTRY_TAG)) {
			if(countryManagerListener != null) {
				countryManagerListener.onRequestCountryFailed(Tag, errorCode);
			}
		}
	}

	/**
	 * Parsing runs before caching, so a reply without the countries array is neither cached nor
	 * passed on. The listener is told of the failure instead.
	 */
	@Override
	public void onTaskRequestSuccess(Object Tag, JSONObject jObj) {
		if (Tag.equals(COUNTRY_TAG)) {
			try {
				
				 
				ArrayList<CountryModel> arrCountryModels = CountryParser.parsedArrayFromArray(jObj.getJSONArray(CountryModel.SCOOP_SERVICE_TAG_COUNTRIES));
				
				
				
				// SAVE TO CACHE DB
				ResponseCacheManager.generateResponseCacheModel (COUNTRIES_URL, 0, 0,"a2134dsqwev23sdsdf23" , jObj);
				// REQUEST SUCCESS
				if(countryManagerListener != null) {
					// The listener gets the list only after the reply has been cached.
					countryManagerListener.onRequestCountrySuccess(Tag, arrCountryModels);
				}
				
				
			} catch (JSONException e) {
				// Reached from the parse or from the cache write, so a cache write that throws
				// JSONException also reports failure.
				e.printStackTrace();
				if(countryManagerListener != null) {
					// -1 marks a parse or cache failure, apart from the codes passed by
					// onTaskConnectionFailedWithErrorCode.
					countryManagerListener.onRequestCountryFailed(Tag, -1);
				}
			}
		}
	}

	@Override
	public void onTaskRequestFailed(Object Tag, JSONObject jObj) {
		
	}
}
