package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar (push
 * registration). There is no push service here: the device passes the checks, a registration is
 * asked for but never arrives, so the registration id stays "".
 */
public final class GCMRegistrar {

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
	}
}
