/*
 * Robolectric tests that cover three paths: the settings share list, a buffet push that ends up as
 * a library row, and an item push that opens the store page. Share targets are registered on the
 * shadow package manager before the settings screen is built, so its dialog can list them. The
 * buffet test buys through BackendCalls and opens the library with push extras. It then polls
 * shownComplete until both the downloads table and the first grid cell report Complete, and only
 * after that checks the file on disk and the magazines table. rows reads any persistent table as
 * the JSON array under response.data.
 */
package com.torberio.scoop.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torberio.scoop.BackendCalls;
import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.StoreDetailActivity;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.gcm.GCMIntentService;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.LibraryItemModel;
import com.torberio.scoop.viewmanager.SettingsViewManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushTest {

	/**
	 * Registers a fake handler for ACTION_SEND with type text/plain, so package queries for
	 * sharing return it. Each call adds one more target, and its activity name is the package name
	 * plus ".ShareActivity".
	 */
	private static void shareTarget(Context context, String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		info.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	@Test
	public void settingsShareListsTheTargetsWithTheFacebookRow() {
		Context context = AppDelegate.getContext();
		shareTarget(context, "com.google.android.gm", "Gmail");
		shareTarget(context, "com.bbm", "BBM");
		shareTarget(context, "com.twitter.android", "Twitter");
		SettingsViewManager settings = Robolectric.buildActivity(SettingsViewManager.class).setup().get();
		settings.findViewById(R.id.txt_share_scoop).performClick();

		// Reads the adapter of the latest AlertDialog. Each row is built through getView with a
		// null convertView and parent, and its text is read from share_target_label.
		ListAdapter rows = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		String[] labels = new String[rows.getCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((TextView) rows.getView(i, null, null).findViewById(R.id.share_target_label)).getText().toString();
		// Labels are joined in adapter order, so the assertion also fixes the order: Gmail, then
		// Twitter, then the Facebook string last. BBM is registered above but is expected not to
		// appear.
		assertEquals("Gmail,Twitter," + context.getString(R.string.share_facebook), String.join(",", labels));
	}

	@Test
	public void buffetPushDeliveryBecomesALibraryRow() throws Exception {
		final Context context = AppDelegate.getContext();
		// the user has bought the premium buffet, which holds item 1004
		String auth = BackendCalls.signIn("push@scoop.test").getAuthorization();
		BackendCalls.payByClickPay(43103, auth);
		// The extras copy a buffet push payload for item 1004 under offer 43103 and become
		// LibraryActivity's starting intent.
		Intent push = new Intent(context, LibraryActivity.class).putExtra("item_id", "1004").putExtra("apnType", "Buffet")
				.putExtra("itemType", "1").putExtra("offerID", "43103").putExtra("offerTypeID", "4");
		final GridView grid = (GridView) Robolectric.buildActivity(LibraryActivity.class, push).setup().get().findViewById(R.id.library_grid);

		// Download and persistence finish asynchronously, so every check below runs only after
		// shownComplete returns true inside BackendCalls.waitFor.
		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shownComplete(context, grid);
			}
		});
		// The downloaded file is expected at the default download path under
		// SCOOP/1004/magazine.pdf.
		assertTrue(new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/1004/magazine.pdf").exists());
		// Exactly one magazine row is expected. It must carry the edition code, media id 202, the
		// buying offer id and purchase type 2.
		JSONArray magazines = rows(context, PersistentTable.magazines);
		assertEquals(1, magazines.length());
		assertEquals("GK-2015-06", magazines.getJSONObject(0).getString("edition_code"));
		assertEquals(202, magazines.getJSONObject(0).getInt("media_id"));
		assertEquals(43103, magazines.getJSONObject(0).getInt("offer_id"));
		assertEquals(2, magazines.getJSONObject(0).getInt("item_purchase_type"));
	}

	@Test
	public void itemPushOpensTheItemPageWithItsMessage() {
		Context context = AppDelegate.getContext();
		Intent message = new Intent().putExtra("APNType", "OpenStoreDetails").putExtra("itemId", "1005")
				.putExtra("title", "New issue").putExtra("alert_message", "Gaya Kota July is out");
		// handleIntent runs the service's message handling on the test thread, so the notification
		// has been posted by the next line.
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		// Takes the first posted notification and starts StoreDetailActivity with the intent saved
		// in its content PendingIntent, as a tap would.
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Activity detail = Robolectric.buildActivity(StoreDetailActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();

		assertNotNull(detail.findViewById(R.id.store_detail_view));
		// The push's alert_message extra is expected as the text of the latest dialog's
		// dialog_message view.
		assertEquals("Gaya Kota July is out", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}

	/** The item's downloads row is complete, and so is the library cell that shows it. */
	public static boolean shownComplete(Context context, GridView grid) throws Exception {
		// The Complete status is compared as its enum ordinal written as a string, both in the
		// table and on the library model.
		String complete = String.valueOf(Global.DOWNLOAD_STATUS.Complete.ordinal());
		JSONArray downloads = rows(context, PersistentTable.downloads);
		// Returns false while the downloads table is still empty. Only the first downloads row and
		// the first grid item are checked.
		return downloads.length() > 0 && downloads.getJSONObject(0).getString("download_status").equals(complete)
				&& ((LibraryItemModel) grid.getAdapter().getItem(0)).getDownloadStatus().equals(complete);
	}

	private static JSONArray rows(Context context, PersistentTable table) throws Exception {
		// Passes null for both trailing arguments and unwraps response.data from the object that
		// loadData returns.
		return DatabasePersistentData.loadData(context, table, null, null).getJSONObject("response").getJSONArray("data");
	}
}
