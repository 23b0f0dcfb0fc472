/*
 * Builds the promo list rows. The constructor copies the models in, and getView recycles rows
 * through the CurrentPromoWrapper held in each view's tag. For each row it fills the title, the
 * formatted end date and the banner, then attaches a new click handler. That handler passes the
 * row's model to whatever listener setCurrentPromoListViewListener last stored.
 */
package com.torberio.scoop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.component.TimeUtility;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.store.element.CurrentPromoListView;
import com.torberio.scoop.store.wrapper.CurrentPromoWrapper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of current promos: banner image, title and end date. Tapping a row hands its promo to the
 * listener.
 */
public class CurrentPromoAdapter extends ArrayAdapter<CurrentPromoModel> {

	/**
	 * Null until setCurrentPromoListViewListener runs, and taps are ignored while it is null. The
	 * click handler reads this field at tap time, so it can be set after rows are drawn.
	 */
	private CurrentPromoListView.CurrentPromoListViewListener mListener;

	/**
	 * Rows are copied in with add(), so later changes to the list do not reach the adapter.
	 */
	public CurrentPromoAdapter(Activity activity, ArrayList<CurrentPromoModel> arrModel) {
		super(activity, R.layout.current_promo_cell);
		for (int i = 0; i < arrModel.size(); i++) {
			add(arrModel.get(i));
		}
	}

	public void setCurrentPromoListViewListener(CurrentPromoListView.CurrentPromoListViewListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		CurrentPromoWrapper wrapper;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.current_promo_cell, null);
			wrapper = new CurrentPromoWrapper(rowView);
			rowView.setTag(wrapper);
		} else {
			wrapper = (CurrentPromoWrapper) rowView.getTag();
		}

		// Final so the click handler created below keeps this row's promo.
		final CurrentPromoModel model = getItem(position);
		if (model != null) {
			wrapper.getBannerTitleName().setText(model.TITLE_NAME);
			// A missing or empty VALID_TO clears the text, so a recycled row does not keep the
			// previous promo's date.
			if (model.VALID_TO != null && !model.VALID_TO.equals("")) {
				wrapper.getBannerValidTo().setText(String.format(activity.getString(R.string.promo_valid_until),
						TimeUtility.formatValidUntil(model.VALID_TO)));
			} else {
				wrapper.getBannerValidTo().setText("");
			}

			ImageView banner = wrapper.getBannerImage();
			// Clearing first keeps a recycled row from showing the previous banner while the new
			// one loads, or when this promo has no image.
			banner.setImageDrawable(null);
			if (model.ICON_IMAGE_NORMAL != null && !model.ICON_IMAGE_NORMAL.equals("")) {
				// fit() waits until the banner view has its size, and centerCrop fills it by
				// cutting off the edges that do not fit.
				Picasso.with(activity).load(model.MEDIA_BASE_URL + model.ICON_IMAGE_NORMAL).fit().centerCrop().into(banner);
			}

			// A new listener on each call replaces the one a recycled row held for another
			// position.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCurrentPromoListViewDidTap(model);
					}
				}
			});
		}
		return rowView;
	}
}
