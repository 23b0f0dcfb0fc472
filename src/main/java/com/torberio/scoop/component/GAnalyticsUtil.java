/*
 * Static helpers that report events and non-fatal errors to a Google Analytics Tracker, but only
 * when the boolean resource SCOOP_FEATURE_ENABLE_GOOGLE_ANALYTICS is true. Each event method
 * matches the event title to a pair of parameter keys from the constants below. It reads the
 * action and label values for those keys from the caller's map, then sends an app-view hit
 * followed by an event hit. Each method returns true whenever the flag is on, even if sending
 * threw, and false only when the flag is off.
 */
package com.torberio.scoop.component;

import android.content.Context;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Logging;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GAnalyticsUtil {
	
	public static final String EDITION_ID 	= "edition_id";
	public static final String EDITION_NAME = "edition_name";
	public static final String CATEGORY_ID 	= "category_id";
	public static final String CATEGORY_NAME= "category_name";
	public static final String LANGUAGE_ID 	= "language_id";
	public static final String LANGUAGE_NAME= "language_name";
	public static final String COUNTRY_CODE = "country_code";
	public static final String COUNTRY_NAME = "country_name";
	public static final String FEATURE_NAME = "feature_name";
	public static final String FEATURE_ID 	= "feature_id";
	public static final String ITEM_TYPE = "item_type";
	public static final String ITEM_NAME = "item_name";
	public static final String CONTENT_TYPE = "content_type";
	public static final String ACTION_ID = "action_id";
	public static final String LABEL_KEY = "label_key";
	
	public static final String EDITION_CODE = "edition_code";
	public static final String PRICE = "price";
	public static final String CURRENCY = "currency_name";
	public static final String PAYMENT_NAME = "payment_name";
	
	public static final String BUTTON_ID 	= "button_selected";
	public static final String BUTTON_NAME 	= "button_name";
	public static final String PACKAGE_ID 	= "package_id";
	public static final String PACKAGE_NAME = "package_name";
	public static final String PAYMENT_ID 	= "payment_id";
	public static final String FILTER_ID	= "filter_id";
	public static final String FILTER_NAME	= "filter_name";
	public static final String PUBLISHER_ID	= "publisher_id";
	public static final String PUBLISHER_NAME= "publisher_name";
	public static final String DETAIL_ID = "detail id";
	public static final String DETAIL_TYPE = "detail type";
	public static final String BANNER_ACTION = "banner_action";
	public static final String BANNER_LABEL = "banner_label";
	public static final String SEARCH_STRING = "search_string";
	public static final String ANALYTIC_PRELOAD_TRACKER_DEVICE_BRAND 	= "brand";
	public static final String ANALYTIC_PRELOAD_TRACKER_DEVICE_MODEL 	= "model";
	public static final String ANALYTIC_MAGAZINE_NAME 	= "magazine_name";
	public static final String ANALYTIC_UTM_SOURCE 	= "utm_source";
	
	/**
	 * The title picks which two map keys become the event's action and label. For example,
	 * "Magazine Opened" with {edition_id:"42", edition_name:"Weekly"} sends category "Magazine
	 * Opened", action "42", label "Weekly" and value 0. A title matching no branch leaves both
	 * keys empty, so action and label come from the map's entry under the empty key, normally
	 * absent.
	 */
	public static boolean logEventWithGANew(Context context, String eventTitle, HashMap<String, String>logParams, Tracker tracker){
		boolean setLogged = false;
		// The flag is read before the try block, so a null context throws to the caller instead of
		// being caught.
		if(context.getResources().getBoolean(R.bool.SCOOP_FEATURE_ENABLE_GOOGLE_ANALYTICS)){
			String eName = "";
			String label = "";
			if("Magazine Deleted".equals(eventTitle)){
				eName = EDITION_ID;
				label = EDITION_NAME;
			}else if("Language Selected".equals(eventTitle)){
				eName = LANGUAGE_ID;
				label = LANGUAGE_NAME;
			}else if("Category ".equals(eventTitle)){
				eName = CATEGORY_ID;
				label = CATEGORY_NAME;
			}else if("Country Selected".equals(eventTitle)){
				eName = COUNTRY_CODE;
				label = COUNTRY_NAME;
			}else if("Magazine Opened".equals(eventTitle)){
				eName = EDITION_ID;
				label = EDITION_NAME;
			}else if("Download Success".equals(eventTitle)){
				eName = EDITION_ID;
				label = EDITION_NAME;
			}else if("Download Failed".equals(eventTitle)){
				eName = EDITION_ID;
				label = EDITION_NAME;
			}else if("Payment Success".equals(eventTitle)){
				eName = EDITION_CODE;
				label = EDITION_NAME;
			}else if("Payment Failed".equals(eventTitle)){
				eName = EDITION_CODE;
				label = EDITION_NAME;
			}else if("Selected Product".equals(eventTitle)){
				eName = ITEM_TYPE;
				label = ITEM_NAME;
			}else if("Product Selection".equals(eventTitle)){
				eName = EDITION_ID;
				label = EDITION_NAME;
			}else if("Product Navigation Bar Selection".equals(eventTitle)){
				eName = BUTTON_ID;
				label = BUTTON_NAME;
			}else if("Package Selection".equals(eventTitle)){
				eName = PACKAGE_ID;
				label = PACKAGE_NAME;
			}else if("Payment Selection".equals(eventTitle)){
				eName = PAYMENT_ID;
				label = PAYMENT_NAME;
			}else if("Sorting Button".equals(eventTitle)){
				eName = FILTER_ID;
				label = FILTER_NAME;
			}else if("Publisher".equals(eventTitle)){
				eName = PUBLISHER_ID;
				label = PUBLISHER_NAME;
			}else if("Product Detail Page".equals(eventTitle)){
				eName = DETAIL_ID;
				label = DETAIL_TYPE;
			}else if("Banner".equals(eventTitle)){
				eName = BANNER_ACTION;
				label = BANNER_LABEL;
			}else if("Search".equals(eventTitle)){
				eName = ACTION_ID;
				label = LABEL_KEY;
			}else if("Preload Activations - Lenovo Partnership JUN 2014".equals(eventTitle) || "Bolt! May 2014".equals(eventTitle)){
				eName = ANALYTIC_PRELOAD_TRACKER_DEVICE_BRAND;
				label = ANALYTIC_PRELOAD_TRACKER_DEVICE_MODEL;
			}else if("utm_campaign".equals(eventTitle)){
				// campaign events are reported under the campaign name taken from the parameters
				eventTitle = logParams.get(eventTitle);
				// After the category is swapped for the campaign name, the action comes from
				// utm_source and the label from magazine_name.
				eName = ANALYTIC_UTM_SOURCE;
				label = ANALYTIC_MAGAZINE_NAME;
			}
			
			// An exception from either send, including a null tracker, is only printed, and the
			// method still reports the event as logged.
			try {
				// The app-view hit goes out before every event, so each event is paired with a
				// screen hit.
				tracker.send(new HitBuilders.AppViewBuilder().build());
				tracker.send(new HitBuilders.EventBuilder()	
					.setCategory(eventTitle)
					.setAction(logParams.get(eName))
					.setLabel(logParams.get(label))
					.setValue(0)
					.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			setLogged = true;
		}
		
		return setLogged;
	}

	/**
	 * Works like logEventWithGANew but knows only three titles and sets no event value. For
	 * "Featured Selected" the action is the feature_name value and the label the feature_id value.
	 */
	public static boolean logEventManualWithGANew(Context context, String eventTitle, HashMap<String, String>logParams, Tracker tracker){
		boolean setLogged = false;
		if(context.getResources().getBoolean(R.bool.SCOOP_FEATURE_ENABLE_GOOGLE_ANALYTICS)){
			String eName = "";
			String label = "";
			
			if("Download Success".equals(eventTitle)){
				eName = EDITION_ID;
				label = EDITION_NAME;
			}else if("Download Failed".equals(eventTitle)){
				eName = EDITION_ID;
				label = EDITION_NAME;
			}else if("Featured Selected".equals(eventTitle)){
				eName = FEATURE_NAME;
				label = FEATURE_ID;
			}
			try {
				tracker.send(new HitBuilders.AppViewBuilder().build());
				tracker.send(new HitBuilders.EventBuilder()	
					.setCategory(eventTitle)
					.setAction(logParams.get(eName))
					.setLabel(logParams.get(label))
					.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			setLogged = true;
		}
		
		return setLogged;
	}

	/**
	 * Sends customMessage as the description of a non-fatal exception hit. Failures at any step
	 * are printed, and true is still returned while the flag is on.
	 */
	public static boolean logEventErrorNew(Context appContext, String customMessage, Tracker tracker){
		boolean setLogged = false;
		
		if(appContext.getResources().getBoolean(R.bool.SCOOP_FEATURE_ENABLE_GOOGLE_ANALYTICS)){
			try {
				// Obtains the GoogleAnalytics singleton for the context before the hit is sent;
				// the returned instance is not kept.
				GoogleAnalytics.getInstance(appContext);
				try {
					tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(customMessage)
						.setFatal(false)
						.build());
					// Reached only when send returns without throwing, so this log line marks a
					// completed send.
					Logging.setLog(Logging.LOGTYPE.error, "", "GA Log Event Error Success", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			setLogged = true;
		}
		
		return setLogged;
	}
	
}
