package com.google.android.vending.licensing;

/**
 * Stand-in for the License Verification Library interface
 * com.google.android.vending.licensing.Policy, with the LVL's "not licensed" response code.
 */
public interface Policy {
	public static final int NOT_LICENSED = 0x0231;
}
