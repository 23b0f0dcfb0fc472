/*
 * Holds the app's build flags, backend addresses, preference keys and enums as static members that
 * other classes read directly. Every address is a chain of string joins rooted in BASE_URL, which
 * reads the scoop.server system property once, when the class is initialised, so that one property
 * redirects the whole backend. The boolean and int flags are compile-time constants that javac
 * copies into callers, while the addresses and DEFAULT_DOWNLOAD_PATH are computed at class load.
 * Several enums carry meaning through their ordinals, which are stored locally or match server
 * values, so their order is part of the data format.
 */
package com.torberio.scoop.config;

public class Global {

	/**
	 * As a compile-time constant, this value is inlined into the classes that use it, so a change
	 * takes effect only once those classes are rebuilt; the same holds for every boolean and int
	 * flag here.
	 */
	public static final boolean DEBUG_MODE = false;
	/** A development build: server picker, the gateways' test pages, the T-Cash test number. */
	public static final boolean IN_DEVELOPMENT = false;

	// payment gateways offered besides the always allowed ones
	public static final boolean FEATURE_ENABLE_VERITRANS_PAYMENT = true;
	public static final boolean FEATURE_ENABLE_IAB_PAYMENT = true;
	public static final boolean FEATURE_ENABLE_MANDIRI_CLIKPAY_PAYMENT = true;
	public static final boolean FEATURE_ENABLE_MANDIRI_ECASH_PAYMENT = true;

	/** White-label store: a brand id above 0 or a vendor id other than "-1" narrows item lists. */
	public static final int SCOOP_WL_BRAND_ID = 0;
	/**
	 * This is a string, so the "-1" check needs equals, while the brand id above is compared as a
	 * number.
	 */
	public static final String SCOOP_WL_VENDOR_ID = "-1";

	/** The AES-256 key of the stored server and local times. */
	public static final String KEY_PASSWORD = "KEY_PASSWORD_PLACEHOLDER";

	/** Every address of the backend is built on this one; the system property scoop.server overrides it. */
	public static final String BASE_URL = System.getProperty("scoop.server", "http://localhost:8765/");

	public static final String MEDIA_BASE_URL = BASE_URL + "media/";
	public static final String DEFAULT_BANNER_URL = MEDIA_BASE_URL + "banners/default.png";

	// accounts
	public static final String AUTH_URL_CAS = BASE_URL + "auth/token";
	public static final String LOGIN_FB_CAS = BASE_URL + "auth/facebook";
	public static final String DEAUTHORIZE_AUTH_TOKEN_CAS = BASE_URL + "auth/deauthorize";
	public static final String DEAUTHORIZE_FB_LOGIN_CAS = BASE_URL + "auth/facebook/deauthorize";
	public static final String USER_CAS = BASE_URL + "users";
	/**
	 * The braced {user_id} is text that the caller must replace before the request is sent.
	 */
	public static final String UPDATE_USER_CAS = USER_CAS + "/{user_id}";
	public static final String CHANGE_PASSWORD_CAS = USER_CAS + "/user_id/password";
	public static final String RESEND_VERIFICATION_CAS = USER_CAS + "/user_id/verification";
	public static final String RESET_PASSWORD_CAS = USER_CAS + "/reset-password";
	public static final String REGISTER_DEVICE_CAS = BASE_URL + "devices";
	public static final String CLIENT_VERSION_CHECK_CAS = BASE_URL + "client-versions/check";
	public static final String URL_SCOOPGS = BASE_URL + "geoip";

	// store, orders and payments
	public static final String DOMAIN_COR = BASE_URL + "v1/";
	public static final String COR_RETRIEVE_ITEM_URL = DOMAIN_COR + "items";
	/**
	 * The trailing ? lets callers append query parameters directly. The search and suggestion
	 * addresses already carry q={query}, so any further parameter there must start with &.
	 */
	public static final String COR_RETRIEVE_LATEST_ITEMS_URL = COR_RETRIEVE_ITEM_URL + "/latest?";
	public static final String COR_RETRIEVE_POPULAR_ITEMS_URL = COR_RETRIEVE_ITEM_URL + "/popular?";
	public static final String COR_RETRIEVE_INDIVIDUAL_ITEM_URL = COR_RETRIEVE_ITEM_URL + "/{item_id}?";
	public static final String COR_RETRIEVE_ITEM_RECOMMENDATIONS_URL = COR_RETRIEVE_ITEM_URL + "/{item_id}/recommendations?";
	public static final String COR_SEARCH_ITEMS_URL = COR_RETRIEVE_ITEM_URL + "/search?q={query}";
	public static final String COR_SEARCH_SUGGESTION_URL = COR_RETRIEVE_ITEM_URL + "/suggestions?q={query}";
	public static final String COR_RETRIEVE_CATEGORIES_URL = DOMAIN_COR + "categories?";
	public static final String COR_RETRIEVE_COUNTRIES_URL = DOMAIN_COR + "countries";
	public static final String COR_RETRIEVE_LANGUAGES_URL = DOMAIN_COR + "languages";
	public static final String COR_RETRIEVE_OFFER = DOMAIN_COR + "offers?";
	public static final String COR_RETRIEVE_USER_OWNED_ITEMS = DOMAIN_COR + "owned-items?";
	public static final String COR_OWNED_BUFFET = DOMAIN_COR + "users/{user_id}/buffets";
	public static final String COR_BANNER = DOMAIN_COR + "banners";
	public static final String COR_INDIVIDUAL_CAMPAIGN = DOMAIN_COR + "campaigns/";
	/**
	 * COR_INDIVIDUAL_CAMPAIGN ends in a slash, so this gives
	 * .../v1/campaigns/{campaign_id}/items?.
	 */
	public static final String COR_INDIVIDUAL_CAMPAIGN_ITEMS = COR_INDIVIDUAL_CAMPAIGN + "{campaign_id}/items?";
	public static final String COR_GET_SCOOP_POINTS = DOMAIN_COR + "points/";
	public static final String COR_INFO_BONUSES = DOMAIN_COR + "bonuses/info";
	public static final String COR_CLAIM_BONUSES = DOMAIN_COR + "bonuses/claim";
	public static final String COR_ORDERS = DOMAIN_COR + "orders";
	public static final String COR_CHECKOUT_ORDERS = COR_ORDERS + "/checkout";
	public static final String COR_CONFIRM_ORDERS = COR_ORDERS + "/confirm";
	public static final String COR_PAYMENT_GATEWAYS = DOMAIN_COR + "payment-gateways";
	public static final String COR_PAYMENTS_AUTHORIZE = DOMAIN_COR + "payments/authorize";
	public static final String COR_PAYMENTS_CAPTURE = DOMAIN_COR + "payments/capture";
	public static final String COR_PAYMENTS_CHARGE = DOMAIN_COR + "payments/charge";
	public static final String COR_PAYMENTS_VALIDATE = DOMAIN_COR + "payments/validate";
	public static final String COR_PAYMENTS_PENDING = DOMAIN_COR + "payments/pending";
	public static final String COR_PAYMENTS_TOKENS = DOMAIN_COR + "payments/tokens";
	/**
	 * This is built on BASE_URL rather than DOMAIN_COR, so it has no v1/ segment; the same is true
	 * of the gateway, T-Cash checkout and SMS log addresses below.
	 */
	public static final String COR_CONFIRMATION_RETURN_URL = BASE_URL + "payments/return/{order_id}";
	public static final String COR_CONFIRMATION_CANCEL_URL = BASE_URL + "payments/cancel";
	/**
	 * {trax_id} is left for the caller to replace with a transaction number.
	 */
	public static final String COR_T_CASH_TRAX = DOMAIN_COR + "tcash/transactions/{trax_id}";
	public static final String COR_REQUEST_DOWNLOADS = DOMAIN_COR + "downloads";
	public static final String COR_ANALYTIC_SCOOP = DOMAIN_COR + "analytics";
	public static final String COR_LOG_EMAIL_SCOOP_CAFE = DOMAIN_COR + "logs/cafe-email";
	public static final String COR_PARENTAL_CONTROL_SEND_EMAIL = DOMAIN_COR + "parental-control/email";
	public static final String GATEWAY_URL = BASE_URL + "payments/gateway";
	public static final String TCASH_CHECKOUT = BASE_URL + "tcash/checkout";
	public static final String SAVE_SEND_SMS_TO_LOG = BASE_URL + "logs/sms";

	// the older request-envelope services
	public static final String PUSH_REGIS = BASE_URL + "push/register";
	public static final String PUSH_UNREGIS = BASE_URL + "push/unregister";
	public static final String PROCESS_COMPLETED_PUSH_DELIVERY = BASE_URL + "push/delivered";
	public static final String DOWNLOAD_PERMISSION = BASE_URL + "downloads/permission";
	public static final String RESEND_MAIL_URL = BASE_URL + "legacy/resend-verify";
	public static final String ADD_USER_LIKES_URL = BASE_URL + "legacy/likes";
	public static final String ADD_USER_INTERESTS_URL = BASE_URL + "legacy/interests";
	public static final String SHOW_USER_LIBRARY_URL = BASE_URL + "legacy/library";
	public static final String TEMPORARY_LIBRARIES_URL = BASE_URL + "legacy/temporary-library";

	/**
	 * This is evaluated when Global loads, so the first read of any constant here that is not
	 * inlined also asks the platform for the external storage directory. The trailing slash lets
	 * file names be appended directly.
	 */
	public static final String DEFAULT_DOWNLOAD_PATH = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	// store sections and screens of this build
	public static final boolean FEATURE_MAGAZINE = true;
	public static final boolean FEATURE_BOOKS = true;
	public static final boolean FEATURE_NEWSPAPER = true;
	public static final boolean FEATURE_HEADER_MAIN = true;
	public static final boolean FEATURE_SIDEMENU = true;
	public static final boolean FEATURE_CATEGORY = true;
	public static final boolean FEATURE_COUNTRY = true;
	public static final boolean FEATURE_LANGUAGE = true;
	public static final boolean FEATURE_MAIN_FEATURE_PROMO = true;
	public static final boolean FEATURE_ABOUT_US = true;
	public static final boolean FEATURE_SHARE_TITLE = true;
	public static final boolean FEATURE_CLIENT_VERSION_CHECK = true;
	public static final boolean FEATURE_ENABLE_BANNER_PREMIUM_MAGAZINE = true;
	public static final boolean FEATURE_ENABLE_STORE_FILTER_SELECTOR = true;
	public static final boolean FEATURE_ENABLE_STORE_FILTER_FREE_SELECTOR = true;
	public static final boolean FEATURE_ENABLE_STORE_FILTER_LATEST_SELECTOR = true;
	public static final boolean FEATURE_ENABLE_STORE_FILTER_POPULAR_SELECTOR = true;
	public static final boolean FEATURE_ENABLE_CONNECT_FACEBBOK = true;
	public static final boolean FEATURE_ENABLE_PARENTAL_CONTROL = true;
	public static final boolean FEATURE_ENABLE_PREVIOUS_ISSUE = true;
	public static final boolean FEATURE_ENABLE_RECOMMENDATION = true;
	public static final boolean FEATURE_ENABLE_PURCHASE_BUFFET = true;
	public static final boolean FEATURE_ENABLE_REFERRAL_CODE = true;
	public static final boolean SCOOP_FEATURE_ENABLE_APPS_FLYER = true;
	/**
	 * Util.getPartnerId does not read these; it takes the preload state and partner id from shared
	 * preferences and answers 0 when the install is not marked as preloaded.
	 */
	public static final boolean SCOOP_PRELOAD_ENABLE = false;
	public static final int SCOOP_PRELOAD_PARTNER_ID = 0;

	public static final boolean DISABLE_GOOGLE_LICENSE = false;
	public static final byte[] GOOGLE_LICENSE_SALT = new byte[] { 46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };

	/** The server's error_code when the account has reached its device limit. */
	public static final int DEAUTHORIZE_STATUS_CODE_CAS = 302;
	/** An edition id that no item has. */
	public static final int ERROR_OPEN_ITEM = -1;

	/**
	 * This ends in a dot so that an id can be appended directly after the package-style prefix.
	 */
	public static final String SCOOP_SKU_NAME_ID = "com.torberio.scoop.";
	/**
	 * Callers replace each braced field. {order_number} and {payment_id} are joined by # with no
	 * space, so both must be filled for the text to keep that shape.
	 */
	public static final String SMS_T_CASH_FORMAT = "PAY SCOOP {amount} {pin} {order_number}#{payment_id}";

	public static final int ACCESS_GRANTED = 1;
	public static final int ACCESS_DENIED = 0;

	/**
	 * These are shared-preference keys for the parental control settings; the code that writes a
	 * setting and the code that reads it must use the same string.
	 */
	public static final String PARENTAL_CONTROL_EMAIL = "Prefs.ParentalControl.Email";
	public static final String PARENTAL_CONTROL_PASSWORD = "Prefs.ParentalControl.Password";
	public static final String PARENTAL_CONTROL_IS_ENABLE = "Prefs.ParentalControl.IsEnable";
	public static final String PARENTAL_CONTROL_ALLOWED_CONTENT = "Prefs.ParentalControl.AllowedContent";

	/** The services whose requests and replies carry a pair_key (Util.getHashPairKey). */
	public enum SERVICE_NAME {
		/**
		 * Util.getHashPairKey hashes name() into the pair_key, so renaming a constant changes
		 * every pair_key computed for that service.
		 */
		DownloadPermission,
		Login,
		ProcessCompletedPushDelivery,
		Registration,
		ResendVerify,
		ShowUserLibrary
	}

	/** The Google Analytics trackers (AppDelegate.getTracker). */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}

	/** The ordinal is stored in downloads.download_status. */
	public enum DOWNLOAD_STATUS {
		/**
		 * Only ordinals are stored, so a new state must go at the end. Inserting one earlier would
		 * move Complete from 2 and make stored rows read as a different state.
		 * Util.validateBtnState compares the stored text with String.valueOf of Complete's
		 * ordinal, which is "2".
		 */
		Sleep,
		Downloading,
		Complete,
		Extracting,
		Pause,
		Exception
	}

	public enum GRID_MODE {
		readonly,
		edit
	}

	/** The ordinal is the server's package_type. */
	public enum PACKAGES {
		/**
		 * single_edition is 0, subscription 1 and bundling 2; reordering these would stop them
		 * lining up with the package_type values.
		 */
		single_edition,
		subscription,
		bundling
	}

	public enum FEATURED_TYPE {
	}

	/** A label of a store button state, see Util.validateBtnState. */
	public static String getButtonName(int state) {
		// The array is indexed by the state number from Util.validateBtnState: 0 is loading, and 1
		// (premium) through 9 (promo) follow the order of that method's javadoc.
		String[] names = { "loading", "premium", "download owned", "download premium", "downloading", "downloaded",
				"purchase", "free", "not available", "promo" };
		// Any state outside 0 to 9 falls back to the loading label; for example, both -1 and 10
		// return "loading".
		return state >= 0 && state < names.length ? names[state] : names[0];
	}
}
