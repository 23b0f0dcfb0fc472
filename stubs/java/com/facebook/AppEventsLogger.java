// Stand-in for the Facebook Android SDK's com.facebook.AppEventsLogger: accepts app events and sends nothing.
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * The SDK logs an app activation event here; this stub records none.
	 */
	public static void activateApp(Context context, String applicationId) {
	}

	public static void deactivateApp(Context context, String applicationId) {
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
	}

	public void logEvent(String eventName) {
	}

	public void logEvent(String eventName, Bundle parameters) {
	}
}
