// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (old static API): accepts events and sends nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
	}

	public static void setCurrencyCode(String currencyCode) {
	}
}
