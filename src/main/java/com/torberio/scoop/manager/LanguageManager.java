/*
 * Loads the list of content languages. loadData returns whatever response is cached for the
 * languages URL and, at the same time, starts an authorized GET for it. When that request
 * finishes, onTaskRequestSuccess parses the languages array, refreshes the cache and passes the
 * parsed list to the registered listener, while connection errors are forwarded as failures. The
 * selected language id is kept separately in shared preferences by two static helpers. The
 * listener must be set before the response arrives, or the result is dropped.
 */
package com.torberio.scoop.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.LanguageModel;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.LanguageParser;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageManager  implements TaskConnection.TaskConnectionListener{
	private static String TAG_NAME				= LanguageManager.class.getName();
	/**
	 * Static, so every instance shares the context of the most recently constructed manager.
	 */
	private static Context context; 
	public static final int LANGUAGE_TAG						= 1;
	private static String LANGUAGES_URL							= Global.COR_RETRIEVE_LANGUAGES_URL;
	private LanguageManagerListener languageManagerListener				= null;
	private ResponseCacheManager responseCacheManager;
	private Auth auth;

	/**
	 * This is a method constructor.
	 * @param context
	 * @param auth
	 */
	public LanguageManager(Context context, Auth auth) {
		LanguageManager.context = context;
		this.auth = auth;
		responseCacheManager	= new ResponseCacheManager(context);
	}

	/**
	 * Returns the cached languages and requests fresh ones from the server in background.
	 * @return cached response, or null
	 */
	public ResponseCacheModel loadData() {
		ResponseCacheModel responseCacheModel = null;
		
		// Null is returned when nothing is cached; a JSON error while reading the cache is printed
		// and also leaves null, but the network request below is still made.
		try {
			responseCacheModel = responseCacheManager.getCacheDataObjFromDB(LANGUAGES_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		// The request runs on its own; its outcome reaches this object through the
		// TaskConnectionListener callbacks, not through the return value. auth must be non-null
		// because its authorization is read here.
		TaskConnection task	= new TaskConnection(context);
		task.setUrl(LANGUAGES_URL);
		task.setTag(LANGUAGE_TAG);
		task.setTaskConnectionListener(this);
		task.setNeedAuthorization(true);
		task.setAuthorizationValue(auth.getAuthorization());
		task.setRequestMethod("GET");
		task.setRequest("");
		task.executeRequest();
		
		return responseCacheModel;
	}
	
	@Override
	public void onPreExecute() {
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tagObject, int errorCode) {
		// The int constant is boxed to Integer 1, so only a tag equal to that Integer matches.
		if(tagObject.equals(LANGUAGE_TAG)){				
			if(languageManagerListener != null)	languageManagerListener.onRequestLanguageFailed(tagObject, errorCode);
		}
	}

	@Override
	public void onTaskRequestSuccess(Object tagObject, JSONObject jsonResult) {
		if(tagObject.equals(LANGUAGE_TAG)){
			try {
				final ArrayList<LanguageModel> countryParsed = LanguageParser.parsedArrayFromArray(jsonResult.getJSONArray(LanguageModel.SCOOP_SERVICE_TAG_LANGUAGES));
				// The cache is written only after parsing succeeds, so a response without the
				// languages array is not cached and is reported to the listener as a failure.
				responseCacheManager.generateResponseCacheModel(LANGUAGES_URL, 0, 0, "a2134dsqwev23sdsdf23", jsonResult); //for cache
				
				if(languageManagerListener != null)	languageManagerListener.onRequestLanguageSuccess(tagObject, countryParsed);
			} catch (JSONException e) {
				e.printStackTrace();
				// -1 is the code reported for a parse failure.
				if(languageManagerListener != null)	languageManagerListener.onRequestLanguageFailed(tagObject, -1);
			}
		}
	}

	@Override
	public void onTaskRequestFailed(Object tagObject, JSONObject jsonResult) {
	}	
	
	public static void saveLanguageIdSelected(Context context, int selectedLangId) {
    	SharedPreferences sharedPreferencesMyMagazines = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferencesMyMagazines.edit();
       	// commit writes synchronously, so a following getLanguageIdSelected already sees the new
       	// id.
       	editor.putInt("Prefs.Filter.Language.Id.Selected", selectedLangId);
       	editor.commit();  
    }
	
	public static int getLanguageIdSelected(Context context) {
		SharedPreferences sharedPreferencesMyMagazines = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
    	// 0 is returned when no id has been saved yet.
    	return sharedPreferencesMyMagazines.getInt("Prefs.Filter.Language.Id.Selected", 0);
    }
	
	public interface LanguageManagerListener {
		public void onRequestLanguageSuccess(Object tagObject, ArrayList<LanguageModel> arrCountryModel);	
		public void onRequestLanguageFailed(Object tagObject, int errorCode);
	}
	
	public void setLanguageManagerListener(LanguageManagerListener listener) {
		languageManagerListener	= listener;
	}
}
