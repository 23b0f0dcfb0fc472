// Stand-in for Google Analytics v4 Tracker: accepts hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void send(Map<String, String> hit) {
	}

	public void setScreenName(String screenName) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}
}
