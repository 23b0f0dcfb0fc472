/*
 * Wraps a side-menu feature row: its icon, name, selected icon, a count text and a frame with id
 * layout_feature_count. Each getter finds its child in the base view by id the first time it is
 * called and returns the cached reference after that. Callers can therefore fetch children in any
 * order and as often as they like.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

public class MainFeatureSideMenuWrapper {
	
	private View mBaseView;
	private ImageView mMainFeatureIcon;
	private CustomTextView mMainFeatureName;
	private FrameLayout mLayoutAvailableFeature;
	private CustomTextView mMainFeatureCount;	
	private ImageView mMainFeatureIconSelected;
	
	public MainFeatureSideMenuWrapper(View base) {
		this.mBaseView = base;
	}
	
	public ImageView getMainFeatureIcon() {
		if (mMainFeatureIcon == null)
			this.mMainFeatureIcon = (ImageView) mBaseView.findViewById(R.id.feature_icon);
		return mMainFeatureIcon;
	}

	public CustomTextView getMainFeatureName() {
		if (mMainFeatureName == null)
			this.mMainFeatureName = (CustomTextView) mBaseView.findViewById(R.id.txt_feature_name);
		return mMainFeatureName;
	}

	/**
	 * If the layout lacks layout_feature_count, the null result is not cached, so the search runs
	 * again on the next call.
	 */
	public FrameLayout getLayoutAvailableFeature()
	{
		if(mLayoutAvailableFeature==null)
			this.mLayoutAvailableFeature=(FrameLayout) mBaseView.findViewById(R.id.layout_feature_count);
		return mLayoutAvailableFeature;
	}
	
	public CustomTextView getMainFeatureCount()
	{
		if(mMainFeatureCount==null)
			this.mMainFeatureCount=(CustomTextView) mBaseView.findViewById(R.id.txt_feature_count);
		return mMainFeatureCount;
	}
	
	public ImageView getMainFeatureIconSelected() {
		if (mMainFeatureIconSelected == null)
			this.mMainFeatureIconSelected = (ImageView) mBaseView.findViewById(R.id.main_feature_icon_selected);
		return mMainFeatureIconSelected;
	}
	
}
