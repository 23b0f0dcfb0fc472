// Stand-in for the Flurry Analytics SDK's com.flurry.android.FlurryAgent (used only by the app's
// FlurryUtil): accepts sessions and events and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}
}
