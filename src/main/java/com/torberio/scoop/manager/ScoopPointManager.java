/*
 * Fetches the signed-in user's point balance with an authorized GET, saves it as a string in the
 * shared preferences file, and reports it through ScoopPointListener. requestScoopPoints stores
 * the caller's listener in a static field before sending, and every later callback reaches the
 * listener through that field, so the listener from the most recent call gets the results. Both
 * failure paths save "0" instead of keeping the old balance.
 */
package com.torberio.scoop.manager;

import android.app.Activity;
import android.content.SharedPreferences;

import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONObject;

public class ScoopPointManager {	
    public Activity activity;
    
    /**
     * The user id is appended directly to the points endpoint, so auth must hold both the
     * authorization value and the id before this is called.
     */
    public static void requestScoopPoints(final Activity activity,final Auth auth,final ScoopPointListener listenerScoopPoint) {
    	_listenerScoopPoint =listenerScoopPoint;
    	JSONRequestBuilder.buildRequest(activity, null);
		TaskConnection taskConnection = new TaskConnection(activity);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
	    
	    taskConnection.setUrl(Global.COR_GET_SCOOP_POINTS + auth.getUserId());

	    taskConnection.setRequest("");
	    taskConnection.setRequestMethod("GET");
	    taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {
			
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				try {
					// The balance arrives as an integer and is saved as text, e.g.
					// available_points 120 becomes "120"; if the key is missing or not a number,
					// the exception is only printed, nothing is saved and the listener is never
					// told the request finished.
					String pointsResponse = String.valueOf(response.getInt("available_points"));
					ScoopPointManager.setPrefSPoint(pointsResponse,activity);				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {	
				ScoopPointManager.setPrefSPoint("0",activity);
			}
			
			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,int errorCode) {
				ScoopPointManager.setPrefSPoint("0",activity);
			}
			
			@Override
			public void onPreExecute() {
				_listenerScoopPoint.onPreRequest();				
			}
		});
		taskConnection.executeRequest();  
    }
    
    /**
     * The commit is synchronous and comes before the listener call, so a listener that reads
     * "Prefs.User.SPoint" back already sees the new value.
     */
    private static void setPrefSPoint(String sPoint,Activity activity) {
    	Logging.setLog(Logging.LOGTYPE.info, "save SPoints", "SPoints save="+sPoint, null);
 		SharedPreferences settings = activity.getSharedPreferences("com.torberio.scoop", 0);
 		SharedPreferences.Editor editor = settings.edit();
 		editor.putString("Prefs.User.SPoint", sPoint);
 		editor.commit();
 		_listenerScoopPoint.onUpdateUserPointFinish(sPoint);
 	}
    
    
    static ScoopPointListener _listenerScoopPoint;
    public interface ScoopPointListener {
		void onPreRequest();
		void onUpdateUserPointFinish(String spoint);
	}
    
    
    
    
}
