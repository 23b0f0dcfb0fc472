/*
 * Checks the SQLite-backed data layer in Robolectric. ResponseCacheManager keeps one cached reply
 * per URL, with a later write replacing the earlier one. A download saved through StandardDownload
 * comes back through an inner join of the magazines and downloads tables, and LibraryItemParser
 * turns the joined rows into library items.
 */
package com.torberio.scoop.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.manager.ResponseCacheManager;
import com.torberio.scoop.model.LibraryItemModel;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.LibraryItemParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Test
	public void responseCacheKeepsOneReplyPerUrl() throws Exception {
		// The instance is created once and discarded before the static calls below are used.
		new ResponseCacheManager(AppDelegate.getContext());
		String url = "http://localhost:8765/v1/countries?name='x'";
		ResponseCacheManager.generateResponseCacheModel(url, 1, 2, "e1", new JSONObject("{countries:[1]}"));
		// A second write for the same URL replaces the first, so only e2, 3 and countries [2]
		// remain.
		ResponseCacheManager.generateResponseCacheModel(url, 3, 4, "e2", new JSONObject("{countries:[2]}"));

		ResponseCacheModel cached = ResponseCacheManager.getCacheDataObjFromDB(url);
		assertEquals("e2", cached.E_TAG);
		assertEquals(3, cached.LAST_MODIFIED);
		assertEquals(2, new JSONObject(cached.JSON_RESPONSE).getJSONArray("countries").getInt(0));
		// A URL that was never cached gives null rather than an empty model.
		assertNull(ResponseCacheManager.getCacheDataObjFromDB("http://localhost:8765/v1/languages"));
	}

	@Test
	public void libraryRowsAreReadFromJoinedMagazinesAndDownloads() throws Exception {
		Context context = AppDelegate.getContext();
		// The join below returns a row only if this call filled both magazines and downloads for
		// edition 21.
		StandardDownload.saveDatabase(context, 21, "http://localhost/media/", "ED21", 1, "cover.jpg", "2015-06-01",
				"June", "About it", 100, 1, Global.DOWNLOAD_STATUS.Complete, 210, 1);

		ArrayList<String> tables = new ArrayList<String>(Arrays.asList("magazines", "downloads"));
		ArrayList<String> fields = DatabasePersistentData.getFieldNames(PersistentTable.downloads);
		// Download columns get a "downloads." prefix so they stay unambiguous next to the magazine
		// columns in the join.
		for (int i = 0; i < fields.size(); i++)
			fields.set(i, "downloads." + fields.get(i));
		fields.addAll(Arrays.asList("magazine_thumb_folder", "last_accessed", "magazines.offer_id", "magazines.item_purchase_type"));
		// An empty condition, with the rows ordered by downloads._id.
		JSONObject joined = DatabasePersistentData.loadInnerJoinData(context, tables, fields, "", "downloads._id");

		ArrayList<LibraryItemModel> items = LibraryItemParser.parsedArrayFromArray(joined.getJSONObject("response").getJSONArray("data"));
		assertEquals(1, items.size());
		LibraryItemModel item = items.get(0);
		assertEquals("21", item.getEditionId());
		assertEquals("ED21", item.getEditionCode());
		assertEquals(String.valueOf(Global.DOWNLOAD_STATUS.Complete.ordinal()), item.getDownloadStatus());
		// The cover path is built from the default download folder and the edition id as 21.png;
		// the "cover.jpg" passed in is not used.
		assertEquals(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/covers/21.png", item.getCoverPath());
	}
}
