// Stand-in for the RMS device registry SDK's RMSRequestManager: there is no registry to reach, so
// every registration is answered at once as failed with code 600 (no connection).
package com.example.com.appsfoundry.rms;

import android.content.Context;

import org.json.JSONObject;

public class RMSRequestManager {

	private static RMSRequestManager instance;

	public static synchronized RMSRequestManager getRMSManager() {
		if (instance == null)
			instance = new RMSRequestManager();
		return instance;
	}

	public void requestRegisterDevice(Context context, String callFrom, String appKey, OnRMSListener listener) {
		if (listener != null)
			listener.onRMSFailed(new JSONObject(), 600);
	}

	public interface OnRMSListener {
		void onRMSesponse(JSONObject response);

		void onRMSFailed(JSONObject response, int requestCode);
	}
}
