package com.google.android.vending.licensing;

/**
 * Stand-in for the License Verification Library interface
 * com.google.android.vending.licensing.LicenseCheckerCallback; the check stand-in only refuses.
 */
public interface LicenseCheckerCallback {
	public void dontAllow(int reason);
}
