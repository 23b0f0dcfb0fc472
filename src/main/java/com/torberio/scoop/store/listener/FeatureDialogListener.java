/*
 * Declares one callback for adding a featured item by type, edition code and item code.
 */
package com.torberio.scoop.store.listener;

import com.torberio.scoop.config.Global;

public interface FeatureDialogListener {
	void addFeature(Global.FEATURED_TYPE featuredType, String editionCode, String featuredItemCode);
}
