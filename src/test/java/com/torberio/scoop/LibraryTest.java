/*
 * Robolectric test that signs in through the app's own HttpService against the backend replacement
 * and downloads free item 1006 with AppDelegate.downloadEdition. It checks the downloaded file and
 * the upload of the download log row. It then verifies that LibraryActivity lists the item.
 */
package com.torberio.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.component.InternalAnalyticLogManager;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.manager.OpenMagazineManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.LibraryItemModel;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void freeItemIsDownloadedIntoTheLibrary() throws Exception {
		AppDelegate app = (AppDelegate) AppDelegate.getContext();
		HttpService http = new HttpService();
		// Registration and login go through the app's HttpService rather than BackendCalls, so the
		// app's request code is exercised.
		http.connectToServiceWithHeader("application/json", Global.USER_CAS,
				"{username:'lib@example.com',email:'lib@example.com',password:'hash1'}", "POST", null, false, null);
		JSONObject login = new JSONObject(http.connectToServiceWithHeader("application/x-www-form-urlencoded", Global.AUTH_URL_CAS,
				"grant_type=password&username=lib@example.com&password=hash1&client_id=2&scope=x&device_id=d1", "POST", null, false, null)
				.getResponseBody());
		Auth auth = new Auth(app);
		auth.saveToken(login);
		auth.saveAuthCredentialToCache(login);
		// An OpenMagazineManager is constructed before checkingDownloadStatus is polled, as in the
		// other download tests.
		new OpenMagazineManager(app, null);

		// item 1006 has a free offer
		app.downloadEdition(new JSONObject().put("id", 1006), app, null, 31006, 1);
		// Polls for up to 10 seconds in 100 ms network waits. The assertion after the loop turns a
		// timeout into a test failure.
		long end = System.currentTimeMillis() + 10000;
		while (!OpenMagazineManager.checkingDownloadStatus(1006, "") && System.currentTimeMillis() < end)
			StartTest.waitForNetwork(100);
		assertTrue(OpenMagazineManager.checkingDownloadStatus(1006, ""));
		assertTrue(new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/1006/magazine.pdf").exists());
		// the download's log row goes up with the other logs; the server's 201 clears it
		InternalAnalyticLogManager logs = new InternalAnalyticLogManager(app, auth);
		// Exactly one log row must exist before sending. This means the download wrote one row,
		// and the wait for zero that follows shows the upload cleared it.
		assertEquals(1, DatabasePersistentData.getCountRowTable(app, PersistentTable.logs_download, null));
		logs.sendLog();
		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabasePersistentData.getCountRowTable(AppDelegate.getContext(), PersistentTable.logs_download, null) == 0;
			}
		});
		((Thread) ReflectionHelpers.getField(logs, "thread")).interrupt();

		// The library screen is opened only after the download is complete, so its grid is
		// expected to start with item 1006.
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		StartTest.waitForNetwork(500);
		GridView grid = (GridView) library.findViewById(R.id.library_grid);
		assertEquals("1006", ((LibraryItemModel) grid.getAdapter().getItem(0)).getEditionId());
	}
}
