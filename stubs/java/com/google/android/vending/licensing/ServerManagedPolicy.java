package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the License Verification Library class
 * com.google.android.vending.licensing.ServerManagedPolicy. It holds no licence, ever.
 */
public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
