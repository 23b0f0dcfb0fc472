package com.torberio.encryptionaes256;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-256 in CBC mode; the key is the SHA-256 of the given text, the IV and the cipher text are Base64. */
public class EncryptAES256 {

	public static String getIV() {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		return Base64.encodeToString(iv, Base64.NO_WRAP);
	}

	/** Callers do not catch: a failure comes as IllegalStateException. */
	public static String encryptText(String plain, String iv, String key) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, iv, key).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A text that does not decrypt (empty, another key) throws IllegalArgumentException. */
	public static String decryptText(String cipherText, String iv, String key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, iv, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Cipher cipher(int mode, String iv, String key) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
		return cipher;
	}
}
