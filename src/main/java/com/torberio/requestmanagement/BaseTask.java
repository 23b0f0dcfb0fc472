/*
 * Base for background tasks that send a RequestModel over HTTP and turn the reply body into a
 * JSONObject. setRequestModel must be called before requestToService or isHasConnection, since
 * both read the model. The status code is kept both in this task and on the model, and
 * executeRequest is left to subclasses.
 */
package com.torberio.requestmanagement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.model.CustomHttpResponse;

import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask<Void, Void, JSONObject> {
	public static final String TAG = BaseTask.class.getName();
	private RequestModel requestModel;
    private int mResponseCode;
	private Object mTag;
	
	public void setRequestModel(RequestModel requestModel) {
		this.requestModel = requestModel;
	}
	protected int getResponseCode() { return mResponseCode; }

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	/**
	 * Returns null when offline, when the call throws, or when the body isn't valid JSON; a parse
	 * failure still leaves the HTTP status recorded.
	 */
	protected JSONObject requestToService() {
		JSONObject responseObject = null;
		if (!isHasConnection()) {
			// 600: no network connection available
			mResponseCode = 600;
			requestModel.setResponseCode(600);

		} else {
			try {
				HttpService service = new HttpService();
				CustomHttpResponse response = service.connectToServiceWithHTTPClient(requestModel);
				mResponseCode = response.getResponseCode();
				requestModel.setResponseCode(response.getResponseCode());
				responseObject = new JSONObject(response.getResponseBody());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
				try {
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return responseObject;
	}

	public boolean isHasConnection() {
		ConnectivityManager cm = (ConnectivityManager) requestModel.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts as connected only if an active network exists and is both available and
		// connected.
		if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	public abstract void executeRequest();
	
}
