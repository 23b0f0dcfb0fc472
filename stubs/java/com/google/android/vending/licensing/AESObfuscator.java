package com.google.android.vending.licensing;

/**
 * Stand-in for the License Verification Library class
 * com.google.android.vending.licensing.AESObfuscator. Nothing is stored by the licence check
 * stand-in, so nothing is obfuscated.
 */
public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
