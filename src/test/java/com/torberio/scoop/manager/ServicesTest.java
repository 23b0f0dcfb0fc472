/*
 * Runs two Robolectric tests against the app's background services: the analytics logger's upload
 * cycle and the push-messaging registration. The upload test fills three log tables and starts one
 * send. It then polls until the page-view table is empty and interrupts the logger's thread before
 * counting the rows that remain. The push test wraps the messaging component in an anonymous
 * subclass, so each successful reply goes both to the component's own handler and to a shared
 * Calls recorder. The test awaits those replies in order: register first, then unregister.
 */
package com.torberio.scoop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.InternalAnalyticLogManager;
import com.torberio.scoop.component.gcm.CloudMessaging;
import com.torberio.scoop.model.Auth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The background services: analytics upload and push registration. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private final Context context = AppDelegate.getContext();
	private final Calls calls = new Calls();

	/** One cycle sends at most ten rows per table and deletes the rows the server took (201). */
	@Test
	public void analyticsUploadDeletesTheAcceptedRows() throws Exception {
		Calls.locate(context);
		InternalAnalyticLogManager logs = new InternalAnalyticLogManager(context, new Auth(context));
		// Twelve open-app rows against the ten-per-table cap: 12 - 10 leaves the 2 rows that the
		// later count expects in logs_openapp.
		for (int i = 0; i < 12; i++)
			logs.openAppLogFlag();
		logs.downloadLogFlag(context, 1006, false);
		logs.pageviewLogFlag(context, 1006, true, "3", 4.5, true);

		logs.sendLog();
		Calls.until(new Calls.Check() {
			public boolean done() {
				// An empty page-view table is taken as the sign that the cycle finished; its
				// single row is under the cap, so it goes once accepted.
				return DatabasePersistentData.getCountRowTable(context, PersistentTable.logs_pageview, null) == 0;
			}
		});
		((Thread) ReflectionHelpers.getField(logs, "thread")).interrupt();
		assertEquals(2, DatabasePersistentData.getCountRowTable(context, PersistentTable.logs_openapp, null));
		assertEquals(0, DatabasePersistentData.getCountRowTable(context, PersistentTable.logs_download, null));
	}

	@Test
	public void pushTokenIsRegisteredAndUnregistered() throws Exception {
		// the push services know the device by its ANDROID_ID, which every device has
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "push-device");
		CloudMessaging push = new CloudMessaging(context) {
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				// The parent handler runs before the reply is recorded, so whatever it updates is
				// in place by the time await returns and isIdRegistered is read.
				super.onTaskRequestSuccess(tag, response);
				calls.onTaskRequestSuccess(tag, response);
			}
		};
		push.registerId(context);
		// await waits on the recorder for an "ok" event; its tag says which request the reply
		// belongs to.
		Calls.Event registered = calls.await("ok");
		assertEquals("register", registered.tag);
		assertEquals("Registered", registered.json().getJSONObject("response").getString("message"));
		assertTrue(push.isIdRegistered());

		push.unregisterId(context);
		Calls.Event unregistered = calls.await("ok");
		assertEquals("unregister", unregistered.tag);
		// the server knew the device's token
		assertEquals("Unregistered", unregistered.json().getJSONObject("response").getString("message"));
		assertFalse(push.isIdRegistered());
	}
}
