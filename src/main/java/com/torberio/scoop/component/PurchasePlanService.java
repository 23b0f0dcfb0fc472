/*
 * Requests the offers linked to one edition on platform 2 with an authorized GET, and passes the
 * raw JSON response to a listener supplied by the caller.
 */
package com.torberio.scoop.component;

import android.content.Context;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONObject;

public class PurchasePlanService {
	
	public static void requestPurchasePlan(final Context context,
			final PurchasePlanListener listener,
			final int edition_id) {

		Auth auth			= new Auth(context);

		TaskConnection taskConnection = new TaskConnection(context);

		taskConnection.setNeedAuthorization(true);

		taskConnection.setAuthorizationValue(auth.getAuthorization());

		taskConnection.setRequestMethod("GET");
		// For edition_id 123, the text appended to COR_RETRIEVE_OFFER is
		// "related_item_id=123&platform_id=2&expand=platform_offers,ext".
		String param = "related_item_id=" + String.valueOf(edition_id) + "&platform_id=2";
		taskConnection.setUrl(Global.COR_RETRIEVE_OFFER+param + "&expand=platform_offers,ext");

		taskConnection.setRequest("");

		taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject json) {
				Logging.setLog(Logging.LOGTYPE.info
						,"Response purchase plan"
						,"response=" + json.toString()
						, null);
				listener.onRequestSuccessPurchasePlan(json);

			}

			// Failures and errors are ignored, so the listener is called only when the request
			// succeeds and gets no callback otherwise.
			@Override
			public void onTaskRequestFailed(Object tag, JSONObject json) {

			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int errorCode) {
			}
		});

		taskConnection.executeRequest();
	}
	
	/////////INNER CLASS////////////
	public interface PurchasePlanListener {
		
		/**
		 * Receives the complete, unparsed offer response.
		 */
		public void onRequestSuccessPurchasePlan(final JSONObject json);
	}
	
	
	
	
	
	
	
	
	
	

}
