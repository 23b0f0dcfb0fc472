package com.torberio.scoop.util;

import java.security.MessageDigest;

public class MD5 {

	public static String md5(String text) {
		try {
			return SHA256.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}
}
