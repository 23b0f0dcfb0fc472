/*
 * Shows a title-less dialog with the user's current points and the points a purchase costs, and
 * one OK control that closes it. Both constructors call initView, which builds the view in a fixed
 * order: window feature, layout, transparent background, filled-in texts, button wiring, then the
 * bounce animation. The dialog is its own click listener and tells the OK control apart by its
 * integer tag.
 */
package com.torberio.scoop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torberio.scoop.R;

public class ScoopPointDialog extends Dialog implements View.OnClickListener{

	
	private static final String TAG = ScoopPointDialog.class.getName();

	/**
	 * Integer stored as the OK view's tag; onClick reads it back to pick the action.
	 */
	private static final int TAG_OK_DIALOG_SCOOP_POINT = 1;
	
	public ScoopPointDialog(Context context, String currentPoint, String price_point_for_purchase) {
		super(context);
		initView(context, currentPoint, price_point_for_purchase);
	}
	
	public ScoopPointDialog(Context context, int theme, String currentPoint, String price_point_for_purchase) {
		super(context, theme);
		initView(context, currentPoint, price_point_for_purchase);
	}

	private void initView(Context context, String currentPoint, String point_for_purchase) {

		// This must run before setContentView, because Android refuses window feature requests
		// once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scoop_point_dialog);
		// Color 0 is fully transparent, so only the inflated layout's own drawing shows and the
		// default dialog frame does not.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		TextView point_for_purchase_txt = (TextView)findViewById(R.id.point_for_purchase_txt);
		TextView current_scoop_point_txt = (TextView)findViewById(R.id.current_point_txt);
		
		// Each resource string is a format template. The passed value is put into it as is: the
		// purchase price here, the current balance on the next line.
		point_for_purchase_txt.setText(String.format(context.getString(R.string.point_for_purchase), point_for_purchase));
		current_scoop_point_txt.setText(String.format(context.getString(R.string.current_points), currentPoint));
		
		TextView button_ok_scoop_point = (TextView)findViewById(R.id.button_ok_scoop_point);
		button_ok_scoop_point.setTag(TAG_OK_DIALOG_SCOOP_POINT);
		button_ok_scoop_point.setOnClickListener(this);

		View rootView = (View)findViewById(R.id.layout_scoop_point_dialog);
		
		Animation animBounce1 = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.bounce_dialog);
		// The animation is attached rather than started, so the bounce plays when the root view is
		// first drawn.
		rootView.setAnimation(animBounce1);
		//Animate First Animation
		animBounce1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) { }
		});
	
	}

	@Override
	public void onClick(View v) {
        // In this class only the OK control is registered with this listener, and it carries
        // TAG_OK_DIALOG_SCOOP_POINT, so the unboxed tag lands in the dismiss case.
        Integer id = (Integer)v.getTag();        
        switch (id) {
        case TAG_OK_DIALOG_SCOOP_POINT:
        	Log.i("", "click TAG_OK_DIALOG_SCOOP_POINT");
            dismiss();
        	break;
		}
	}
	
	
	
	
	
}
