/*
 * Wraps one country row view and finds its icon, name and selected-icon children lazily: each
 * getter searches the base view only while its field is still null, then returns the cached child.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

/**
 * Country View
 * 
 */
public class CountryWrapper {
	/**
	 * Fixed at construction, and every lookup searches only this view's subtree.
	 */
	private View mBaseView;
	private ImageView mCountryIcon;
	private CustomTextView mCountryName;
	private ImageView mCountryIconSelected;

	public CountryWrapper(View base) {
		this.mBaseView = base;
	}

	public ImageView getCountryIcon() {
		if (mCountryIcon == null)
			this.mCountryIcon = (ImageView) mBaseView
					.findViewById(R.id.country_icon);
		return mCountryIcon;
	}

	public CustomTextView getCountryName() {
		if (mCountryName == null)
			this.mCountryName = (CustomTextView) mBaseView
					.findViewById(R.id.country_name);
		return mCountryName;
	}

	public ImageView getCountryIconSelected() {
		if (mCountryIconSelected == null)
			this.mCountryIconSelected = (ImageView) mBaseView
					.findViewById(R.id.country_icon_selected);
		return mCountryIconSelected;
	}
}
