/*
 * Shows an untitled, transparent popup with a bounce animation that explains why buffet access was
 * refused, and closes it when the close button is tapped. The message is chosen once during
 * construction from the BUFFET_GRANT_PERMISSION_HANDLE passed in, so it does not change after the
 * dialog is built.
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

import com.torberio.scoop.R;
import com.torberio.scoop.manager.BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

public class BuffetErrorDialog extends Dialog implements OnClickListener {
	private static final String TAG = BuffetErrorDialog.class.getName();
	View rootView;
	CustomTextView txtErrorMessage;
	CustomButton btnClose;

	Animation animBounce;

	/**
	 * Must be assigned before initView runs, because initView reads it to pick the message; it
	 * stays null with the theme constructor.
	 */
	BUFFET_GRANT_PERMISSION_HANDLE grantPermission;

	public BuffetErrorDialog(Context context,
			BUFFET_GRANT_PERMISSION_HANDLE grantPermission) {
		super(context);
		this.grantPermission = grantPermission;
		initView(context);
	}

	/**
	 * No permission result is passed here, so none of the message branches match and the text view
	 * keeps whatever text the layout defines.
	 */
	public BuffetErrorDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	private void initView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buffet_error_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		rootView = findViewById(R.id.layout_buffet_error_dialog);
		txtErrorMessage = (CustomTextView) findViewById(R.id.txt_error_message);
		// Maps the permission result to a string resource. Inconsistent local time and an expired
		// server sync share one message, and any other value leaves the layout's text in place.
		if (grantPermission == BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailSubscriptionExpired) {
			txtErrorMessage.setText(context.getResources().getString(
					R.string.fail_subscription_expired));
		} else if (grantPermission == BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailIncosistentLocalTime
				|| grantPermission == BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailServerSyncExpired) {
			txtErrorMessage.setText(context.getResources().getString(
					R.string.fail_incosistent_local_time));
		} else if (grantPermission == BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailNoSubscription) {
			txtErrorMessage.setText(context.getResources().getString(
					R.string.fail_no_subscription));
		}

		btnClose = (CustomButton) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		animBounce = AnimationUtils.loadAnimation(
				context.getApplicationContext(), R.anim.bounce_dialog);
		// startAnimation begins the bounce at construction time, rather than scheduling it for the
		// next draw.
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

	}

	@Override
	public void onClick(View v) {
		Integer tag = (Integer) v.getTag();

		// The close button is the only view wired to this handler, so any click simply dismisses
		// the dialog.
		dismiss();

	}

	/**
	 * Starts the bounce animation again.
	 */
	public void startAnimation() {
		rootView.startAnimation(animBounce);
	}

}
