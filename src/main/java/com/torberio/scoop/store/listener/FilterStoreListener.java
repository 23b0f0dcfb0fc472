/*
 * Declares callbacks for store filter clicks, the banner header, and buffet filter state.
 */
package com.torberio.scoop.store.listener;

import android.view.View;

public interface FilterStoreListener {
	void onFilterStoreClick(boolean hasThis, View v);
	void onBannerHeaderStoreClick();
	void onFilterStoreBuffet(boolean isSucribe, View header, View pricePayment);
}
