/*
 * Runs one HTTP request through BaseTask and turns its outcome into a single TaskListener result
 * callback. Callers set the task up with the setters, most of which forward to BaseTask and keep a
 * local copy, then attach a listener and call executeRequest. executeRequest hands the stored
 * method to BaseTask and then calls execute. onPostExecute sorts the JSON from doInBackground by
 * three things: the HTTP status, the body's response.code, and, when enabled, a pair-key check
 * that hashes the device calendar, the server timestamp and the service name.
 */
package com.torberio.scoop.task;

import android.content.Context;

import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Task extends BaseTask {

	private TaskListener mListener = null;
	/**
	 * Stored here and handed to BaseTask only in executeRequest; POST unless setRequestMethod
	 * changes it.
	 */
	private String requestMethod = "POST";
	private String contentType = "Content-Type";
	private String mHeader = "";
	private String authorizationValue = "";
	private boolean needAuthorization = false;
	private boolean needCacheControl = false;
	/**
	 * Public copies of the values forwarded to BaseTask; getUrl and getRequest return these
	 * copies.
	 */
	public String mUrl;
	public String mRequest;
	/**
	 * The device calendar fed into the pair-key hash in onPostExecute.
	 */
	private Calendar mCalDevice;
	private Global.SERVICE_NAME mServiceName;
	/**
	 * When true, onPostExecute compares the body's pair_key with a locally computed hash; this
	 * flag is not forwarded to BaseTask.
	 */
	private boolean isUsePairKey;

	public Task(Context context) {
		super(context);
	}

	public void setNeedCacheControl(boolean needCache) {
		super.setNeedCache(needCache);
		this.needCacheControl = needCache;
	}

	public void setNeedAuthorization(boolean needAuthorization) {
        super.setNeedAuthorization(needAuthorization);
        this.needAuthorization = needAuthorization;
    }

	public void setHeader(String header) {
	    super.setHeader(header);
        this.mHeader = header;
	}

	public void setAuthorizationValue(String authorizationValue) {
	    super.setAuthorizationValue(authorizationValue);
        this.authorizationValue = authorizationValue;
    }

    public void setUrl(String url) {
        super.setUrl(url);
        this.mUrl = url;
    }

	public void setIsUsePairKey(boolean isUsePairKey) {
		this.isUsePairKey = isUsePairKey;
	}

	public void setCalDevice(Calendar calDevice) {
		super.setCalDevice(calDevice);
		mCalDevice = calDevice;
	}

	public Calendar getCalDevice() {
		return mCalDevice;
	}

	public void setServiceName(Global.SERVICE_NAME serviceName) {
		mServiceName = serviceName;
	}

	public void setRequest(
			String request) {
		super.setRequest(request);
		this.mRequest = request;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getRequest() {
		return mRequest;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		// The HTTP status from BaseTask; responseCode below is the separate code carried inside
		// the JSON body.
		int result = super.getResponseCode();

		if(result == 200 || result == 201 || result == 204 ){
			int responseCode;

			try {
				// A null body throws NullPointerException and a body without response.code throws
				// JSONException; both set 300, which counts as failure unless the empty-body rule
				// below applies.
				responseCode = response.getJSONObject("response").getInt("code");
				//to check whether request come from server, use pair_key value as an indicator.
				if(isUsePairKey) {
					try {
						// The hash of the device calendar, server_timestamp and service name must
						// equal the body's pair_key; a mismatch sets 344.
						String dev_pair_key = Util.getHashPairKey(mCalDevice, response.getString("server_timestamp"), mServiceName);

						if (!dev_pair_key.equals(response.getString("pair_key"))) {
							responseCode = 344;
						}
					} catch (Exception e) {
						// Any exception during the check, for example a body with no
						// server_timestamp, sets 345, which is then treated as success.
						e.printStackTrace();
						//use responseCode 345 to indicate calculation failed
						responseCode = 345;
					}
				}
			} catch (JSONException | NullPointerException e) {
				//fake response code when response is null or malformed
				responseCode = 300;
			}
			
			// Empty-body rule: 204 always succeeds, and so do 200 or 201 with a null body, each
			// passing an empty JSON object and overriding any code set above. For example, a 200
			// with a null body got 300 above but still succeeds here.
			if((result == 201 && response == null) || result == 204 || (result == 200 && response == null)) {
				try {
					response = new JSONObject("{}"); //generate empty json
					if (mListener != null) {
						mListener.onRequestSuccess(getTag(), response);
					}
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Body code 200 or 345 succeeds and 344 is a key-pair error. Anything else fails with
			// the body, for example 300 or a 201 whose body code is 201.
			if( responseCode == 200 || responseCode == 345) {
				if (mListener != null) {
					mListener.onRequestSuccess(getTag(), response);
				}
			}
			else if(responseCode == 344)
			{
				if (mListener != null) {
					mListener.onKeyPairError();
				}
			}
			else {
				if (mListener != null) {
					mListener.onRequestFailed(getTag(), response);
				}
			}

			return;
		}
		else if( result == 400 || result == 401 || result == 409 || result == 403) {
			// These client-error statuses fail with the body as received, and its code is not
			// read.
			if (mListener != null) {
				mListener.onRequestFailed(getTag(), response);
			}

			return;
		}
		// Any other status, such as 500, goes to the connection-failure callback with that status.
		if (mListener != null) {
			mListener.onConnectionFailedWithErrorCode(getTag(), super.getResponseCode());
		}
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	// Start the request
	public void executeRequest() {
		// Call setRequestMethod before this, because the stored method reaches BaseTask only here,
		// just before execute.
		super.setRequestMethod(requestMethod);
		this.execute();
	}

	// Execute the request
	@Override
	protected JSONObject doInBackground(Void... params) {

		// Execute
		return super.requestToService();
	}
	
	/**
	 * onPreExecute fires before the request; afterwards onPostExecute calls at most one of the
	 * other four methods, and none if no listener was set.
	 */
	public interface TaskListener {
		void onPreExecute();
		void onConnectionFailedWithErrorCode(Object requestTag, int responseCode);
		public void onRequestSuccess(Object requestTag, JSONObject response);
		public void onRequestFailed(Object requestTag, JSONObject response);
		void onKeyPairError();
	 }
	
	public void setTaskListener(TaskListener listener)
	{
		mListener = listener;
	}
}
