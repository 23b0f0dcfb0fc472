package com.torberio.scoop.adapter;

import android.view.View;
import android.widget.ImageView;

import com.torberio.scoop.R;

/**
 * Holds one payment gateway row; the icon is looked up on first use and kept.
 */
public class AdapterWrapper {

	private View mBaseView;
	private ImageView mImagePayment;

	public AdapterWrapper(View base) {
		this.mBaseView = base;
	}

	public ImageView getImagePaymentView() {
		if (mImagePayment == null)
			this.mImagePayment = (ImageView) mBaseView.findViewById(R.id.payment_gateway_image);
		return mImagePayment;
	}
}
