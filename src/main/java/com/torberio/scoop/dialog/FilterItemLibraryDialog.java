/*
 * Lets the user pick one of three library filters (all, premium, purchased) in an untitled popup
 * with a bounce animation. On construction it reads the saved filter from Filter and marks the
 * matching check image as selected. A tap on a row or on its check image goes through onClick,
 * which updates the marks, saves the value through Filter, reports it to the
 * OnFilterItemLibrarySelected listener and closes the dialog. The listener must be set with
 * setListenerFilterItemLibrary before any option is tapped.
 */
package com.torberio.scoop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.model.Filter;

public class FilterItemLibraryDialog extends Dialog implements
		OnClickListener {

	private static final String TAG = FilterItemLibraryDialog.class.getName();


	ImageView imgAllSelected;
	ImageView imgPremiumSelected;
	ImageView imgPurchaseSelected;

	View viewFilterAll;
	View viewFilterPremium;
	View viewFilterPurchase;

	Filter filter;
	View rootView;

	Animation animBounce;
	
	/**
	 * Called on every tap of a known option, so it must be non-null by then.
	 */
	public OnFilterItemLibrarySelected onFilterItemLibrarySelected;

	public FilterItemLibraryDialog(Context context) {
		super(context);
		initView(context);
	}

	public FilterItemLibraryDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	
	private void initView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filter_item_library);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		

		viewFilterAll = findViewById(R.id.all_filter_layout);
		viewFilterPremium = findViewById(R.id.premium_filter_layout);
		viewFilterPurchase = findViewById(R.id.purchase_filter_layout);
		
		

		// tags: 1 = all, 2 = premium, 3 = purchased
		imgAllSelected = (ImageView) findViewById(R.id.img_filter_all_selected);
		// All three check images share one background drawable and differ only by the selected
		// state that updateFilterStoreView sets.
		imgAllSelected.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filter_item_library_check));
		imgAllSelected.setTag(1);
		imgAllSelected.setOnClickListener(this);
				
		imgPremiumSelected = (ImageView) findViewById( R.id.img_filter_premium_selected);
		imgPremiumSelected.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filter_item_library_check));
		imgPremiumSelected.setTag(2);
		imgPremiumSelected.setOnClickListener(this);
						
		imgPurchaseSelected = (ImageView) findViewById(R.id.img_filter_purchase_selected);
		imgPurchaseSelected.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filter_item_library_check));
		imgPurchaseSelected.setTag(3);
		imgPurchaseSelected.setOnClickListener(this);

		// Each row carries the same tag as its check image, so tapping either one reaches the same
		// onClick case.
		viewFilterAll.setTag(1);
		viewFilterAll.setOnClickListener(this);

		viewFilterPremium.setTag(2);
		viewFilterPremium.setOnClickListener(this);

		viewFilterPurchase.setTag(3);
		viewFilterPurchase.setOnClickListener(this);

		rootView = findViewById(R.id.layout_filter_item);

		animBounce = AnimationUtils.loadAnimation(
				context.getApplicationContext(), R.anim.bounce_dialog);
		rootView.startAnimation(animBounce);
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

		// The saved value is read only after all views exist, because updateFilterStoreView
		// touches the check images.
		filter = new Filter(context);
		int filterValue = filter.getFilterItemLibraryType();
		this.updateFilterStoreView(filterValue);

	}

	@Override
	public void onClick(View v) {

		Integer tag = (Integer) v.getTag();

		// For tag 2, for instance, the premium mark is set, 2 is saved and then sent to the
		// listener. The view update comes first, so the marks are already current when the
		// listener runs.
		switch (tag) {

		case 1:
			updateFilterStoreView(1);
			filter.saveFilterItemLibrary(1);
			onFilterItemLibrarySelected.OnItemSelectedFilterStore(1);

			break;
		case 2:
			updateFilterStoreView(2);
			filter.saveFilterItemLibrary(2);
			onFilterItemLibrarySelected.OnItemSelectedFilterStore(2);

			break;
		case 3:
			updateFilterStoreView(3);
			filter.saveFilterItemLibrary(3);
			onFilterItemLibrarySelected.OnItemSelectedFilterStore(3);

			break;

		default:
			break;
		}
		// Runs for every tag, including unknown ones, so any tap closes the dialog.
		dismiss();
		
	}

	public void updateFilterStoreView(int filterValue) {

		// All marks are cleared first so that at most one stays selected; a value outside 1 to 3
		// leaves none selected.
		imgAllSelected.setSelected(false);
		imgPremiumSelected.setSelected(false);
		imgPurchaseSelected.setSelected(false);
		
		if (filterValue == 1) {

			imgAllSelected.setSelected(true);


		} else if (filterValue == 2) {

			imgPremiumSelected.setSelected(true);

		} else if (filterValue == 3) {

			imgPurchaseSelected.setSelected(true);

		} 

	}

	public interface OnFilterItemLibrarySelected {
		public void OnItemSelectedFilterStore(int filterValue);

	}

	public void setListenerFilterItemLibrary(OnFilterItemLibrarySelected onFilterItemLibrarySelected) {
		this.onFilterItemLibrarySelected = onFilterItemLibrarySelected;
	}

	/**
	 * Replays the bounce that initView already started once at construction.
	 */
	public void startAnimation() {
		rootView.startAnimation(animBounce);
	}

}
