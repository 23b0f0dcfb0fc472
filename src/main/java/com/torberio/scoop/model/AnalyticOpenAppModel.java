/*
 * Mutable holder for one app-open analytics record; each field has a plain getter and setter that
 * store or return the value unchanged. String fields start null and clientId and userId start 0,
 * so an unfilled field cannot be told apart from a real zero id.
 */
package com.torberio.scoop.model;

public class AnalyticOpenAppModel {
	private int clientId;
	private String clientVersion;
	/**
	 * Date and time kept as text; no format is checked.
	 */
	private String dateTime;
	private String deviceId;
	private String deviceModel;
	private String ipAddress;
	private String osVersion;
	private String sessionName;
	private int userId;

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
