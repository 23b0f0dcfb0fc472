/*
 * Declares callbacks for tapping an edition item, pressing its buy button, and opening a magazine
 * inside a given feature view.
 */
package com.torberio.scoop.store.listener;

import android.widget.FrameLayout;

import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.OpenMagazineModel;

public interface BuyButtonListener {
	void onItemAdapterClick(EditionProductModel item);
	void BuyButtonClick(EditionProductModel item, FrameLayout featureView);
	void OpenItemListener(FrameLayout featureView, OpenMagazineModel item);
}
