package com.google.android.vending.licensing;

/**
 * Stand-in for the License Verification Library interface
 * com.google.android.vending.licensing.LicenseCheckerCallback.
 */
public interface LicenseCheckerCallback {
	public void allow(int reason);

	public void dontAllow(int reason);

	public void applicationError(int errorCode);
}
