/*
 * Lets the user choose one of three store filters (latest, popular, free) in an untitled popup
 * with a bounce animation. initView builds the rows, hides those switched off by Global feature
 * flags (and, for free, by buffet mode), then highlights the option saved in Filter. A tap goes
 * through onClick, which highlights the choice, saves it through Filter, reports it to the
 * OnItemSelectedFilterStore listener and dismisses the dialog. The listener must be set with
 * setListenerFilterStore before any option is tapped.
 */
package com.torberio.scoop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.view.CustomTextView;

public class FilterStoreDialog extends Dialog implements OnClickListener {

	private static final String TAG = FilterStoreDialog.class.getName();

	/**
	 * Kept for the color lookups in updateFilterStoreView, which only logs while this is null.
	 */
	Context context;
	ImageView imageLatest;
	ImageView imagePopular;
	ImageView imageFree;

	ImageView imageLatestSelected;
	ImageView imagePopularSelected;
	ImageView imageFreeSelected;

	CustomTextView titleLatest;
	CustomTextView titlePopular;
	CustomTextView titleFree;

	CustomTextView titleFilterStoreSelected;
	/**
	 * A view outside this dialog, supplied by the caller; initView looks up its txt_filter_store
	 * child.
	 */
	View viewFilterStore;

	Filter filter;
	View rootView;

	Animation animBounce;
	public OnItemSelectedFilterStore mOnItemSelectedFilterStore;

	public FilterStoreDialog(Context context, boolean isbuffet,
			View viewFilterStore) {
		super(context);
		initView(context, isbuffet, viewFilterStore);
	}

	public FilterStoreDialog(Context context, int theme, boolean isBuffet,
			View viewFilterStore) {
		super(context, theme);
		initView(context, isBuffet, viewFilterStore);
	}

	private void initView(Context context, boolean isBuffet,
			View viewFilterStore) {
		this.context = context;
		this.viewFilterStore = viewFilterStore;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filter_store_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		View viewLatest = findViewById(R.id.layoutLatest);
		View viewPopular = findViewById(R.id.layoutPopular);
		View viewFree = findViewById(R.id.layoutFree);

		imageLatest = (ImageView) findViewById(R.id.img_latest);
		imagePopular = (ImageView) findViewById(R.id.img_popular);
		imageFree = (ImageView) findViewById(R.id.img_free);

		imageLatestSelected = (ImageView) findViewById(R.id.img_latest_selected);
		imagePopularSelected = (ImageView) findViewById(R.id.img_popular_selected);
		imageFreeSelected = (ImageView) findViewById(R.id.img_free_selected);

		titleLatest = (CustomTextView) findViewById(R.id.title_filter_store_latest);
		titlePopular = (CustomTextView) findViewById(R.id.title_filter_store_popular);
		titleFree = (CustomTextView) findViewById(R.id.title_filter_store_free);

		// get the title text store
		titleFilterStoreSelected = (CustomTextView) viewFilterStore
				.findViewById(R.id.txt_filter_store);

		// tags: 1 = latest, 2 = popular, 3 = free
		viewLatest.setTag(1);
		// Only the rows are tagged and clickable; the image and title views are updated just to
		// show which row is selected.
		viewLatest.setOnClickListener(this);

		viewPopular.setTag(2);
		viewPopular.setOnClickListener(this);

		viewFree.setTag(3);
		viewFree.setOnClickListener(this);

		rootView = findViewById(R.id.filter_store_dialog);

		animBounce = AnimationUtils.loadAnimation(
				context.getApplicationContext(), R.anim.bounce_dialog);
		// setAnimation schedules the bounce for the next draw of the root view, so it plays when
		// the dialog appears.
		rootView.setAnimation(animBounce);

		animBounce.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		filter = new Filter(context);

		// mediaTypeValue is only logged; the store type alone decides which row starts
		// highlighted.
		int mediaTypeValue = filter.getFilterMediaType();
		int filterValue = filter.getFilterStoreType();

		Log.i("", "mediaTypeValue:" + mediaTypeValue + "storeTypeValue :"
				+ filterValue);

		// Hide free filter for Buffet products or when it is disabled
		if (isBuffet
				|| (!isBuffet && !Global.FEATURE_ENABLE_STORE_FILTER_FREE_SELECTOR)) {
			// The condition reduces to "buffet, or the free-selector flag is off". For example, a
			// non-buffet store with the flag on shows the free row.
			viewFree.setVisibility(View.GONE);
		} else {
			viewFree.setVisibility(View.VISIBLE);
		}

		// Hide Popular filter
		if (!Global.FEATURE_ENABLE_STORE_FILTER_POPULAR_SELECTOR) {
			// The popular and latest rows depend only on their own Global flags, not on buffet
			// mode.
			viewPopular.setVisibility(View.GONE);
		} else {
			viewPopular.setVisibility(View.VISIBLE);
		}

		// Hide latest filter
		if (!Global.FEATURE_ENABLE_STORE_FILTER_LATEST_SELECTOR) {
			viewLatest.setVisibility(View.GONE);
		} else {
			viewLatest.setVisibility(View.VISIBLE);
		}

		// Runs after the visibility settings. A saved value still gets highlighted even when its
		// row was hidden above, for example 3 when isBuffet is true.
		this.updateFilterStoreView(filterValue);

	}

	@Override
	public void onClick(View v) {

		Integer tag = (Integer) v.getTag();

		// Every known case highlights, saves and reports the tapped value before dismissing: for
		// tag 2, the popular row turns blue, 2 is saved and then sent to the listener. Unknown
		// tags just close the dialog.
		switch (tag) {

		case 1:
			updateFilterStoreView(1);
			filter.saveFilterStoreTag(1);
			mOnItemSelectedFilterStore
					.OnItemSelectedFilterStore(1);
			dismiss();
			break;
		case 2:
			updateFilterStoreView(2);
			filter.saveFilterStoreTag(2);
			mOnItemSelectedFilterStore
					.OnItemSelectedFilterStore(2);
			dismiss();
			break;
		case 3:
			updateFilterStoreView(3);
			filter.saveFilterStoreTag(3);
			mOnItemSelectedFilterStore
					.OnItemSelectedFilterStore(3);
			dismiss();
			break;

		default:
			dismiss();
			break;
		}

	}

	public void updateFilterStoreView(int filterValue) {

		// Tag 0 is treated like 1, so latest is highlighted. Any value other than 0 to 3 changes
		// nothing and leaves the previous highlight in place.
		if (this.context == null) {
			Log.i("", "context null");
		} else if (filterValue == 1
				|| filterValue == 0) {

			imageLatestSelected.setVisibility(View.VISIBLE);
			imagePopularSelected.setVisibility(View.GONE);
			imageFreeSelected.setVisibility(View.GONE);

			// The chosen title turns blue and the other two turn black, matching the single
			// visible check image.
			titleLatest.setTextColor(this.context.getResources().getColor(
					R.color.blue_color));
			titlePopular.setTextColor(this.context.getResources().getColor(
					R.color.black_color));
			titleFree.setTextColor(this.context.getResources().getColor(
					R.color.black_color));

		} else if (filterValue == 2) {

			imageLatestSelected.setVisibility(View.GONE);
			imagePopularSelected.setVisibility(View.VISIBLE);
			imageFreeSelected.setVisibility(View.GONE);

			titleLatest.setTextColor(this.context.getResources().getColor(
					R.color.black_color));
			titlePopular.setTextColor(this.context.getResources().getColor(
					R.color.blue_color));
			titleFree.setTextColor(this.context.getResources().getColor(
					R.color.black_color));

		} else if (filterValue == 3) {

			imageLatestSelected.setVisibility(View.GONE);
			imagePopularSelected.setVisibility(View.GONE);
			imageFreeSelected.setVisibility(View.VISIBLE);

			titleLatest.setTextColor(this.context.getResources().getColor(
					R.color.black_color));
			titlePopular.setTextColor(this.context.getResources().getColor(
					R.color.black_color));
			titleFree.setTextColor(this.context.getResources().getColor(
					R.color.blue_color));

		}

	}

	public void setListenerFilterStore(
			OnItemSelectedFilterStore mOnItemSelectedFilterStore) {
		this.mOnItemSelectedFilterStore = mOnItemSelectedFilterStore;
	}

	public interface OnItemSelectedFilterStore {
		public void OnItemSelectedFilterStore(int filterValue);
	}

	/**
	 * Starts the bounce immediately, unlike the scheduled run that initView sets up.
	 */
	public void startAnimation() {
		rootView.startAnimation(animBounce);
	}

}
