/*
 * Shows an untitled popup with a transparent window and a bounce animation that offers the premium
 * buffet subscription. The constructor builds the views, asks BuffetManager whether the user is
 * already premium, and shows either the purchased row or the clickable purchase row. onClick
 * routes taps by integer view tags to a BannerBuffetPurchaseListener. A purchase tap installs the
 * edition grid as that listener when it is an EditionGridViewStore; the premium-list tap only acts
 * once some listener has been set.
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
import android.widget.LinearLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.baselayout.DialogLayout;
import com.torberio.scoop.cor.Offers;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.store.element.EditionGridViewStore;
import com.torberio.scoop.view.CustomTextView;

public class BannerStoreBuffetDialog extends Dialog implements
		OnClickListener {

	private static final String TAG = BannerStoreBuffetDialog.class.getName();

	/**
	 * View tags that onClick reads back to tell the purchase row (1) from the premium-list link
	 * (2).
	 */
	public static final int TAG_PURCHASE_BUFFET = 1;
	public static final int TAG_VIEW_PREMIUM_LIST = 2;

	public static boolean BUFFET_TRUE = true;
	LinearLayout btnBannerScoopPremumBuffet;
	LinearLayout btnBannerScoopPremumBuffetPurchsed;
	DialogLayout editionGridView;
	View rootView;

	Animation animBounce;
	// Offers
	private Offers offers;

	/**
	 * Receives the click callbacks; it is set through setBannerBuffePurchaseListener or, on a
	 * purchase tap, replaced by the edition grid when that grid is an EditionGridViewStore.
	 */
	BannerBuffetPurchaseListener _listner;

	// view premium magazines list
	private CustomTextView mViewPremiumMagazinesList;

	public BannerStoreBuffetDialog(Context context, DialogLayout editionGridView) {
		super(context);

		initView(context, editionGridView);
	}

	private void initView(Context context, DialogLayout editionGridView) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baner_buffet_store_dialog);
		// A color value of 0 makes the window background fully transparent, so only the layout's
		// own shape is drawn.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.editionGridView = editionGridView;
		rootView = findViewById(R.id.layout_baner_store_dialog);
		btnBannerScoopPremumBuffet = (LinearLayout) findViewById(R.id.btnBannerScoopPremumBuffet);
		btnBannerScoopPremumBuffetPurchsed = (LinearLayout) findViewById(R.id.btnBannerScoopPremumBuffetPurchsed);

		mViewPremiumMagazinesList = (CustomTextView) findViewById(R.id.txt_view_premium_magazines_list);

		mViewPremiumMagazinesList.setTag(TAG_VIEW_PREMIUM_LIST);
		mViewPremiumMagazinesList.setOnClickListener(this);

		animBounce = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.bounce_dialog);

		// Clickability is set before the visibility choice below; callers can turn it off later
		// through setEnableButtonPurchase, using the dialog reference that the purchase callback
		// hands them.
		setEnableButtonPurchase(true);
		// Both rows start hidden so that exactly one is made visible by the premium check. Only
		// the purchase row gets a tag and a click listener, so taps on the purchased row do
		// nothing.
		btnBannerScoopPremumBuffetPurchsed.setVisibility(View.GONE);
		btnBannerScoopPremumBuffet.setVisibility(View.GONE);

		BuffetManager buffetManager = new BuffetManager(this.getContext());
		boolean isBuffet = buffetManager.isPremiumUser();
		if (isBuffet) {
			// already purchased
			btnBannerScoopPremumBuffetPurchsed.setVisibility(View.VISIBLE);

		} else {
			// show button purchase
			btnBannerScoopPremumBuffet.setVisibility(View.VISIBLE);
			btnBannerScoopPremumBuffet.setTag(TAG_PURCHASE_BUFFET);
			btnBannerScoopPremumBuffet.setOnClickListener(this);
		}

		// Offer
		offers = new Offers(context);
		// setAnimation only schedules the bounce to run when the view is next drawn, so it plays
		// as the dialog first appears; startAnimation replays it later.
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

	}

	public void setEnableButtonPurchase(boolean statusBtn) {
		if (statusBtn) {
			btnBannerScoopPremumBuffet.setClickable(true);
		} else {
			btnBannerScoopPremumBuffet.setClickable(false);
		}

	}

	@Override
	public void onClick(View v) {
		Integer tag = (Integer) v.getTag();

		switch (tag) {
		case TAG_PURCHASE_BUFFET:
			// The dialog stays open in this case, and the listener receives the dialog itself. If
			// the grid is not an EditionGridViewStore, the tap does nothing.
			if (editionGridView instanceof EditionGridViewStore) {
				this.setBannerBuffePurchaseListener((EditionGridViewStore) editionGridView);
				_listner.onBannerBuffetPurchaseListener(BannerStoreBuffetDialog.this);
			}

			break;
		case TAG_VIEW_PREMIUM_LIST:

			// Without a listener this tap neither notifies anyone nor dismisses the dialog; with
			// one, the listener runs before the dialog closes.
			if (_listner != null) {
				_listner.onBannerBuffetViewPremiumListItem();
				dismiss();
			}
			break;
		default:
			dismiss();
			break;
		}

	}

	/**
	 * Starts the bounce animation again.
	 */
	public void startAnimation() {
		rootView.startAnimation(animBounce);
	}

	public void setBannerBuffePurchaseListener(
			BannerBuffetPurchaseListener _listner) {
		this._listner = _listner;
	}

	/**
	 * Callbacks for the two tappable parts of the banner: a purchase request that carries the
	 * dialog, and a request to show the premium list.
	 */
	public interface BannerBuffetPurchaseListener {

		public void onBannerBuffetPurchaseListener(
				BannerStoreBuffetDialog dialogBuffet);

		public void onBannerBuffetViewPremiumListItem();

	}

}
