package com.torberio.scoop;

/*
 * Wrapper class that holds all nested constant value class for corresponding
 * elements found in AndroidManifest.xml.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.torberio.scoop.permission.C2D_MESSAGE";
	}
}
