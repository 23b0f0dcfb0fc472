package com.torberio.scoop.iab.util;

/**
 * Stand-in for the in-app billing helper's purchase (Google Play billing v3 "util" Purchase): the
 * item type ("inapp" or "subs"), the SKU and the purchase JSON. The billing stand-in answers
 * unpaid, so no purchase is ever made; only the type and its getters are used.
 */
public abstract class Purchase {

	public abstract String getItemType();

	public abstract String getSku();

	public abstract String getOriginalJson();
}
