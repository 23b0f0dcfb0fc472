package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the License Verification Library class
 * com.google.android.vending.licensing.LicenseChecker. There is no licensing server here: every
 * check answers not licensed (dontAllow with Policy.NOT_LICENSED). Nothing passes it.
 */
public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
