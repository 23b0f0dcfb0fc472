package com.torberio.scoop.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.util.SHA256;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static void log(String msg) {
		Logging.setLog(Logging.LOGTYPE.info, "", msg, null);
	}

	public static void log(String tag, String msg) {
		Logging.setLog(Logging.LOGTYPE.info, tag, msg, null);
	}

	public static void customLog(Exception e, String msg, boolean isError) {
		Logging.setLog(isError ? Logging.LOGTYPE.error : Logging.LOGTYPE.info, "", msg, e);
	}

	/** The hex digest of text followed by salt; algo is a digest name such as "SHA1". */
	public static String HashString(String algo, String text, String salt) {
		try {
			MessageDigest md = MessageDigest.getInstance(algo);
			return SHA256.bytesToHexString(md.digest((text + salt).getBytes("UTF-8")));
		} catch (Exception e) {
			customLog(e, "HashString", true);
			return "";
		}
	}

	public static String sha256(String text) {
		return SHA256.TestEncryptText(text);
	}

	public static String hashPairKey(String pairKey) {
		return pairKey == null ? "" : sha256(pairKey);
	}

	/** Mobile country code of the network, "" without one. */
	public static String getMCC(Context context) {
		String operator = getNetworkOperator(context);
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	/** Mobile network code of the network, "" without one. */
	public static String getMNC(Context context) {
		String operator = getNetworkOperator(context);
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	private static String getNetworkOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	/** Rewrites a date from one pattern to another; the value stays as it is when it does not parse. */
	public static String formatDateStringToString(String value, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
		} catch (Exception e) {
			return value;
		}
	}

	/** The pair_key of a request: the device time (UTC) and the service, salted and hashed. */
	public static String getHashPairKey(Calendar calDevice, Global.SERVICE_NAME serviceName) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sha256(format.format(calDevice.getTime()) + serviceName.name() + "PAIR_KEY_SALT_PLACEHOLDER");
	}

	/** The pair_key a reply must carry: the request's pair_key with the server's timestamp. */
	public static String getHashPairKey(Calendar calDevice, String serverTimestamp, Global.SERVICE_NAME serviceName) {
		return sha256(getHashPairKey(calDevice, serviceName) + serverTimestamp + "PAIR_KEY_SALT_PLACEHOLDER");
	}

	/** The signature of a payment request for an order. */
	public static String getSignature(int orderId) {
		return sha256(orderId + "SIGNATURE_SALT_PLACEHOLDER");
	}

	public static String getDeviceId(Context context) {
		return RequestInfo.getDeviceId(context);
	}

	/** The preload partner of this install, 0 when it was not preloaded. */
	public static int getPartnerId(Context context) {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		return pref.getBoolean("pref.preload", false) ? pref.getInt("pref.partner.id", 0) : 0;
	}

	/** The text shown for an HTTP status or a connection error code (600: no connection). */
	public static String generateMessageFromHttpResponseCode(Context context, int httpCode) {
		if (httpCode == 600)
			return context.getString(R.string.no_internet_connection);
		if (httpCode >= 400 && httpCode < 500)
			return context.getString(R.string.request_error_detail);
		return context.getString(R.string.connection_error);
	}

	public static boolean isValidEmail(String email) {
		return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String Base64Encode(String text) {
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * The state of an item's store button: 1 premium, 2 download an owned item, 3 download with the
	 * premium subscription, 4 downloading, 5 downloaded, 6 purchase, 7 free, 8 not available, 9 promo.
	 */
	public static int validateBtnState(boolean isFree, boolean isAvailable, boolean isPromo, boolean isBuffet, boolean isLatest,
			String productId, int itemTypeId, boolean isOwnBuffet, boolean isUserItem, String offerIds) {
		String status = getDownloadStatusOfEdition(com.torberio.scoop.application.AppDelegate.getContext(), productId);
		if (status != null)
			return status.equals(String.valueOf(Global.DOWNLOAD_STATUS.Complete.ordinal())) ? 5 : 4;
		if (!isAvailable)
			return 8;
		if (isUserItem)
			return 2;
		if (isBuffet && isOwnBuffet)
			return 3;
		if (isFree)
			return 7;
		if (isPromo)
			return 9;
		return isBuffet ? 1 : 6;
	}

	private static String getDownloadStatusOfEdition(Context context, String editionId) {
		DatabaseHelper helper = new DatabaseHelper(context);
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT download_status FROM downloads WHERE edition_id = ?", new String[] { editionId });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
			helper.close();
		}
	}

	/** The local download state of an edition (by its code): download_status and download_percentage, 0 when none. */
	public static JSONObject getDownloadStatus(Context context, String editionCode) throws JSONException {
		JSONObject status = new JSONObject();
		status.put("download_status", 0);
		status.put("download_percentage", 0);
		DatabaseHelper helper = new DatabaseHelper(context);
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT download_status, downloaded_byte, content_length FROM downloads WHERE edition_code = ?", new String[] { editionCode });
		try {
			if (cursor.moveToFirst()) {
				status.put("download_status", cursor.getInt(0));
				long length = cursor.getLong(2);
				status.put("download_percentage", length > 0 ? (int) (cursor.getLong(1) * 100 / length) : 0);
			}
		} finally {
			cursor.close();
			helper.close();
		}
		return status;
	}

	public static float convertDpToPixels(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int getDisplayMetric(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	/** The device's country code, the key of its download address prefix. */
	public static String getCountryCodeDownloadURL(Context context) {
		return DeviceInfo.getCountryCode(context);
	}

	/** The reference number of a T-Cash confirmation SMS ("... Ref: 123 ..."), "" without one. */
	public static String getTCashRefNo(String smsBody) {
		return findFirst("(?i)\\bref(?:\\.|erence)?(?:\\s*no\\.?)?\\s*:?\\s*([A-Za-z0-9-]+)", smsBody);
	}

	/** The transaction number of a T-Pulsa confirmation SMS ("... Trx: 123 ..."), "" without one. */
	public static String getTPulsaRefNo(String smsBody) {
		return findFirst("(?i)\\btrx(?:\\s*id)?\\s*:?\\s*([A-Za-z0-9-]+)", smsBody);
	}

	private static String findFirst(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text == null ? "" : text);
		return matcher.find() ? matcher.group(1) : "";
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isKeyboardShow(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isAcceptingText();
	}

	public static void toggleKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/** Keeps the Facebook access token of the session the user signed in with. */
	public static void saveFacebookSession(Activity activity, String fbAccessToken) {
		SharedPreferences prefs = activity.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		prefs.edit().putString("Prefs.Facebook.AccessToken", fbAccessToken).commit();
	}
}
