/*
 * Shows a dialog with seven choices, indices 0 to 6, of which at most one is checked, and keeps
 * the chosen one in a Filter model. Construction tags each row and its check image with the same
 * index, so a tap on either reaches onClick. It also starts the bounce animation and checks the
 * index that Filter currently holds. A click checks the new index, saves it with saveFilterServer,
 * reports it to the listener, logs a debug line and closes the dialog.
 * setListenerFilterItemLibrary must be called before any click, because onClick calls the listener
 * without a check.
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

public class FilterServer extends Dialog implements View.OnClickListener {

	private final static String TAG = FilterServer.class.getName();

	/**
	 * Callback that receives the chosen index, 0 to 6, after Filter has saved it.
	 */
	public interface OnFilterServerSelected {
		public void OnItemSelectedFilterServer(int selectedValue);
	}

	public OnFilterServerSelected onFilterServerSelected;

	Animation animBounce;

	/**
	 * One check image per choice; its selected state is the only on-screen mark of the current
	 * index.
	 */
	ImageView imgAlphaSelected, imgLiveSelected, imgDevOneSelected,
			imgDevTwoSelected, imgDevThreeSelected, imgDevFourSelected,
			imgDevFiveSelected;

	View viewFilterLive, viewFilterDevOne, viewFilterDevTwo,
			viewFilterDevThree, viewFilterDevFour, viewFilterDevFive,
			viewFilterAlpha;

	View rootView;

	Filter filter;

	public FilterServer(Context context) {
		super(context);
		initView(context);
	}

	public FilterServer(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	private void initView(Context context) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filter_server_dialog);
		// A colour of zero is fully transparent, so the window draws no background of its own
		// behind the layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		viewFilterDevOne = findViewById(R.id.dev_one_filter_layout);
		viewFilterDevTwo = findViewById(R.id.dev_two_filter_layout);
		viewFilterDevThree = findViewById(R.id.dev_three_filter_layout);
		viewFilterDevFour = findViewById(R.id.dev_four_filter_layout);
		viewFilterDevFive = findViewById(R.id.dev_five_filter_layout);
		viewFilterAlpha = findViewById(R.id.alpha_filter_layout);
		viewFilterLive = findViewById(R.id.live_filter_layout);

		// The indices follow neither the field order nor the lookup order. The live row is 0, the
		// dev rows one to five are 1 to 5 and the alpha row is 6. The row layouts below and the
		// cases in onClick and updateFilterServer use the same numbers, so all three must change
		// together.
		imgDevOneSelected = (ImageView) findViewById(R.id.img_filter_dev_one_selected);
		imgDevOneSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevOneSelected.setTag(1);
		imgDevOneSelected.setOnClickListener(this);

		imgDevTwoSelected = (ImageView) findViewById(R.id.img_filter_dev_two_selected);
		imgDevTwoSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevTwoSelected.setTag(2);
		imgDevTwoSelected.setOnClickListener(this);

		imgDevThreeSelected = (ImageView) findViewById(R.id.img_filter_dev_three_selected);
		imgDevThreeSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevThreeSelected.setTag(3);
		imgDevThreeSelected.setOnClickListener(this);

		imgDevFourSelected = (ImageView) findViewById(R.id.img_filter_dev_four_selected);
		imgDevFourSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevFourSelected.setTag(4);
		imgDevFourSelected.setOnClickListener(this);

		imgDevFiveSelected = (ImageView) findViewById(R.id.img_filter_dev_five_selected);
		imgDevFiveSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgDevFiveSelected.setTag(5);
		imgDevFiveSelected.setOnClickListener(this);

		imgAlphaSelected = (ImageView) findViewById(R.id.img_filter_alpha_selected);
		imgAlphaSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgAlphaSelected.setTag(6);
		imgAlphaSelected.setOnClickListener(this);

		imgLiveSelected = (ImageView) findViewById(R.id.img_filter_live_selected);
		imgLiveSelected.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filter_item_library_check));
		imgLiveSelected.setTag(0);
		imgLiveSelected.setOnClickListener(this);

		// Each row carries the same tag as its check image, so a tap anywhere on the row acts like
		// a tap on the image.
		viewFilterDevOne.setTag(1);
		viewFilterDevOne.setOnClickListener(this);

		viewFilterDevTwo.setTag(2);
		viewFilterDevTwo.setOnClickListener(this);

		viewFilterDevThree.setTag(3);
		viewFilterDevThree.setOnClickListener(this);

		viewFilterDevFour.setTag(4);
		viewFilterDevFour.setOnClickListener(this);

		viewFilterDevFive.setTag(5);
		viewFilterDevFive.setOnClickListener(this);

		viewFilterAlpha.setTag(6);
		viewFilterAlpha.setOnClickListener(this);

		viewFilterLive.setTag(0);
		viewFilterLive.setOnClickListener(this);

		rootView = findViewById(R.id.layout_filter_server);
		// Loaded once and kept in a field so startAnimation can replay the same animation later.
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

		// Reads the saved index so the dialog opens with the current choice checked; a saved 6,
		// for example, checks the alpha image.
		filter = new Filter(context);

		int filterServerLibraryType = filter.getFilterServerType();

		updateFilterServer(filterServerLibraryType);
	}

	@Override
	public void onClick(View v) {
		// Only the views tagged above reach here, so the cast finds an Integer. For a tap on the
		// dev-three row the tag is 3. updateFilterServer(3) checks its image, 3 is saved, the
		// listener gets 3 and a debug line is written. An index outside 0 to 6 matches no case.
		Integer id = (Integer) v.getTag();
		switch (id) {
		case 0:
			updateFilterServer(0);
			filter.saveFilterServer(0);
			onFilterServerSelected.OnItemSelectedFilterServer(0);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "SCOOP_SERVER_LIVE", null);
			break;
		case 1:
			updateFilterServer(1);
			filter.saveFilterServer(1);
			onFilterServerSelected
					.OnItemSelectedFilterServer(1);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "SCOOP_SERVER_DEV_ONE",
					null);
			break;
		case 2:
			updateFilterServer(2);
			filter.saveFilterServer(2);
			onFilterServerSelected
					.OnItemSelectedFilterServer(2);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "SCOOP_SERVER_DEV_SIX",
					null);
			break;
		case 3:
			updateFilterServer(3);
			filter.saveFilterServer(3);
			onFilterServerSelected
					.OnItemSelectedFilterServer(3);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "SCOOP_SERVER_DEV_THREE",
					null);
			break;
		case 4:
			updateFilterServer(4);
			filter.saveFilterServer(4);
			onFilterServerSelected
					.OnItemSelectedFilterServer(4);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "SCOOP_SERVER_DEV_FOUR",
					null);
			break;
		case 5:
			updateFilterServer(5);
			filter.saveFilterServer(5);
			onFilterServerSelected
					.OnItemSelectedFilterServer(5);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "SCOOP_SERVER_DEV_FIVE",
					null);
			break;
		case 6:
			updateFilterServer(6);
			filter.saveFilterServer(6);
			onFilterServerSelected
					.OnItemSelectedFilterServer(6);
			Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "SCOOP_SERVER_DEV_ALPHA",
					null);
			break;
		}
		// Runs after every click, including one whose index matched no case.
		dismiss();

	}

	/**
	 * Unchecks all seven images first, which keeps at most one selected; an index outside 0 to 6
	 * leaves none checked.
	 */
	public void updateFilterServer(int filterValue) {
		imgDevOneSelected.setSelected(false);
		imgDevTwoSelected.setSelected(false);
		imgDevThreeSelected.setSelected(false);
		imgDevFourSelected.setSelected(false);
		imgDevFiveSelected.setSelected(false);
		imgAlphaSelected.setSelected(false);
		imgLiveSelected.setSelected(false);
		switch (filterValue) {
		case 0:
			imgLiveSelected.setSelected(true);
			break;
		case 1:
			imgDevOneSelected.setSelected(true);
			break;
		case 2:
			imgDevTwoSelected.setSelected(true);
			break;
		case 3:
			imgDevThreeSelected.setSelected(true);
			break;
		case 4:
			imgDevFourSelected.setSelected(true);
			break;
		case 5:
			imgDevFiveSelected.setSelected(true);
			break;
		case 6:
			imgAlphaSelected.setSelected(true);
			break;
		}
	}

	/**
	 * Holds a single listener and replaces any earlier one.
	 */
	public void setListenerFilterItemLibrary(OnFilterServerSelected filter) {
		onFilterServerSelected = filter;
	}

	/**
	 * Replays the bounce that construction already started once.
	 */
	public void startAnimation() {
		rootView.startAnimation(animBounce);
	}
}
