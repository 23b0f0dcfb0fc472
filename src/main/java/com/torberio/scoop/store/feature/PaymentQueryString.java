/*
 * Builds the URL query string for a payment request from the logged-in user's token and id, the
 * edition, optional bundle and promo flags, and device details from RequestInfo, Build and the
 * default locale. Token, IMEI, bundle code, device and version values are URL-encoded; user id,
 * edition id and edition code are appended as given.
 */
package com.torberio.scoop.store.feature;

import android.content.Context;
import android.os.Build;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * @ Payment Query String.
 */

public class PaymentQueryString {
	private Context _context;
	private JSONObject _feature;
	
	public PaymentQueryString(Context context, JSONObject feature) {
		_context = null;
		setContext(context);
		setFeature(feature);
	}
	/**
	 * On any exception the error is logged and the parameters appended so far are returned, so the
	 * result can be a partial query; a null bundlingSubscriptionCode throws and cuts it off at
	 * that point.
	 */
	public String createPaymentQueryString(int bundlePaymentFlag, int promoPaymentFlag, String editionId, String editionCode, String bundlingSubscriptionCode) {
		StringBuilder query = new StringBuilder();
		Auth auth = new Auth(getContext());
		try {
			query.append("token=" + URLEncoder.encode(auth.getToken()));
			query.append("&user_id=" + auth.getId());
			query.append("&edition_id=" + editionId);
			query.append("&edition_code=" + editionCode);
			query.append("&device_imei=" + URLEncoder.encode(RequestInfo.getIMEI(getContext())));
			// An empty code omits the bundle_subscription_code parameter.
			if (! bundlingSubscriptionCode.equals("")) {
				query.append("&bundle_subscription_code=" + URLEncoder.encode(bundlingSubscriptionCode));
			}
			// is_bundle=1 is added only when bundlePaymentFlag equals the ordinal of the bundling
			// package; for the promo flag, 2 adds &is_promo=2, while 0 or a negative value adds
			// nothing.
			if (bundlePaymentFlag == Global.PACKAGES.bundling.ordinal()) {
				query.append("&is_bundle=1");
			}
			if (promoPaymentFlag > 0) {
				query.append("&is_promo=" + promoPaymentFlag);
			}
			query.append("&device_id=" + URLEncoder.encode(RequestInfo.getDeviceId(getContext())));
			query.append("&device_model=" + URLEncoder.encode(Build.MODEL));
			query.append("&latitude=" + URLEncoder.encode(String.valueOf(RequestInfo.getLatitude(getContext()))));
			query.append("&longitude=" + URLEncoder.encode(String.valueOf(RequestInfo.getLongitude(getContext()))));
			query.append("&os_version=" + URLEncoder.encode(Build.VERSION.RELEASE));
			query.append("&app_version=" + URLEncoder.encode(RequestInfo.getVersionName(getContext())));
			query.append("&device_language=" + URLEncoder.encode(Locale.getDefault().toString()));
		} catch(Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "create payment query string.", ex);
		}
		return query.toString();
	}
	
	/* 
	 * @ Public Setter and Getter functions.
	 */

	public void setFeature(JSONObject feature) {
		this._feature = feature;
	}
	public JSONObject getFeature() {
		return _feature;
	}
	public void setContext(Context context) {
		this._context = context;
	}
	public Context getContext() {
		return _context;
	}

}
