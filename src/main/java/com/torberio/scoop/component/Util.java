package com.torberio.scoop.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.util.SHA256;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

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
}
