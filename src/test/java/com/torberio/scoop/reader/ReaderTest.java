/*
 * Covers the reader's page arithmetic, its bookmark storage and the path from a downloaded library
 * item into the PDF reader. The first two tests use IndexPage and BookMarkhandler directly. The
 * third seeds a completed download record and an empty file, and lays out the library grid by hand
 * so that it has a cell to click. It then follows the started intent into MuPDFActivity and
 * bookmarks its page. Bookmarks are read back from the bookmarks table ordered by page_number.
 */
package com.torberio.scoop.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torberio.pdfreader.MuPDFActivity;
import com.torberio.reader.BookMarkhandler;
import com.torberio.reader.IndexPage;
import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.StandardDownload;
import com.torberio.scoop.config.Global;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * Ordering by page_number returns the two rows of a spread with the lower page first.
	 */
	private static JSONArray bookmarks(Context context) throws Exception {
		return DatabasePersistentData.loadData(context, PersistentTable.bookmarks, null, "page_number")
				.getJSONObject("response").getJSONArray("data");
	}

	@Test
	public void indexPageMapsASpreadToItsPagesAndBack() {
		IndexPage index = new IndexPage();
		index.setTotalPage(4);
		// Spread 0 is the cover alone, paired with -1 for an empty side; with four pages, spread 2
		// is pages 3 and 4.
		assertArrayEquals(new int[] { -1, 0 }, index.getPage(0));
		assertArrayEquals(new int[] { 3, 4 }, index.getPage(2));
		// The reverse mapping: page 4 falls in spread 2 and page 5 in spread 3, as (page + 1) / 2
		// gives for these values.
		assertEquals(2, index.getPageLandscape(4));
		assertEquals(3, index.getPageLandscape(5));
	}

	@Test
	public void bookmarkOfALandscapeSpreadIsSavedForBothPagesAndDeleted() throws Exception {
		Context context = AppDelegate.getContext();
		// The context is set statically before the handler is created and used.
		BookMarkhandler.setContext(context);
		BookMarkhandler handler = new BookMarkhandler();
		handler.setTotalPage(4);
		handler.saveBookmarkToDB(true, 21, 2);
		// Saving the same spread twice still leaves two rows, one per page, so a repeated save
		// adds no duplicates.
		handler.saveBookmarkToDB(true, 21, 2);
		JSONArray rows = bookmarks(context);
		assertEquals(2, rows.length());
		// Landscape spread 2 of a four-page item is stored as pages 3 and 4, the same pair that
		// getPage(2) returns.
		assertEquals(3, rows.getJSONObject(0).getInt("page_number"));
		assertEquals(4, rows.getJSONObject(1).getInt("page_number"));

		handler.deleteBookmarkFromDB(true, 21, 2);
		assertEquals(0, bookmarks(context).length());
	}

	@Test
	public void libraryOpensADownloadedPdfInTheReaderWhichKeepsABookmark() throws Exception {
		Context context = AppDelegate.getContext();
		// the database first: creating it clears the SCOOP folder
		StandardDownload.saveDatabase(context, 1004, "", "GK-2015-06", 1, "", "2015-06-01", "Gaya Kota June", "About it", 202, 1,
				Global.DOWNLOAD_STATUS.Complete, 31004, 1);
		File pdf = new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/1004/magazine.pdf");
		pdf.getParentFile().mkdirs();
		// The PDF file is created empty; the reader adapter below still counts one page for it.
		new FileOutputStream(pdf).close();

		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		GridView grid = (GridView) library.findViewById(R.id.library_grid);
		// Measuring and laying the grid out at 480x800 creates its cells, so that getChildAt(0)
		// has a view to pass to the click.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		// The click is checked through the next started activity that the shadow recorded, without
		// running it.
		Intent intent = shadowOf(library).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(pdf.getPath(), intent.getData().getPath());
		assertEquals("1004", intent.getStringExtra("edition_id"));
		// Ids travel as string extras: edition 1004 and media 202 from the saved record.
		assertEquals("202", intent.getStringExtra("media_id"));

		// The reader is started with the same intent that the library produced.
		MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		assertEquals("Gaya Kota June", ((TextView) reader.findViewById(R.id.reader_title)).getText().toString());
		assertEquals(1, ((ViewPager) reader.findViewById(R.id.reader_pager)).getAdapter().getCount());
		View bookmark = reader.findViewById(R.id.reader_btn_bookmark);
		assertFalse(bookmark.isSelected());
		bookmark.performClick();
		assertTrue(bookmark.isSelected());
		// The bookmark is stored for edition 1004 at page 0, the single page of the empty file.
		assertEquals(1004, bookmarks(context).getJSONObject(0).getInt("edition_id"));
		assertEquals(0, bookmarks(context).getJSONObject(0).getInt("page_number"));
	}
}
