/*
 * Fetches the active promo banners for the side menu. loadData returns the cached response for the
 * banner URL, if any, and starts an authorized GET to refresh it. On success the banners array is
 * parsed, the raw response is cached and the parsed list goes to the listener, while connection
 * errors are forwarded as failures. Results arrive asynchronously, so the listener has to be
 * registered before loadData is called.
 */
package com.torberio.scoop.manager;

import android.content.Context;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.CurrentPromoParser;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFeatureSideMenuManager implements TaskConnection.TaskConnectionListener{
	private static String TAG_NAME				= MainFeatureSideMenuManager.class.getName();
	/**
	 * Static and shared by all instances; the last constructor call decides which context the
	 * requests use.
	 */
	private static Context context; 
	public static final int CURRENT_PROMO_TAG			= 1;
	/**
	 * The query limits results to active banners with client_id 2. The same full string is also
	 * the cache key, so changing it means entries stored under the old string are no longer found.
	 */
	private static String CURRENT_PROMO_URL				= Global.COR_BANNER + "?is_active=true&client_id=2";
	private MainFeatureSideMenuManagerListener mainFeatureSideMenuManagerListener	= null;
	private ResponseCacheManager responseCacheManager;
	private Auth auth;

	/**
	 * This is a method constructor.
	 * @param context
	 * @param auth
	 */
	public MainFeatureSideMenuManager(Context context, Auth auth) {
		MainFeatureSideMenuManager.context	= context;
		this.auth							= auth;
		responseCacheManager				= new ResponseCacheManager(context);
	}

	/**
	 * Returns the cached promos and requests fresh ones from the server in background.
	 * @return cached response, or null
	 */
	public ResponseCacheModel loadData() {
		// Stays null when nothing is cached or the cached data cannot be read as JSON.
		ResponseCacheModel docs = null;
		
		try {
			docs = responseCacheManager.getCacheDataObjFromDB(CURRENT_PROMO_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		TaskConnection task	= new TaskConnection(context);
		task.setUrl(CURRENT_PROMO_URL);
		task.setTag(CURRENT_PROMO_TAG);
		task.setTaskConnectionListener(this);
		task.setNeedAuthorization(true);
		task.setAuthorizationValue(auth.getAuthorization());
		task.setRequestMethod("GET");
		task.setRequest("");
		task.executeRequest();
		
		return docs;
	}
	
	@Override
	public void onPreExecute() {
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tagObject, int errorCode) {
		// Matches only a tag equal to the boxed Integer 1.
		if(tagObject.equals(CURRENT_PROMO_TAG)){				
			if(mainFeatureSideMenuManagerListener != null)	mainFeatureSideMenuManagerListener.onRequestMainFeatureCurrentPromoFailed(tagObject, errorCode);
		}
	}

	@Override
	public void onTaskRequestSuccess(Object tagObject, JSONObject jsonResult) {
		if(tagObject.equals(CURRENT_PROMO_TAG)){
			try {
				final ArrayList<CurrentPromoModel> countryParsed = CurrentPromoParser.parsedArrayFromArray(jsonResult.getJSONArray(CurrentPromoModel.SCOOP_SERVICE_TAG_BANNERS));
				// Caching happens after parsing, so a response without the banners array is never
				// stored.
				responseCacheManager.generateResponseCacheModel(CURRENT_PROMO_URL, 0, 0, "a2134dsqwev23sdsdf23", jsonResult); //for cache
				
				if(mainFeatureSideMenuManagerListener != null)	mainFeatureSideMenuManagerListener.onRequestMainFeatureCurrentPromoSuccess(tagObject, countryParsed);
			} catch (JSONException e) {
				// On a parse error only the stack trace is printed; neither listener method is
				// called.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTaskRequestFailed(Object tagObject, JSONObject jsonResult) {
	}	
	
	public interface MainFeatureSideMenuManagerListener {
		public void onRequestMainFeatureCurrentPromoSuccess(Object tagObject, ArrayList<CurrentPromoModel> arrCountryModel);		
		
		public void onRequestMainFeatureCurrentPromoFailed(Object tagObject, int errorCode);
	}
	
	public void setMainFeatureSideMenuListener(MainFeatureSideMenuManagerListener listener) {
		mainFeatureSideMenuManagerListener	= listener;
	}
}
