/*
 * Wraps one filter-category item and exposes its layout container, icon, name and selected icon,
 * each found by id in the base view on first request and cached in a field for later calls.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

public class FilterCategoryWrapper {
	
	private View mBaseView;
	private ImageView mCategoryIcon;
	private CustomTextView mCategoryName;
	private ImageView mCategoryIconSelected;
	private LinearLayout mCategoryLayout;
	
	public FilterCategoryWrapper(View base) {
		this.mBaseView = base;
	}
	
	/**
	 * The cast to LinearLayout throws ClassCastException if category_item_layout is another view
	 * type in the inflated layout.
	 */
	public LinearLayout getCategoryLayout() {
		if (mCategoryLayout == null)
			this.mCategoryLayout = (LinearLayout) mBaseView.findViewById(R.id.category_item_layout);
		return mCategoryLayout;
	}
	
	public ImageView getCategoryIcon() {
		if (mCategoryIcon == null)
			this.mCategoryIcon = (ImageView) mBaseView.findViewById(R.id.category_icon);
		return mCategoryIcon;
	}

	/**
	 * CategoryWrapper uses the same id category_name, but here the result is cast to
	 * CustomTextView.
	 */
	public CustomTextView getCategoryName() {
		if (mCategoryName == null)
			this.mCategoryName = (CustomTextView) mBaseView.findViewById(R.id.category_name);
		return mCategoryName;
	}
	
	public ImageView getCategoryIconSelected() {
		if (mCategoryIconSelected == null)
			this.mCategoryIconSelected = (ImageView) mBaseView.findViewById(R.id.category_icon_selected);
		return mCategoryIconSelected;
	}

}
