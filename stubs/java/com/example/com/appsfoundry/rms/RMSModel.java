// Stand-in for the RMS device registry SDK's RMSModel: the one set of device details that
// RMSRequestManager would register.
package com.example.com.appsfoundry.rms;

import android.content.Context;

import java.util.ArrayList;

public class RMSModel {

	private static RMSModel instance;

	private ArrayList<String> aliases;
	private boolean autoRegister;
	private String platform;
	private String city;
	private String timezone;
	private double latitude;
	private double longitude;
	private String deviceId;
	private String pushToken;

	public static synchronized RMSModel getRMSModel(Context context) {
		if (instance == null)
			instance = new RMSModel();
		return instance;
	}

	public void setAliases(ArrayList<String> aliases) {
		this.aliases = aliases;
	}

	public void setAutoRegister(boolean autoRegister) {
		this.autoRegister = autoRegister;
	}

	public void setPlatfrom(String platform) {
		this.platform = platform;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDeviceID(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
}
