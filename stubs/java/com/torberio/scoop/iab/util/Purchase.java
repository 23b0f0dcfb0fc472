package com.torberio.scoop.iab.util;

/**
 * Stand-in for the in-app billing helper's purchase (Google Play billing v3 "util" Purchase): the
 * item type ("inapp" or "subs"), the SKU and the purchase JSON (productId, purchaseToken,
 * developerPayload). Made only by IabHelper, for a purchase a test recorded.
 */
public class Purchase {
	private final String itemType;
	private final String sku;
	private final String originalJson;

	Purchase(String itemType, String sku, String originalJson) {
		this.itemType = itemType;
		this.sku = sku;
		this.originalJson = originalJson;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
