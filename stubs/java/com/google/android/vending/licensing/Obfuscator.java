package com.google.android.vending.licensing;

/**
 * Stand-in for the License Verification Library interface
 * com.google.android.vending.licensing.Obfuscator. Only a parameter type here.
 */
public interface Obfuscator {
}
