/*
 * Saves one open-app, one download and one page-view log through their parsers, then reads each
 * row back from its persistent table. From each row it builds the single upload request and the
 * batch string that wraps a list of such requests. The batch is parsed again as JSON so that its
 * fields can be checked. The saved location preference supplies the IP address copied into
 * requests, and the session name is read back from preferences for comparison.
 */
package com.torberio.scoop.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.model.Auth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticLogsTest {

	/**
	 * Pulls the row array out of the response/data envelope that loadData returns, passing no
	 * filter or order argument.
	 */
	private static JSONArray rows(Context context, PersistentTable table) throws Exception {
		return DatabasePersistentData.loadData(context, table, null, null).getJSONObject("response").getJSONArray("data");
	}

	@Test
	public void logsAreSavedAndBuiltIntoUploadBatches() throws Exception {
		Context context = AppDelegate.getContext();
		SharedPreferences prefs = context.getSharedPreferences("com.torberio.scoop", 0);
		// The location JSON is saved before any log, so the built download request can carry its
		// traits.ip_address, 10.0.0.9.
		prefs.edit().putString("pref.scoop.json.location", "{traits:{ip_address:'10.0.0.9'}}").commit();
		Auth auth = new Auth(context);

		new AnalyticOpenAppParser().saveAnalyticLogOpenAppToDatabase(context, auth);
		AnalyticDownloadParser.saveAnalyticLogDownloadToDatabase(context, auth, "session", 31, true);
		new AnalyticPageviewParser().saveAnalyticLogPageViewToDatabase(context, auth, "session", 31, true, "5", 2.5, true);

		JSONObject open = AnalyticOpenAppParser.buildRequestForOpenApp(context, prefs, rows(context, PersistentTable.logs_openapp).getJSONObject(0));
		JSONObject openBatch = new JSONObject(AnalyticOpenAppParser.buildInfoOpenApp(context, new JSONArray().put(open)));
		// The expected session name is whatever the preferences hold when the test runs, not a
		// fixed value.
		assertEquals(prefs.getString("Prefs.Session.Name", null), openBatch.getJSONArray("app_opens").getJSONObject(0).getString("session_name"));
		// The built open-app request carries no user_id field.
		assertFalse(open.has("user_id"));

		JSONObject download = AnalyticDownloadParser.buildRequestForDownloads(context, prefs, rows(context, PersistentTable.logs_download).getJSONObject(0));
		JSONObject downloadBatch = new JSONObject(AnalyticDownloadParser.buildInfoDownload(context, new JSONArray().put(download)));
		assertEquals(31, downloadBatch.getJSONArray("downloads").getJSONObject(0).getInt("item_id"));
		assertEquals("10.0.0.9", download.getString("ip_address"));

		JSONObject page = AnalyticPageviewParser.buildRequestForPageViews(context, prefs, rows(context, PersistentTable.logs_pageview).getJSONObject(0));
		JSONObject pageBatch = new JSONObject(AnalyticPageviewParser.buildInfoPageViews(context, new JSONArray().put(page)));
		// The page argument "5" given when saving comes back as the first element of a numeric
		// page_number array.
		assertEquals(5, pageBatch.getJSONArray("pageviews").getJSONObject(0).getJSONArray("page_number").getInt(0));
	}
}
