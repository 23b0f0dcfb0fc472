/*
 * Static pass-throughs to FlurryAgent. The context and screen name passed in are not forwarded,
 * except that the session calls hand the context to Flurry. An event logged with timed set to true
 * stays open until endEventWithFlurry is called with the same event id.
 */
package com.torberio.scoop.component;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/** The app's calls into Flurry Analytics: sessions per screen, events and errors. */
public class FlurryUtil {

	/**
	 * The key every session is opened with in onStartSession.
	 */
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static void startSessionWithFlurry(Context context, String screenName) {
		FlurryAgent.onStartSession(context, FLURRY_API_KEY);
	}

	public static void endSessionWithFlurry(Context context, String screenName) {
		FlurryAgent.onEndSession(context);
	}

	public static void logEventWithFlurry(Context context, String eventId, HashMap<String, String> params, boolean timed) {
		FlurryAgent.logEvent(eventId, params, timed);
	}

	/**
	 * Makes exactly the same agent call as logEventWithFlurry, so both log events the same way.
	 */
	public static void logEventManualWithFlurry(Context context, String eventId, HashMap<String, String> params, boolean timed) {
		FlurryAgent.logEvent(eventId, params, timed);
	}

	public static void logEventError(Context context, String errorId, String message, String errorClass) {
		FlurryAgent.onError(errorId, message, errorClass);
	}

	public static void endEventWithFlurry(Context context, String eventId) {
		FlurryAgent.endTimedEvent(eventId);
	}
}
