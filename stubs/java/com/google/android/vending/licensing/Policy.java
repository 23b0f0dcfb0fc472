package com.google.android.vending.licensing;

/**
 * Stand-in for the License Verification Library interface
 * com.google.android.vending.licensing.Policy, with the LVL's response codes.
 */
public interface Policy {
	public static final int LICENSED = 0x0100;
	public static final int NOT_LICENSED = 0x0231;
	public static final int RETRY = 0x0123;
}
