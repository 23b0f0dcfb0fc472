package com.torberio.scoop.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.model.CustomHttpResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request on a background thread, answered on the main thread to its listener:
 * <ul>
 * <li>2xx with a JSON object body: onTaskRequestSuccess(tag, body + "response_code");</li>
 * <li>4xx other than 408: onTaskRequestFailed(tag, body + "response_code"), the body being {}
 * when it is not a JSON object;</li>
 * <li>anything else (2xx without a JSON object such as 204, 3xx, 5xx, 408 time-out, 600 no
 * network or no answer): onTaskConnectionFailedWithErrorCode(tag, code).</li>
 * </ul>
 * The method is POST unless set, the content type application/json unless setHeader names
 * another, and Authorization goes out as set when setNeedAuthorization(true) and the value is
 * not empty.
 */
public class TaskConnection extends AsyncTask<Void, Void, CustomHttpResponse> {

	private Context context;
	private String url;
	private String requestMethod;
	private String request = "";
	private String contentType;
	private HashMap<String, String> headerMap;
	private boolean needAuthorization;
	private String authorizationValue;
	private Object tag;
	private TaskConnectionListener listener;

	public TaskConnection(Context context) {
		this.context = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	/** The content type of the body. */
	public void setHeader(String contentType) {
		this.contentType = contentType;
	}

	public void setHeaderMap(HashMap<String, String> headerMap) {
		this.headerMap = headerMap;
	}

	public void setNeedAuthorization(boolean needAuthorization) {
		this.needAuthorization = needAuthorization;
	}

	public void setAuthorizationValue(String authorizationValue) {
		this.authorizationValue = authorizationValue;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setTaskConnectionListener(TaskConnectionListener listener) {
		this.listener = listener;
	}

	public TaskConnectionListener getTaskConnectionListener() {
		return listener;
	}

	/** A new, not yet started request with the same settings (an AsyncTask runs only once). */
	public TaskConnection copy() {
		TaskConnection copy = new TaskConnection(context);
		copy.url = url;
		copy.requestMethod = requestMethod;
		copy.request = request;
		copy.contentType = contentType;
		copy.headerMap = headerMap;
		copy.needAuthorization = needAuthorization;
		copy.authorizationValue = authorizationValue;
		copy.tag = tag;
		copy.listener = listener;
		return copy;
	}

	public void executeRequest() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onPreExecute();
	}

	@Override
	protected CustomHttpResponse doInBackground(Void... params) {
		if (!isConnected())
			return new CustomHttpResponse(600, "");
		return new HttpService().connectToServiceWithHeader(contentType, url, request, requestMethod, headerMap,
				needAuthorization, authorizationValue);
	}

	@Override
	protected void onPostExecute(CustomHttpResponse response) {
		if (listener == null)
			return;
		int code = response.getResponseCode();
		JSONObject json = null;
		try {
			json = new JSONObject(response.getResponseBody());
		} catch (JSONException e) {
			// not a JSON object
		}
		try {
			if (code >= 200 && code < 300 && json != null) {
				json.put("response_code", code);
				listener.onTaskRequestSuccess(tag, json);
				return;
			}
			if (code >= 400 && code < 500 && code != 408) {
				if (json == null)
					json = new JSONObject();
				json.put("response_code", code);
				listener.onTaskRequestFailed(tag, json);
				return;
			}
		} catch (JSONException e) {
			// put with a String key and an int value does not throw
		}
		listener.onTaskConnectionFailedWithErrorCode(tag, code);
	}

	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public interface TaskConnectionListener {
		void onPreExecute();

		void onTaskRequestSuccess(Object tag, JSONObject response);

		void onTaskRequestFailed(Object tag, JSONObject response);

		void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode);
	}
}
