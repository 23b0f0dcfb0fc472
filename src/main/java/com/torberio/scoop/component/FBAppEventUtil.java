/*
 * Sends analytics events to Facebook App Events, but only while the
 * SCOOP_FEATURE_ENABLE_FB_APP_EVENT_ANALYTIC boolean resource is true. startSessionWithFBAppEvent
 * must run first, because it creates the logger that logEventWithFBAppEvent uses.
 */
package com.torberio.scoop.component;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.torberio.scoop.R;
import com.facebook.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class FBAppEventUtil {

	AppEventsLogger _logger;

	// Start session with FB AppEvent
	public boolean startSessionWithFBAppEvent(Context activityContext) {
		Resources res = activityContext.getResources();
		boolean fbEventSetting = res
				.getBoolean(R.bool.SCOOP_FEATURE_ENABLE_FB_APP_EVENT_ANALYTIC);
		if (fbEventSetting) {
			_logger = AppEventsLogger.newLogger(activityContext);
			return true;
		} else {
			return false;
		}
	}

	// Log Event with FB AppEvent
	public boolean logEventWithFBAppEvent(Context activityContext,
			String eventName, HashMap<String, String> eventProperties) {
		Resources res = activityContext.getResources();
		boolean fbEventSetting = res
				.getBoolean(R.bool.SCOOP_FEATURE_ENABLE_FB_APP_EVENT_ANALYTIC);

		if (fbEventSetting) {
			String event = "";
			Bundle params = new Bundle();

			// A purchase is logged with the price parsed from text, so "4.99" becomes 4.99, and
			// currency_name must be an ISO 4217 code or Currency.getInstance throws; the purchase
			// parameters are then logged again below as fb_mobile_purchase.
			if ("Payment Success".equals(eventName)) {
				event = "fb_mobile_purchase";
				params.putString(
						"fb_num_items", "1");
				params.putString(
						"fb_content_type",
						eventProperties.get("content_type"));
				params.putString(
						"fb_content_id",
						eventProperties.get("edition_name"));
				_logger.logPurchase(
						BigDecimal.valueOf(Double
								.valueOf(eventProperties.get("price"))),
						Currency.getInstance(eventProperties
								.get("currency_name")), params);
			} else if("Typing Search".equals(eventName)){
				event = "fb_mobile_search";
				params.putString(
						"fb_search_string",
						eventProperties.get("search_string"));
			} else if ("Login".equals(eventName)) {
				// Login and Register log without parameters and return early.
				event = "Login";
				_logger.logEvent(event);
				return true;
			} else if ("Register".equals(eventName)) {
				event = "fb_mobile_complete_registration";
				_logger.logEvent(event);
				return true;
			}
			// Any other event name leaves event empty, so an event with an empty name and empty
			// params is logged.
			_logger.logEvent(event, params);
			return true;
		} else {
			return false;
		}

	}

}
