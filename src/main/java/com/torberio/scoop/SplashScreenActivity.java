package com.torberio.scoop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torberio.scoop.introduction.IntroductionPageActivity;
import com.torberio.scoop.model.GoogleLicense;

/**
 * The launcher. It runs the licence check, shows the introduction on the first run and then
 * opens the store, passing on the extras it was started with (open_free_magz from the reminder).
 */
public class SplashScreenActivity extends Activity implements IntroductionPageActivity.IntroductionSkipListener {

	private GoogleLicense googleLicense;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		googleLicense = new GoogleLicense(this);
		googleLicense.checkLicense();
		// Without a Google account the check shows its own dialog, which offers to add one and
		// closes this screen.
		if (!googleLicense.isSignInGoogle()) {
			return;
		}

		// StoreActivity clears this flag on its first load.
		boolean firstRun = getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE)
				.getBoolean("Prefs.First_Load", true);
		if (firstRun) {
			IntroductionPageActivity.setListenerIntroductionSkip(this);
			startActivityForResult(new Intent(this, IntroductionPageActivity.class), 0);
		} else {
			onIntroducionSkip();
		}
	}

	/**
	 * Skip, or Next on the last page.
	 */
	@Override
	public void onIntroducionSkip() {
		Intent intent = new Intent(this, StoreActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}

	/**
	 * The introduction was left with Back: the app closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (googleLicense.getChecker() != null) {
			googleLicense.getChecker().onDestroy();
		}
	}
}
