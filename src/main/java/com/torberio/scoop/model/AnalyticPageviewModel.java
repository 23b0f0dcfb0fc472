/*
 * Mutable holder for one page view analytics record; each field has a plain getter and setter with
 * no validation. String fields start null, and duration, itemId and userId start at 0 until a
 * caller sets them.
 */
package com.torberio.scoop.model;

public class AnalyticPageviewModel {
	private String clientVersion;
	private String dateTime;
	private String deviceId;
	private String deviceModel;
	/**
	 * Any double is stored as given; no unit or range is enforced here.
	 */
	private double duration;
	private String ipAddress;
	private int itemId;
	private String location;
	/**
	 * Free text; no set of allowed values is checked.
	 */
	private String onlineStatus;
	private String osVersion;
	/**
	 * Kept as text rather than a number, so it is stored exactly as passed in.
	 */
	private String pageNumber;
	/**
	 * Free text, stored unchanged.
	 */
	private String pageOrientation;
	private String sessionName;
	private int userId;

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

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getPageOrientation() {
		return pageOrientation;
	}

	public void setPageOrientation(String pageOrientation) {
		this.pageOrientation = pageOrientation;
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
