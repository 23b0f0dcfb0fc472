/*
 * Loads the active promo banners, preferring the cache: a request is sent only when nothing is
 * cached for the URL. A fetched reply is parsed into CurrentPromoModel objects, cached under the
 * URL and handed to the listener through the TaskConnection callbacks. On a cache hit loadData
 * returns the stored reply and no listener method is called.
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

public class CurrentPromoManager implements TaskConnection.TaskConnectionListener{
	
	private static String TAG_NAME  = CurrentPromoManager.class.getName();
	public static final int CURRENT_PROMO_TAG = 1;
	
	/**
	 * Static, so each constructor call replaces the context used by every instance of this class.
	 */
	private static Context context;
	private Auth auth;
	
	/**
	 * The whole string, query included, is passed as the cache key as well as the request URL.
	 */
	private static String CURRENT_PROMO_URL 			= Global.COR_BANNER + "?is_active=true&client_id=2";
	
	private CurrentPromoManagerListener currentPromoManagerListener	= null;
	
	private ResponseCacheManager 		responseCacheManager;
	
	public CurrentPromoManager(Context context, Auth auth) {
		this.context = context;
		this.auth = auth;
		responseCacheManager = new ResponseCacheManager(context);
	}
	public ResponseCacheModel loadData() {
		ResponseCacheModel responseCacheModel = null;
		
		/*
		 * check cache is Available / Valid
		 */
		try {
			responseCacheModel = ResponseCacheManager.getCacheDataObjFromDB(CURRENT_PROMO_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/*
		 * hit server only when nothing is cached
		 */
		if(responseCacheModel == null) {
			// A failed cache read also leaves the model null, so it leads to a request too.
			TaskConnection taskConnection = new TaskConnection(context);
			taskConnection.setUrl(CURRENT_PROMO_URL);
			taskConnection.setTag(CURRENT_PROMO_TAG);
			taskConnection.setTaskConnectionListener(this);
			taskConnection.setNeedAuthorization(true);
			taskConnection.setAuthorizationValue(auth.getAuthorization());
			taskConnection.setRequestMethod("GET");
			taskConnection.setRequest("");
			taskConnection.executeRequest();
		}
		
		// Null here means a request is in flight, and any reported result comes through the
		// listener.
		return responseCacheModel;
	}
	public void setCurrentPromoManagerListener(CurrentPromoManagerListener aCurrentPromoManagerListener) {
		this.currentPromoManagerListener	= aCurrentPromoManagerListener;
	}
	
	/*
	 ******************************************* CALL BACK
	 */
	
	public interface CurrentPromoManagerListener {
		
		void onRequestCurrentPromoSuccess(Object Tag, ArrayList<CurrentPromoModel> arrCurrentPromoModels);
		
		void onRequestCurrentPromoFailed(Object Tag, int errorCode);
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
		if (Tag.equals(CURRENT_PROMO_TAG)) {
			if(currentPromoManagerListener != null) {
				currentPromoManagerListener.onRequestCurrentPromoFailed(Tag, errorCode);
			}
		}
	}

	@Override
	public void onTaskRequestSuccess(Object Tag, JSONObject jObj) {
		if (Tag.equals(CURRENT_PROMO_TAG)) {
			try {
				
				 
				// A missing banners array throws JSONException before caching, so nothing is
				// stored.
				ArrayList<CurrentPromoModel> arrCurrentPromoModels = CurrentPromoParser.parsedArrayFromArray(jObj.getJSONArray(CurrentPromoModel.SCOOP_SERVICE_TAG_BANNERS));
				
				
				
				// SAVE TO CACHE DB
				ResponseCacheManager.generateResponseCacheModel (CURRENT_PROMO_URL, 0, 0,"a2134dsqwev23sdsdf23" , jObj);
				// REQUEST SUCCESS
				if(currentPromoManagerListener != null) {
					currentPromoManagerListener.onRequestCurrentPromoSuccess(Tag, arrCurrentPromoModels);
				}
				
				
			} catch (JSONException e) {
				// Parse and cache-write errors are only printed; the listener is not called, so a
				// caller waiting on it gets no answer.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTaskRequestFailed(Object Tag, JSONObject jObj) {
		
	}
}
