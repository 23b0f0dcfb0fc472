package com.torberio.scoop.model;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class GoogleLicense {

	/**
	 * Null until checkLicense gets past the account check; getChecker returns it as is.
	 */
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;

	/**
	 * Created only in checkLicense; displayResult posts to it, so it relies on checkLicense having
	 * run with an account present.
	 */
	private Handler mHandler;
	private Activity mActivity;

	public GoogleLicense(Activity activity) {
		this.mActivity = activity;
	}

	public void checkLicense() {
		int account_num = getNumAccount();

		// With zero accounts, only the dialog is shown and no license check starts.
		if (account_num == 0) {
			displayDialogGoogleAccount(mActivity.getString(R.string.google_not_found),
					mActivity.getString(R.string.setup_google_message), mActivity.getString(R.string.sign_in));
			return;
		}
		if (Global.DEBUG_MODE) {
			String msg = "Account #: " + account_num;
			Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
		}

		// Bound to the Looper of the thread that calls checkLicense, so the call must come from a
		// thread that has one.
		mHandler = new Handler();

		String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Construct the LicenseChecker with a policy.
		mChecker = new LicenseChecker(mActivity.getApplicationContext(), new ServerManagedPolicy(mActivity, new AESObfuscator(
				Global.GOOGLE_LICENSE_SALT, mActivity.getPackageName(), deviceId)), "YOUR_LICENSE_PUBLIC_KEY");
		
		// Stays visible until displayResult hides it, which happens only on the dontAllow path.
		mActivity.setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	public boolean isSignInGoogle(){
		int account_num = getNumAccount();

		if (account_num == 0) {
			return false;
		}
		return true;
	}

	public int getNumAccount() {
		// Uses only the number of "com.google" accounts, not the accounts themselves.
		int num = AccountManager.get(mActivity).getAccountsByType("com.google").length;
		return num;
	}

	/**
	 * The dialog cannot be cancelled or dismissed by touching outside it. Its button is the only
	 * way out: it starts the Google add-account flow, dismisses the dialog and finishes the
	 * Activity.
	 */
	public void displayDialogGoogleAccount(String title, String message, String button_str) {
		
		try {
			final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogTranslucent);

			dialog.setContentView(R.layout.global_custom_dialog);
			
			CustomTextView dialog_title 	= (CustomTextView) dialog.findViewById(R.id.dialog_title);
			CustomTextView dialog_message 	= (CustomTextView) dialog.findViewById(R.id.dialog_message);
			Button button_ok 				= (Button) dialog.findViewById(R.id.button_ok);
			
			// set text
			dialog_title.setText(title);
			dialog_message.setText(message);
			button_ok.setText(button_str);
			
			// ok button
			button_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AccountManager am = AccountManager.get(mActivity.getApplicationContext());
					am.addAccount("com.google", null, null, null, mActivity, null, null);
					dialog.dismiss();
					mActivity.finish();
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		

	}

	/**
	 * Each callback checks isFinishing before any UI work.
	 */
	protected class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		
		/**
		 * Only logs the reason.
		 */
		public void allow(int reason) {
			Logging.setLog(Logging.LOGTYPE.error, "", "OKOKOK~~~ license allow: "+reason, null);
			if (mActivity.isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
		}

		public void dontAllow(int reason) {
			Logging.setLog(Logging.LOGTYPE.error, "", "OKOKOK~~~ license dontAllow: "+reason, null);
			if (mActivity.isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// 291 is the licensing policy's RETRY response
			else if (reason != 291 && !Global.DISABLE_GOOGLE_LICENSE) {
				
				displayResult("NOT_LICENSED");
			}
		}

		/**
		 * Logs the error code; no UI action follows.
		 */
		public void applicationError(int errorCode) {
			
			Logging.setLog(Logging.LOGTYPE.error, "", "OKOKOK~~~ license error: "+errorCode, null);
			
			if (mActivity.isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
		}
	}

	/**
	 * Posts to mHandler to turn off the progress indicator on the Handler's thread.
	 */
	private void displayResult(final String result) {
		mHandler.post(new Runnable() {
			public void run() {

				mActivity.setProgressBarIndeterminateVisibility(false);
			}
		});

	}

	/**
	 * Its button opens the Play store link from resources, dismisses the dialog, calls removeGPS
	 * on the application and finishes the Activity. This requires the application context to be an
	 * AppDelegate.
	 */
	private void showNotAllowLicensedDialog(String title, String message, String button_str) {
		try {
			final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogTranslucent);

			dialog.setContentView(R.layout.global_custom_dialog);
			
			CustomTextView dialog_title 	= (CustomTextView) dialog.findViewById(R.id.dialog_title);
			CustomTextView dialog_message 	= (CustomTextView) dialog.findViewById(R.id.dialog_message);
			CustomButton button_ok 			= (CustomButton) dialog.findViewById(R.id.button_ok);
			
			// set text
			dialog_title.setText(title);
			dialog_message.setText(message);
			button_ok.setText(button_str);
			
			// ok button
			button_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mActivity.getString(R.string.googleplay_market_link)));
					mActivity.startActivity(intent);
					dialog.dismiss();
					AppDelegate app = (AppDelegate) mActivity.getApplicationContext();
					app.removeGPS();
					mActivity.finish();
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

	}

	public LicenseChecker getChecker() {
		return mChecker;
	}

}
