/*
 * Gathers device and app details into JSON objects sent with service requests. Location comes from
 * the AppDelegate application object, so the context's application must be an AppDelegate.
 * Latitude and longitude fall back to 0 when no location is held. getRequestInfo and
 * getRequestInfoBanner write the same keys and differ only in app_name and app_id.
 * getRegisterDeviceRequest sends a smaller set and adds the two identifiers only when they are
 * non-null.
 */
package com.torberio.scoop.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.Util;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInfo {

    /**************************************************************************
	 * DEVICE INFORMATION HERE *
	 ***************************************************************************/

	public static double getLatitude(Context context) {
		// Throws ClassCastException if the application object is not an AppDelegate.
		AppDelegate application = ((AppDelegate) context.getApplicationContext());
		// With no location, 0 is returned; callers can only tell that apart from a real 0 through
		// canGetLocation.
		if (application.getLocation() == null)
			return 0;
		return application.getLocation().getLatitude();
	}

	public static double getLongitude(Context context) {
		AppDelegate application = ((AppDelegate) context.getApplicationContext());
		if (application.getLocation() == null)
			return 0;
		return application.getLocation().getLongitude();
	}

	/**
	 * true only while the application object holds a location.
	 */
	public static boolean canGetLocation(Context context) {
		AppDelegate application = ((AppDelegate) context.getApplicationContext());
		if (application.getLocation() == null)
			return false;
		return true;
	}

	// Get IMEI Number of Device
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// On Android this call needs the phone-state permission and may return null, for example
		// on devices without telephony.
		String imeiNumber = telephonyManager.getDeviceId();
		return imeiNumber;
	}

	// Get Android ID of Device
	public static String getDeviceId(Context context) {
		// ANDROID_ID is read from the system's secure settings.
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return deviceId;
	}

	// Get version of application
	public static String getVersionName(Context context) {
		// The empty string is returned when the package lookup fails, since the catch leaves it
		// unchanged.
		String appVersion = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appVersion;
	}

	public static JSONObject getRequestInfo(Context context)
			throws JSONException {
		JSONObject jsInfo = new JSONObject();
		jsInfo.put("app_version", getVersionName(context));
		jsInfo.put("device_id", getDeviceId(context));
		// Android's JSONObject.put removes the key when the value is null, so a null IMEI leaves
		// device_imei out.
		jsInfo.put("device_imei", getIMEI(context));
		jsInfo.put("device_model", Build.MODEL);
		jsInfo.put("latitude", getLatitude(context));
		jsInfo.put("longitude", getLongitude(context));
		jsInfo.put("os_version", Build.VERSION.RELEASE);
		// A Locale object is stored; when the JSON is serialized it appears as its toString text,
		// such as "en_US".
		jsInfo.put("device_language", Locale.getDefault());
		// app_name comes from a string resource here, while the banner request uses a fixed
		// string.
		jsInfo.put("app_name", context.getResources().getString(R.string.SCOOP_APPLICATION_NAME_SERVICE));
		jsInfo.put("mnc", Util.getMNC(context));
		jsInfo.put("mcc", Util.getMCC(context));
		// app_build comes from a resource, separate from app_version, which is read from the
		// package manager.
		jsInfo.put("app_build", context.getString(R.string.scoop_version_name));
        jsInfo.put("app_id", getApp_id(context));
		return jsInfo;
	}

	/**
	 * Builds the same keys as getRequestInfo, but app_id comes from the BANNER_APPLICATION_ID
	 * resource instead of getApp_id.
	 */
	public static JSONObject getRequestInfoBanner(Context context)
			throws JSONException {
		JSONObject jsInfo = new JSONObject();
		jsInfo.put("app_version", getVersionName(context));
		jsInfo.put("device_id", getDeviceId(context));
		jsInfo.put("device_imei", getIMEI(context));
		jsInfo.put("device_model", Build.MODEL);
		jsInfo.put("latitude", getLatitude(context));
		jsInfo.put("longitude", getLongitude(context));
		jsInfo.put("os_version", Build.VERSION.RELEASE);
		jsInfo.put("device_language", Locale.getDefault());
		jsInfo.put("app_name", "scoop_ios");
		jsInfo.put("mnc", Util.getMNC(context));
		jsInfo.put("mcc", Util.getMCC(context));
		jsInfo.put("app_build", context.getString(R.string.scoop_version_name));
		jsInfo.put("app_id", context.getResources().getInteger(R.integer.BANNER_APPLICATION_ID));
		return jsInfo;
	}

	public static JSONObject getRegisterDeviceRequest(Context context)
			throws JSONException {
		JSONObject jsDeviceRequest = new JSONObject();
		// Both identifiers are read first so that a null one can be left out of the request.
		String imei = getIMEI(context);
		String deviceId = getDeviceId(context);

		if (imei != null)
			jsDeviceRequest.put("device_imei", getIMEI(context));
		if (deviceId != null)
			jsDeviceRequest.put("device_mid", deviceId);
		jsDeviceRequest.put("device_model", Build.MODEL);
		return jsDeviceRequest;
	}

    /**
     * Reads the app's numeric id from the SCOOP_APPLICATION_ID integer resource.
     */
    public static int getApp_id(Context context) {
        return context.getResources().getInteger(R.integer.SCOOP_APPLICATION_ID);
    }

}
