/*
 * Gathers device and user-location details as strings. Location fields come from a JSON document
 * cached in shared preferences, which every location getter reads and parses again on each call.
 * Device fields come from TelephonyManager, Settings.Secure, PackageManager and Build. Address
 * lookups go through Geocoder and return a list that the first-element helpers then read. The
 * JSON, telephony and package getters return an empty string instead of throwing.
 */
package com.torberio.scoop.element;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	Context context;
	
	public DeviceInfo(Context context) {
		this.context = context;
	}

	public static String getLocationUser(Context context) {
		// A missing preference yields "", which JSONObject rejects; each parsing getter below
		// catches that JSONException and returns "".
		SharedPreferences prefs = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		return prefs.getString("pref.scoop.json.location", "");
	}

	public static List<Address> getAddress(double latitude, double longitude, Context context) {
		Geocoder gcd = new Geocoder(context);
		List<Address> addresses = null;
		try {
			// Asks for at most one result. On IOException the trace is printed and null is
			// returned, so check the result before passing it to getZipCode or getLineAddress.
			addresses = gcd.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addresses;
	}

	public static String getZipCode(List<Address> addresses) {
		// Reads only the first address: an empty list throws IndexOutOfBoundsException and a null
		// list throws NullPointerException.
		String zipCode = addresses.get(0).getPostalCode();
		return zipCode;
	}
	
	public static String getState(Context context) {
		String country = "";
		try {
			JSONObject city = new JSONObject(getLocationUser(context));
			
			// Returns the name inside the "city" object. A missing key throws JSONException, which
			// leaves the result as "".
			country = city.getJSONObject("city").getString("name");

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return country;
	}

	public static String getCountryCode(Context context) {
		String country = "";
		try {
			JSONObject city = new JSONObject(getLocationUser(context));

			// Reads the two-letter code stored under country.code_alpha2.
			country = city.getJSONObject("country").getString("code_alpha2");

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return country;
	}
	
	
	public static String getCountryName(Context context) {
		String country = "";
		try {
			JSONObject city = new JSONObject(getLocationUser(context));

			country = city.getJSONObject("country").getString("name");

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return country;
	}

	public static String getLineAddress(List<Address> addresses) {
		String address = addresses.get(0).getAddressLine(0);
		return address;
	}

	public static String getLatitude(Context context) {
		String latitude = "";
		try {
			JSONObject json = new JSONObject(getLocationUser(context));

			// getDouble also accepts a numeric string, and String.valueOf writes the double back
			// out, so a stored 6 comes back as "6.0".
			latitude= String.valueOf(json.getJSONObject("location").getDouble("latitude"));

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return latitude;
	}

	public static String getLongitude(Context context) {
		String longitude = "";
		try {
			JSONObject json = new JSONObject(getLocationUser(context));

			longitude= String.valueOf(json.getJSONObject("location").getDouble("longitude"));

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return longitude;
	}
	
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService
				(Context.TELEPHONY_SERVICE));
		
		String imei = "";
		
		try {			
			// Any exception is swallowed and "" returned, for example a SecurityException when the
			// phone-state permission is missing. A null id from getDeviceId is passed through
			// unchanged.
			imei = telephonyManager.getDeviceId();
		} catch(Exception e) {
		}

		return imei;
	}

	public static String getDeviceId(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		return android_id;
	}

	public static String getVersionName(Context context) {
		String appVersion = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			// Looks up this app's own package; on NameNotFoundException the empty default is kept.
			info = manager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName; // the app version name
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return appVersion;
	}

	public static String getNetworkProvider(Context context) {
		TelephonyManager telman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String networkProvider = "";
		
		try {
			networkProvider = telman.getNetworkOperatorName();
		} catch(Exception e) {
			
		}

		return networkProvider;
	}

	public static String getCity(Context context) {
		String city = "";
		try {
			JSONObject json = new JSONObject(getLocationUser(context));

			city= json.getJSONObject("city").getString("name");

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return city;
	}

	public static String getIPAddress(Context context) {
		String ipAddress = "";
		try {
			JSONObject json = new JSONObject(getLocationUser(context));

			ipAddress= json.getJSONObject("traits").getString("ip_address");

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return ipAddress;
	}
	
	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  // The case-sensitive prefix check keeps the maker from appearing twice. Manufacturer
		  // "abc" with model "abc Z10" gives "Abc Z10", and with model "Z10" also gives "Abc Z10",
		  // but model "ABC Z10" gives "Abc ABC Z10".
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}

	/**
	 * Uppercases only the first character and leaves the rest as is, so "z10" becomes "Z10"; null
	 * or empty input gives "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 
}
