package com.torberio.scoop.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberio.scoop.R;

/**
 * Base of the screens drawn over a tiled background (PurchaseActivity, TcashManager,
 * FinnetListActivity). Subclasses set mIsPhone from the screen size.
 */
public abstract class BackgroundRepeatActivity extends BaseActivity {

	protected boolean mIsPhone;

	/**
	 * A tiled bitmap background can come back stretched after the activity was in the
	 * background, so its repeat mode is set again (called from onResume).
	 */
	protected void fixBackgroundRepeat(FrameLayout frame) {
		Drawable background = frame.getBackground();
		if (background instanceof BitmapDrawable) {
			BitmapDrawable bitmap = (BitmapDrawable) background;
			bitmap.mutate();
			bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}

	/**
	 * Update dialog: install opens the app's Play Store page. An empty button text hides that
	 * button, so an empty installText leaves only dismiss (unsupported OS) and an empty
	 * dismissText only install (version no longer allowed).
	 */
	public static void showVersionUpdateAvailable(final Activity activity, String title, String message,
			String installText, String dismissText) {
		try {
			final Dialog dialog = new Dialog(activity, R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_confirmation_dialog);

			TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
			TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
			Button installButton = (Button) dialog.findViewById(R.id.button_ok);
			Button dismissButton = (Button) dialog.findViewById(R.id.button_cancel);

			titleView.setText(title);
			messageView.setText(message);
			installButton.setText(installText);
			dismissButton.setText(dismissText);
			if (installText.equals("")) {
				installButton.setVisibility(View.GONE);
			}
			if (dismissText.equals("")) {
				dismissButton.setVisibility(View.GONE);
			}

			installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(activity.getString(R.string.googleplay_market_link)));
					activity.startActivity(intent);
					dialog.dismiss();
				}
			});
			dismissButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
}
