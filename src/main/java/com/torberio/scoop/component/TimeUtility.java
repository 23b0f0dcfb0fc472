package com.torberio.scoop.component;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtility {

	private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** Rewrites an ISO date ("yyyy-MM-dd'T'HH:mm:ss", a zone may follow) in another pattern. */
	public static String changeFormatDate(String isoDate, String outPattern) {
		try {
			Date date = new SimpleDateFormat(ISO_FORMAT, Locale.US).parse(isoDate);
			return new SimpleDateFormat(outPattern, Locale.US).format(date);
		} catch (Exception e) {
			return isoDate;
		}
	}

	/** Now in UTC, in the given pattern (e.g. "yyyy-MM-dd'T'HH:mm:ssZ" gives ...+0000). */
	public static String nowWithUtc(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** True when date a is after date b. */
	public static boolean compareDate(String a, String b) {
		return parse(a).after(parse(b));
	}

	/** True when dates a and b lie more than toleranceMs apart. */
	public static boolean compareDateWithTolerance(String a, String b, long toleranceMs) {
		return Math.abs(parse(a).getTime() - parse(b).getTime()) > toleranceMs;
	}

	/** Reads "yyyy-MM-dd'T'HH:mm:ssZ", or the same without a zone as UTC; throws on anything else. */
	private static Date parse(String date) {
		try {
			return new SimpleDateFormat(ISO_FORMAT + "Z", Locale.US).parse(date);
		} catch (Exception e) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				return format.parse(date);
			} catch (Exception e2) {
				throw new IllegalArgumentException("not a date: " + date);
			}
		}
	}

	/** The end date of a subscription as shown to the user, e.g. "01 Jun 2015". */
	public static String formatValidUntil(String isoDate) {
		return changeFormatDate(isoDate, "dd MMM yyyy");
	}
}
