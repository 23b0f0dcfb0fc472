/*
 * Shows a password-protected PDF edition in a ViewPager whose positions are single pages in
 * portrait or two-page spreads in landscape, and positionPages maps each position to its page
 * indices. onCreate opens the file through PdfCore, builds that mapping, sets up the static reader
 * helpers and restores the last page read. From then on the pager drives the screen through
 * showPage and logPageView. Each pager item is rendered on a background AsyncTask, and a tap on a
 * drawn page is mapped back to PDF coordinates to look for a link. Bookmarks, thumbnails and the
 * saved last page convert between page indices and pager positions through getPositionOfPage and
 * getPageOfPosition.
 */
package com.torberio.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.pdfreader.core.PdfCore;
import com.torberio.pdfreader.thumbnail.ThumbnailPageAdapter;
import com.torberio.reader.BookMarkhandler;
import com.torberio.reader.ConfigurationPDF;
import com.torberio.reader.CustomDraw;
import com.torberio.reader.EventLogPDF;
import com.torberio.reader.IndexPage;
import com.torberio.reader.WebViewLink;
import com.torberio.scoop.MainClass;
import com.torberio.scoop.R;
import com.torberio.scoop.component.AnalyticsUtil;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.InternalAnalyticLogManager;
import com.torberio.scoop.component.PDFSetting;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The PDF reader that OpenMagazineManager opens: the file Uri as data, with the extras edition_id,
 * media_id and file_version, from which MainClass derives the file's password. The renderer core
 * draws the pages; in landscape two pages stand side by side (IndexPage's spreads, the first page
 * alone on the right), and CustomDraw shows the page numbers until a page is drawn. The reader keeps
 * bookmarks (BookMarkhandler), lists the edition's page thumbnails (ThumbnailPageAdapter), opens
 * tapped links in WebViewLink, reopens at the last page read (PDFSetting) and logs how long each
 * page was on screen (EventLogPDF, InternalAnalyticLogManager).
 */
public class MuPDFActivity extends Activity implements View.OnClickListener,
		ThumbnailPageAdapter.ThumbnailPageImageOnClickListener {

	/**
	 * Opened once in onCreate and shared by the background render tasks and the tap handler, which
	 * check each page index against pageCount before using it.
	 */
	private PdfCore core;
	private int pageCount;
	/** Pages in portrait, spreads in landscape. */
	private int positionCount;
	/**
	 * For each position, the 0-based page indices shown from left to right. An index outside
	 * 0..pageCount-1 marks an empty slot, which is skipped when labelling, rendering and
	 * hit-testing.
	 */
	private int[][] positionPages;
	private boolean isLandscape;
	private long editionId;
	private IndexPage indexPage = new IndexPage();
	private BookMarkhandler bookMarkhandler = new BookMarkhandler();
	private Set<Integer> bookmarkedPages = new HashSet<Integer>();
	private PDFSetting pdfSetting;
	private InternalAnalyticLogManager logManager;
	/**
	 * The elapsedRealtime value at which the page now on screen appeared. showPage and onResume
	 * reset it, so logPageView measures only the time the page was visible.
	 */
	private long pageShownAt;

	private ViewPager pager;
	private ImageButton btnBookmark;
	private ListView thumbnailList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String strEditionId = getIntent().getStringExtra("edition_id");
		String mediaId = getIntent().getStringExtra("media_id");
		String fileVersion = getIntent().getStringExtra("file_version");
		// The file is located from the Uri's path alone, and the thumbs folder is looked up beside
		// it.
		File file = new File(getIntent().getData().getPath());

		core = new PdfCore();
		// The password is derived from the three extras. If opening fails, the activity finishes
		// before any later field is set.
		String password = new MainClass().getPassword(fileVersion, mediaId, strEditionId);
		if (!core.openFile(file.getAbsolutePath(), password)) {
			Toast.makeText(this, R.string.reader_cannot_open, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		pageCount = core.countPages();
		// Long.parseLong throws NumberFormatException when edition_id is missing or not a number.
		editionId = Long.parseLong(strEditionId);
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// In landscape the count is half the pages plus one, leaving room for the lone first page:
		// 10 pages give 6 positions and 9 pages give 5.
		positionCount = isLandscape ? pageCount / 2 + 1 : pageCount;
		positionPages = new int[positionCount][];
		indexPage.setTotalPage(positionCount);
		for (int i = 0; i < positionCount; i++) {
			// IndexPage supplies each spread's indices, while portrait positions map one to one
			// onto pages.
			positionPages[i] = isLandscape ? indexPage.getPage(i) : new int[] { i };
		}
		CustomDraw.setLastPage(positionCount);

		ConfigurationPDF.setContext(getApplicationContext());
		ConfigurationPDF.setOrientation(getResources().getConfiguration().orientation);
		BookMarkhandler.setContext(getApplicationContext());
		bookMarkhandler.setTotalPage(positionCount);

		logManager = new InternalAnalyticLogManager(this, new Auth(this));
		String title = AnalyticsUtil.getEditionName(this, strEditionId, DatabasePersistentData.PersistentTable.magazines);
		EventLogPDF.setEditionId(strEditionId);
		EventLogPDF.setTitle(title);
		EventLogPDF.setIsLandscapeOrientation(isLandscape);
		EventLogPDF.setSessionName(getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE)
				.getString("Prefs.Session.Name", ""));

		setContentView(R.layout.pdf_reader);
		((TextView) findViewById(R.id.reader_title)).setText(title);
		findViewById(R.id.reader_btn_close).setOnClickListener(this);
		findViewById(R.id.reader_btn_thumbnails).setOnClickListener(this);
		btnBookmark = (ImageButton) findViewById(R.id.reader_btn_bookmark);
		btnBookmark.setOnClickListener(this);
		thumbnailList = (ListView) findViewById(R.id.reader_thumbnail_list);
		thumbnailList.setAdapter(new ThumbnailPageAdapter(this, getThumbnailFiles(file.getParentFile()), this));
		loadBookmarks();

		// readSetting reports whether a saved last page exists. The saved page index is turned
		// into a position and clamped to the valid range.
		pdfSetting = new PDFSetting(this, editionId);
		int startPosition = 0;
		if (pdfSetting.readSetting()) {
			startPosition = getPositionOfPage(pdfSetting.getLastPage());
		}
		pager = (ViewPager) findViewById(R.id.reader_pager);
		pager.setAdapter(new PageAdapter());
		pager.setCurrentItem(startPosition);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Logs the outgoing page before showPage overwrites EventLogPDF's page number and
				// pageShownAt. Swapping these two calls would credit the elapsed time to the new
				// page.
				logPageView();
				showPage(position);
			}
		});
		// The listener is attached after setCurrentItem, so the start page is set up here
		// directly.
		showPage(startPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the timer so that time spent away from the activity is not counted.
		pageShownAt = SystemClock.elapsedRealtime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the current page's view time and stores the first real page of the position, so
		// the reader reopens there.
		logPageView();
		pdfSetting.setLastPage(getPageOfPosition(pager.getCurrentItem()));
		pdfSetting.writeSetting();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reader_btn_close) {
			finish();
		} else if (v.getId() == R.id.reader_btn_bookmark) {
			toggleBookmark();
		} else if (v.getId() == R.id.reader_btn_thumbnails) {
			thumbnailList.setVisibility(thumbnailList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void thumbnailPageImageOnClick(int page) {
		thumbnailList.setVisibility(View.GONE);
		// The thumbnail's page index is converted to a position and clamped. When the position
		// changes, onPageSelected logs the old page and shows the new one.
		pager.setCurrentItem(getPositionOfPage(page));
	}

	private void showPage(int position) {
		EventLogPDF.setPageNumber(getPageLabel(position));
		EventLogPDF.setOnline(isOnline());
		pageShownAt = SystemClock.elapsedRealtime();
		// The button is highlighted if any page of the position is bookmarked.
		btnBookmark.setSelected(isBookmarked(position));
	}

	/** Records how long the page in EventLogPDF was on screen. */
	private void logPageView() {
		// Elapsed milliseconds become seconds, so 4500 ms is logged as 4.5.
		double duration = (SystemClock.elapsedRealtime() - pageShownAt) / 1000.0;
		logManager.pageviewLogFlag(this, editionId, !isLandscape, EventLogPDF.getPageNumber(), duration,
				EventLogPDF.isOnline());
	}

	/** The 1-based numbers of the pages shown, e.g. "5" in portrait or "4,5" for a spread. */
	private String getPageLabel(int position) {
		StringBuilder label = new StringBuilder();
		for (int page : positionPages[position]) {
			// Out-of-range slots are left out, so a spread that holds only page index 0 is
			// labelled "1", with no comma.
			if (page >= 0 && page < pageCount) {
				if (label.length() > 0) {
					label.append(",");
				}
				label.append(page + 1);
			}
		}
		return label.toString();
	}

	private int getPositionOfPage(int page) {
		// In landscape, IndexPage gives the spread that holds the page. The result is clamped into
		// 0..positionCount-1, so page 12 of a 10-page portrait edition opens at position 9.
		int position = isLandscape ? indexPage.getPageLandscape(page) : page;
		return Math.max(0, Math.min(position, positionCount - 1));
	}

	private int getPageOfPosition(int position) {
		// Returns the first in-range page of the position, falling back to index 0 when every slot
		// is empty.
		for (int page : positionPages[position]) {
			if (page >= 0 && page < pageCount) {
				return page;
			}
		}
		return 0;
	}

	private boolean isBookmarked(int position) {
		for (int page : positionPages[position]) {
			// Compares the position's page indices with the page_number values read by
			// loadBookmarks.
			if (bookmarkedPages.contains(page)) {
				return true;
			}
		}
		return false;
	}

	private void toggleBookmark() {
		int position = pager.getCurrentItem();
		if (isBookmarked(position)) {
			// The handler is given the orientation and the pager position, not a page index.
			bookMarkhandler.deleteBookmarkFromDB(isLandscape, editionId, position);
		} else {
			bookMarkhandler.saveBookmarkToDB(isLandscape, editionId, position);
		}
		// The set is reloaded from the database rather than edited in place, so it reflects what
		// the handler stored.
		loadBookmarks();
		btnBookmark.setSelected(isBookmarked(position));
	}

	/** The bookmarked page numbers of this edition. */
	private void loadBookmarks() {
		// The set is cleared first. If reading fails midway, only the rows read before the failure
		// stay in the set, and the error is logged.
		bookmarkedPages.clear();
		try {
			// Every bookmark row is loaded and then filtered here by edition_id.
			JSONArray rows = DatabasePersistentData.loadData(this, DatabasePersistentData.PersistentTable.bookmarks, null, null)
					.getJSONObject("response").getJSONArray("data");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getLong("edition_id") == editionId) {
					bookmarkedPages.add(row.getInt("page_number"));
				}
			}
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "load bookmarks. ", e);
		}
	}

	/** The edition's thumbs folder (beside the pdf), in page order. */
	private List<File> getThumbnailFiles(File editionFolder) {
		List<File> thumbs = new ArrayList<File>();
		// listFiles returns null when the thumbs folder is missing or unreadable, which leaves the
		// list empty.
		File[] files = new File(editionFolder, "thumbs").listFiles();
		if (files != null) {
			for (File thumb : files) {
				if (thumb.isFile()) {
					thumbs.add(thumb);
				}
			}
		}
		Collections.sort(thumbs, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Sorts by the number in each name, so page2 comes before page10, which plain name
				// order would reverse. Equal numbers fall back to name order.
				int byNumber = Long.compare(numberIn(a), numberIn(b));
				return byNumber != 0 ? byNumber : a.getName().compareTo(b.getName());
			}
		});
		return thumbs;
	}

	private static long numberIn(File file) {
		String digits = file.getName().replaceAll("\\D", "");
		// A name with no digits, or with more than 18 of them, gets Long.MAX_VALUE and sorts last.
		// Any 18 digits fit in a long, so parseLong cannot overflow.
		return digits.length() == 0 || digits.length() > 18 ? Long.MAX_VALUE : Long.parseLong(digits);
	}

	private boolean isOnline() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as offline.
		return network != null && network.isConnected();
	}

	/** Draws the page, or the spread's pages side by side, to fit the screen. */
	private Bitmap renderPosition(int position) {
		int[] pages = positionPages[position];
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Every slot is sized from the first real page of the position.
		PointF size = core.pageSize(getPageOfPosition(position));
		// The width is split evenly between the slots, and the smaller of the two ratios keeps the
		// page on screen. For a 1200x800 px screen, two slots and a 600x800 page: min(600/600,
		// 800/800) = 1. widthPixels / pages.length is integer division.
		float scale = Math.min(metrics.widthPixels / pages.length / size.x, metrics.heightPixels / size.y);
		// Each side is at least 1 pixel, because Bitmap.createBitmap rejects a zero size.
		int width = Math.max(1, (int) (size.x * scale));
		int height = Math.max(1, (int) (size.y * scale));

		Bitmap spread = Bitmap.createBitmap(width * pages.length, height, ConfigurationPDF.BITMAP_CONFIG);
		Canvas canvas = new Canvas(spread);
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] >= 0 && pages[i] < pageCount) {
				Bitmap page = Bitmap.createBitmap(width, height, ConfigurationPDF.BITMAP_CONFIG);
				core.drawPage(page, pages[i]);
				// Each page is drawn into its own bitmap, copied into slot i at x = i * width, and
				// then recycled. Empty slots stay unpainted over the white frame.
				canvas.drawBitmap(page, i * width, 0, null);
				page.recycle();
			}
		}
		return spread;
	}

	/** Opens the link under a tap on a drawn page, if there is one. */
	private void openLinkAt(int position, ImageView image, float x, float y) {
		// Nothing happens before the render task has set the bitmap, because a null drawable fails
		// the instanceof check.
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		Matrix toBitmap = new Matrix();
		// Inverting the FIT_CENTER image matrix turns view coordinates into bitmap pixels, undoing
		// its scaling and centring offset.
		image.getImageMatrix().invert(toBitmap);
		float[] point = { x, y };
		toBitmap.mapPoints(point);

		int[] pages = positionPages[position];
		int slotWidth = bitmap.getWidth() / pages.length;
		// The bitmap is split into equal slots. With a width of 1200 and two pages, slotWidth is
		// 600, and x = 900 lands in slot 1.
		int slot = (int) (point[0] / slotWidth);
		// Taps in the letterbox margins, past the last slot or on an empty slot are ignored.
		if (point[0] < 0 || point[1] < 0 || slot >= pages.length || point[1] >= bitmap.getHeight()
				|| pages[slot] < 0 || pages[slot] >= pageCount) {
			return;
		}
		PointF size = core.pageSize(pages[slot]);
		// The x offset within the slot and the y are scaled to the page's own size. Continuing the
		// example, x = 900 is 300 px into slot 1, which is half the page width.
		PointF pagePoint = new PointF((point[0] - slot * slotWidth) * size.x / slotWidth,
				point[1] * size.y / bitmap.getHeight());
		String link = core.linkAt(pages[slot], pagePoint);
		// A null result means there is no link at that point.
		if (link != null) {
			Intent intent = new Intent(this, WebViewLink.class);
			intent.putExtra("link", link);
			startActivity(intent);
		}
	}

	private class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return positionCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the FrameLayout itself as the key, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(MuPDFActivity.this);
			page.setBackgroundColor(Color.WHITE);
			// CustomDraw lies under the ImageView and shows through until the rendered bitmap
			// covers it.
			page.addView(new CustomDraw(MuPDFActivity.this, position));
			ImageView image = new ImageView(MuPDFActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The listener keeps this position, so a tap is hit-tested against the right spread.
			image.setOnTouchListener(new PageTapListener(position, image));
			page.addView(image);
			container.addView(page);
			// Rendering starts for every item the pager creates, including the neighbours it
			// builds ahead of time.
			new PageRenderTask(position, image).execute();
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class PageRenderTask extends AsyncTask<Void, Void, Bitmap> {
		private int position;
		private ImageView image;

		PageRenderTask(int position, ImageView image) {
			this.position = position;
			this.image = image;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs off the UI thread and reads only state set up in onCreate.
			return renderPosition(position);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread. From then on, the tap listener can find the bitmap.
			image.setImageBitmap(bitmap);
		}
	}

	/** A single tap on a page looks for a link there; swipes stay with the pager. */
	private class PageTapListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		private int position;
		private ImageView image;
		private GestureDetector detector;

		PageTapListener(int position, ImageView image) {
			this.position = position;
			this.image = image;
			detector = new GestureDetector(MuPDFActivity.this, this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return detector.onTouchEvent(event);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event makes onTouch return true, so the view receives the rest of
			// the gesture and onSingleTapUp can fire.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			openLinkAt(position, image, e.getX(), e.getY());
			return true;
		}
	}
}
