/*
 * Lists the offers for one product in an untitled popup with a bounce animation. initView titles
 * the dialog with the product name and shows a divider only for non-buffet products. It then hands
 * the offer models to an OfferAdapter, which also receives this dialog and the caller's
 * OfferListener. All offer interaction happens in the adapter; this class only builds the view
 * once.
 */
package com.torberio.scoop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.adapter.OfferAdapter;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.view.CustomTextView;

import java.util.ArrayList;

public class OfferDialog extends Dialog {

	private static final String TAG = OfferDialog.class.getName();

	Context context;

	ListView list_display_offer;
	CustomTextView title_offer_dialog;

	/**
	 * Holds the list given to the constructor; this class only passes it on to the adapter.
	 */
	ArrayList<DisplayOfferModel> displayOfferModels;
	Filter filter;
	View line_offer_not_buffet;
	RelativeLayout layoutOfferBuffet;

	OfferAdapter.OfferListener offerListener;

	public OfferDialog(Context context,
			ArrayList<DisplayOfferModel> displayOfferModels, boolean isBuffet,
			String productName, OfferAdapter.OfferListener offerListener) {
		super(context);

		this.initView(context, displayOfferModels, isBuffet, productName,
				offerListener);
	}

	public OfferDialog(Context context, int theme,
			ArrayList<DisplayOfferModel> displayOfferModels, boolean isBuffet,
			String productName, OfferAdapter.OfferListener offerListener) {
		super(context, theme);

		this.initView(context, displayOfferModels, isBuffet, productName,
				offerListener);
	}

	private void initView(Context context,
			ArrayList<DisplayOfferModel> displayOfferModels, boolean isBuffet,
			String productName, OfferAdapter.OfferListener offerListener) {

		this.context = context;

		this.displayOfferModels = displayOfferModels;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offer_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		title_offer_dialog = (CustomTextView) findViewById(R.id.title_offer_dialog);
		list_display_offer = (ListView) findViewById(R.id.list_display_offer);
		line_offer_not_buffet = findViewById(R.id.line_offer_not_buffet);

		String offer_name = productName;
		title_offer_dialog.setText(offer_name);

		// The divider line is hidden for buffet products and shown otherwise.
		if (isBuffet) {
			line_offer_not_buffet.setVisibility(View.GONE);
		} else {
			line_offer_not_buffet.setVisibility(View.VISIBLE);
		}

		// The adapter receives this dialog along with the models. The listener is attached only
		// after the adapter has been set on the list.
		OfferAdapter adapter = new OfferAdapter(context, displayOfferModels,
				this);
		list_display_offer.setAdapter(adapter);
		adapter.setOfferListener(offerListener);

		View rootView = findViewById(R.id.offer_dialog);

		Animation animBounce = AnimationUtils.loadAnimation(
				context.getApplicationContext(), R.anim.bounce_dialog);
		// setAnimation makes the bounce play on the first draw, when the dialog is shown. The
		// animation is kept only in a local variable, so this class offers no way to replay it.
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

}
