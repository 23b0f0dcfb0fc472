package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x class com.facebook.Settings. Nothing is reported to Facebook,
 * so the app version is not used.
 */
public final class Settings {

	public static void setAppVersion(String version) {
	}
}
