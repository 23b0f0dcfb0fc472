package com.torberio.scoop.iab.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing helper's inventory (Google Play billing v3 "util" Inventory):
 * the purchases owned, by SKU. Always empty: the billing stand-in answers unpaid.
 */
public class Inventory {

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>();
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}
