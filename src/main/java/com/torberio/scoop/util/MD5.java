/*
 * Hashes a string's UTF-8 bytes with MD5 and hex-encodes the digest through
 * SHA256.bytesToHexString. Any exception, including one from a null argument, is logged and turns
 * into an empty string, so callers cannot tell a failure from a thrown error.
 */
package com.torberio.scoop.util;

import com.torberio.scoop.config.Logging;

import java.security.MessageDigest;

public class MD5 {

	public static String md5(String text) {
		try {
			return SHA256.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "md5 of the text.", e);
			return "";
		}
	}
}
