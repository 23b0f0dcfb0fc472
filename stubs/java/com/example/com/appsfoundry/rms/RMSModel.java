// Stand-in for the RMS device registry SDK's RMSModel: the set of device details that
// RMSRequestManager would register. There is no registry to send them to, so none is kept.
package com.example.com.appsfoundry.rms;

import android.content.Context;

import java.util.ArrayList;

public class RMSModel {

	private static RMSModel instance;

	public static synchronized RMSModel getRMSModel(Context context) {
		if (instance == null)
			instance = new RMSModel();
		return instance;
	}

	public void setAliases(ArrayList<String> aliases) {
	}

	public void setAutoRegister(boolean autoRegister) {
	}

	public void setPlatfrom(String platform) {
	}

	public void setCity(String city) {
	}

	public void setTimezone(String timezone) {
	}

	public void setLatitude(double latitude) {
	}

	public void setLongitude(double longitude) {
	}

	public void setDeviceID(String deviceId) {
	}

	public void setPushToken(String pushToken) {
	}
}
