package com.torberio.scoop.baselayout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

/**
 * Base of the in-layout views (grids, lists, overlays): a FrameLayout that can show the app's
 * message dialog and tell the store to reload.
 */
public class DialogLayout extends FrameLayout {

	/**
	 * Told when a dialog from showDialog closes.
	 */
	private DialogInterface.OnDismissListener mDialogListener;

	public DialogLayout(Context context) {
		super(context);
	}

	public DialogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialogListener(DialogInterface.OnDismissListener listener) {
		mDialogListener = listener;
	}

	/**
	 * The same dialog as BaseActivity.showDialog; it needs an Activity context, and a window that
	 * is gone skips the dialog.
	 */
	public void showDialog(String title, String message) {
		try {
			final Dialog dialog = new Dialog(getContext(), R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_dialog);

			CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.dialog_title);
			CustomTextView messageView = (CustomTextView) dialog.findViewById(R.id.dialog_message);
			CustomButton okButton = (CustomButton) dialog.findViewById(R.id.button_ok);

			titleView.setText(title);
			messageView.setText(message);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(mDialogListener);

			dialog.show();
		} catch (WindowManager.BadTokenException ex) {
			ex.printStackTrace();
		}
	}

	protected void notifyStoreShouldRefresh(boolean isShouldRefresh) {
		AppDelegate application = (AppDelegate) getContext().getApplicationContext();
		application.setIsStoreShouldRefresh(isShouldRefresh);
	}
}
