/*
 * Runs the splash screen's licence check under Robolectric with one Google account registered,
 * then watches the window's progress spinner. The check turns the spinner on during create, and
 * idling the main looper delivers the check's answer; the test expects that answer to be a refusal
 * that hides the spinner.
 */
package com.torberio.scoop.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.torberio.scoop.SplashScreenActivity;
import com.torberio.scoop.application.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	@Test
	public void licenceCheckOfTheSplashIsRefused() {
		shadowOf(AccountManager.get(AppDelegate.getContext())).addAccount(new Account("reader@gmail.com", "com.google"));
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class);
		// the window shows the spinner that the check turns on and its answer turns off
		splash.get().requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The spinner is the platform's progress_circular view, found in the decor view by its
		// android id.
		View spinner = splash.get().getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
		// Only create runs, so the check has started but its answer has not yet been delivered.
		splash.create();
		assertEquals(View.VISIBLE, spinner.getVisibility());

		// Idling runs the answer posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// an allowed licence leaves it spinning; the refusal (not licensed) stops it
		assertEquals(View.GONE, spinner.getVisibility());
	}
}
