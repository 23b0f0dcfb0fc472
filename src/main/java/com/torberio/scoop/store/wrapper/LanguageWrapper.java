/*
 * Wraps one language item view and lazily finds its icon, name and selected icon, caching each
 * after the first successful lookup so later calls return the same view.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

public class LanguageWrapper {
	
	private View mBaseView;
	private ImageView mLanguageIcon;
	private CustomTextView mLanguageName;
	private ImageView mLanguageIconSelected;
	
	public LanguageWrapper(View base) {
		this.mBaseView = base;
	}
	
	public ImageView getLanguageIcon() {
		if (mLanguageIcon == null)
			this.mLanguageIcon = (ImageView) mBaseView.findViewById(R.id.language_icon);
		return mLanguageIcon;
	}

	public CustomTextView getLanguageName() {
		if (mLanguageName == null)
			this.mLanguageName = (CustomTextView) mBaseView.findViewById(R.id.language_name);
		return mLanguageName;
	}
	
	/**
	 * The selected icon is looked up by category_icon_selected, the same id FilterCategoryWrapper
	 * uses.
	 */
	public ImageView getLanguageIconSelected() {
		if (mLanguageIconSelected == null)
			this.mLanguageIconSelected = (ImageView) mBaseView.findViewById(R.id.category_icon_selected);
		return mLanguageIconSelected;
	}
	
}
