/*
 * Tests ClientVersionManager's outcome for different installed app versions and OS releases.
 * installed fakes the app version by wrapping the app context with Resources whose
 * scoop_version_name string is replaced; ShadowBuild sets the OS release. check builds a manager,
 * starts checkVersion and returns the first event. The static getters are then read through the
 * app context, even when the check ran on a wrapped one.
 */
package com.torberio.scoop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.model.Auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The version check: the server names the newest and the lowest supported app version and the
 * lowest OS; the app compares them with its own version name and the OS release.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientVersionTest {

	private final Context app = AppDelegate.getContext();
	private final Calls calls = new Calls();

	/** The app as if installed in another version. */
	private Context installed(final String versionName) {
		Resources res = app.getResources();
		// The anonymous Resources share the app's assets, metrics and configuration. Only the
		// version name id is answered differently; every other id falls through to super.
		final Resources other = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.scoop_version_name ? versionName : super.getString(id);
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return other;
			}
		};
	}

	private Calls.Event check(Context context) throws Exception {
		ClientVersionManager versions = new ClientVersionManager(context, new Auth(context));
		versions.setClientVersionManagerListener(calls);
		versions.checkVersion();
		// next rather than await, because the kind is the result under test.
		return calls.next();
	}

	@Test
	public void currentVersionIsSupported() throws Exception {
		assertEquals("allowed", check(app).kind);
		assertTrue(ClientVersionManager.getAllowedRequest(app));
		assertTrue(ClientVersionManager.getOsIsSupported(app));
	}

	@Test
	public void olderSupportedVersionIsOfferedTheUpdate() throws Exception {
		assertEquals("update", check(installed("0.9.5")).kind);
		// An update offer still leaves requests allowed.
		assertTrue(ClientVersionManager.getAllowedRequest(app));
	}

	@Test
	public void versionBelowTheLowestMustUpdate() throws Exception {
		assertEquals("denied", check(installed("0.8")).kind);
		assertFalse(ClientVersionManager.getAllowedRequest(app));
	}

	/** "1" and "4" are compared as 1.0.0 and 4.0.0 with the server's three-part versions. */
	@Test
	public void versionsWithFewerPartsAreCompared() throws Exception {
		assertEquals("allowed", check(installed("1")).kind);
		ShadowBuild.setVersionRelease("4");
		assertEquals("allowed", check(app).kind);
	}

	@Test
	public void osBelowTheLowestIsNotSupported() throws Exception {
		ShadowBuild.setVersionRelease("2.3.3");
		// With release 2.3.3 and version 0.8, the OS result ("deniedOs") is the one reported, and
		// both flags read false.
		assertEquals("deniedOs", check(installed("0.8")).kind);
		assertFalse(ClientVersionManager.getOsIsSupported(app));
		assertFalse(ClientVersionManager.getAllowedRequest(app));
	}
}
