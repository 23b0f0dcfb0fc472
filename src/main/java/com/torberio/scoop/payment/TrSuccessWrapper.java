/*
 * Wraps one row view of the completed-transaction list and caches its title, download button,
 * success button and cover image, each found by id on its first getter call and kept in a field
 * after that.
 */
package com.torberio.scoop.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoop.R;

public class TrSuccessWrapper {
	private View mBaseView;
	private TextView mTitle;
	private Button mDownloadBtn;
	private Button mSuccessView;
	private ImageView imgCover;



	public TrSuccessWrapper(View baseView) {
		this.mBaseView = baseView;
	}

	public TextView getTitle() {
		if (mTitle == null)
			mTitle = (TextView) mBaseView.findViewById(R.id.title);
		return mTitle;
	}

    public Button getDownloadBtn() {
		if (mDownloadBtn == null) 
			mDownloadBtn = (Button) mBaseView.findViewById(R.id.grid_download_button);
		return mDownloadBtn;
	}

	/**
	 * The view with id img_success is cast to Button, so in the layout it has to be a Button or
	 * the cast throws.
	 */
	public Button getSuccessBtn() {
		if (mSuccessView == null)
			mSuccessView = (Button) mBaseView.findViewById(R.id.img_success);

		return mSuccessView;
	}

	public ImageView getImageCover() {
		if (imgCover == null)
			imgCover = (ImageView) mBaseView.findViewById(R.id.imgCoverHistory);

		return imgCover;
	}
}
