package com.torberio.scoop.component;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
}
