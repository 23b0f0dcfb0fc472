package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

/**
 * Get the current promo view
 * 
 * 
 */
public class CurrentPromoWrapper {
	/**
	 * Bound to one inflated view for its whole life; the cached children belong to that view only.
	 */
	private View mBaseView;
	private ImageView mBannerImage;
	private CustomTextView mBannerTitleName;
	private CustomTextView mBannerValidTo;

	/**
	 * Initialize current promo wrapper
	 * 
	 * @param base
	 */	
	public CurrentPromoWrapper(View base) {
		this.mBaseView = base;
	}

	/**
	 * Get banner image
	 * 
	 * @return
	 */	
	public ImageView getBannerImage() {
		// The lookup runs only while the field is null, so a layout without this id is searched
		// again on every call and always yields null.
		if (mBannerImage == null)
			this.mBannerImage = (ImageView) mBaseView
					.findViewById(R.id.banner_image);
		return mBannerImage;
	}

	/**
	 * Get banner title name
	 * 
	 * @return
	 */
	public CustomTextView getBannerTitleName() {
		if (mBannerTitleName == null)
			this.mBannerTitleName = (CustomTextView) mBaseView
					.findViewById(R.id.txt_banner_title);
		return mBannerTitleName;
	}

	/**
	 * Get banner "valid to"
	 * 
	 * @return
	 */
	public CustomTextView getBannerValidTo() {
		if (mBannerValidTo == null)
			this.mBannerValidTo = (CustomTextView) mBaseView
					.findViewById(R.id.txt_valid_to);
		return mBannerValidTo;
	}

}
