package com.torberio.scoop.iab.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper's inventory (Google Play billing v3 "util" Inventory):
 * the purchases owned, by SKU. Empty unless a test recorded a paid purchase.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public Inventory() {
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	boolean removePurchase(Purchase purchase) {
		return purchases.remove(purchase.getSku()) != null;
	}
}
