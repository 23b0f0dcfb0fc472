/*
 * Shows a dialog with four choices, indices 0 to 3, of which at most one is checked, and keeps the
 * chosen one in a Filter model. Construction gives each row and its check image the same integer
 * tag, so a tap on either reaches onClick. It also starts the bounce animation and checks the
 * index that Filter already holds. A click checks the new index, saves it, reports it to the
 * listener, logs a debug line and closes the dialog. setListenerFilterScreenTimeOff must be called
 * before any click, since onClick calls the listener without a check.
 */
package com.torberio.scoop.config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.model.Filter;

public class FilterScreenTimeOff extends Dialog implements View.OnClickListener {

	private final static String TAG = FilterScreenTimeOff.class.getName();

	/**
	 * Callback that receives the chosen index, 0 to 3, after Filter has saved it.
	 */
	public interface OnFilterScreenTimeOffSelected {
		public void OnSelectedFilterScreenTimeOff(int selectedValue);
	}

	public OnFilterScreenTimeOffSelected onFilterScreenTimeOffSelected;

	Animation animBounce;

	View viewFilterOneMinutes, viewFilterThreeMinutes, viewFilterFiveMinutes,
			viewFilterTenMinutes;

	ImageView imgDevOneMinutesSelected, imgDevThreeMinutesSelected,
			imgDevFiveMinutesSelected, imgDevTenMinutesSelected;

	View rootView;

	Filter filter;

	public FilterScreenTimeOff(Context context) {
		super(context);
		initView(context);
	}

	public FilterScreenTimeOff(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	private void initView(Context context) {

		// The title feature has to be requested before setContentView. The zero colour then makes
		// the window background fully transparent, so only the layout draws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filter_screen_time_off_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		viewFilterOneMinutes = findViewById(R.id.one_minutes_filter_layout);
		viewFilterThreeMinutes = findViewById(R.id.three_minutes_filter_layout);
		viewFilterFiveMinutes = findViewById(R.id.five_minutes_filter_layout);
		viewFilterTenMinutes = findViewById(R.id.ten_minutes_filter_layout);

		// Each check image and its row share one tag: 0 for the one-minutes row, 1 for three, 2
		// for five and 3 for ten. The switches in onClick and updateFilterScreenTimeOff rely on
		// this mapping, so a new row needs a new tag and a case in both.
		imgDevOneMinutesSelected = (ImageView) findViewById(R.id.img_filter_one_minutes_selected);
		imgDevOneMinutesSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevOneMinutesSelected.setTag(0);
		imgDevOneMinutesSelected.setOnClickListener(this);

		imgDevThreeMinutesSelected = (ImageView) findViewById(R.id.img_filter_three_minutes_selected);
		imgDevThreeMinutesSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevThreeMinutesSelected.setTag(1);
		imgDevThreeMinutesSelected.setOnClickListener(this);

		imgDevFiveMinutesSelected = (ImageView) findViewById(R.id.img_filter_five_minutes_selected);
		imgDevFiveMinutesSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevFiveMinutesSelected.setTag(2);
		imgDevFiveMinutesSelected.setOnClickListener(this);

		imgDevTenMinutesSelected = (ImageView) findViewById(R.id.img_filter_ten_minutes_selected);
		imgDevTenMinutesSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevTenMinutesSelected.setTag(3);
		imgDevTenMinutesSelected.setOnClickListener(this);

		viewFilterOneMinutes.setTag(0);
		viewFilterOneMinutes.setOnClickListener(this);

		viewFilterThreeMinutes.setTag(1);
		viewFilterThreeMinutes.setOnClickListener(this);

		viewFilterFiveMinutes.setTag(2);
		viewFilterFiveMinutes.setOnClickListener(this);

		viewFilterTenMinutes.setTag(3);
		viewFilterTenMinutes.setOnClickListener(this);

		rootView = findViewById(R.id.layout_filter_screen_time_off);
		// Loaded once and kept in a field so startAnimation can replay the same object.
		animBounce = AnimationUtils.loadAnimation(
				context.getApplicationContext(), R.anim.bounce_dialog);
		rootView.startAnimation(animBounce);
		animBounce.setAnimationListener(new Animation.AnimationListener() {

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

		// Reads the stored index so the dialog opens with the current choice already checked.
		filter = new Filter(context);
		int filterScreenTimeOffType = filter.getFilterScreenTimeOffType();
		updateFilterScreenTimeOff(filterScreenTimeOffType);
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener above carries an Integer tag. For a tap on the
		// three-minutes row, tag 1 checks its image, saves 1, passes 1 to the listener and closes
		// the dialog. An index outside 0 to 3 only dismisses.
		Integer id = (Integer) v.getTag();
		switch (id) {
		case 0:
			updateFilterScreenTimeOff(0);
			filter.saveFilterScreenTimeOff(0);
			onFilterScreenTimeOffSelected
					.OnSelectedFilterScreenTimeOff(0);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop",
					"ONE_MINUTES_FILTER", null);
			break;
		case 1:
			updateFilterScreenTimeOff(1);
			filter.saveFilterScreenTimeOff(1);
			onFilterScreenTimeOffSelected
					.OnSelectedFilterScreenTimeOff(1);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop",
					"THREE_MINUTES_FILTER", null);
			break;
		case 2:
			updateFilterScreenTimeOff(2);
			filter.saveFilterScreenTimeOff(2);
			onFilterScreenTimeOffSelected
					.OnSelectedFilterScreenTimeOff(2);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop",
					"FIVE_MINUTES_FILTER", null);
			break;
		case 3:
			updateFilterScreenTimeOff(3);
			filter.saveFilterScreenTimeOff(3);
			onFilterScreenTimeOffSelected
					.OnSelectedFilterScreenTimeOff(3);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop",
					"TEN_MINUTES_FILTER", null);
			break;
		}
		dismiss();
	}

	/**
	 * Clears all four images before setting one, so at most one is selected; a value outside 0 to
	 * 3 leaves none checked.
	 */
	public void updateFilterScreenTimeOff(int filterValue) {

		imgDevOneMinutesSelected.setSelected(false);
		imgDevThreeMinutesSelected.setSelected(false);
		imgDevFiveMinutesSelected.setSelected(false);
		imgDevTenMinutesSelected.setSelected(false);

		switch (filterValue) {
		case 0:
			imgDevOneMinutesSelected.setSelected(true);
			break;
		case 1:
			imgDevThreeMinutesSelected.setSelected(true);
			break;
		case 2:
			imgDevFiveMinutesSelected.setSelected(true);
			break;
		case 3:
			imgDevTenMinutesSelected.setSelected(true);
			break;
		}
	}

	public void setListenerFilterScreenTimeOff(
			OnFilterScreenTimeOffSelected filter) {
		onFilterScreenTimeOffSelected = filter;
	}

	/**
	 * Replays the bounce that construction already played once.
	 */
	public void startAnimation() {
		rootView.startAnimation(animBounce);
	}
}
