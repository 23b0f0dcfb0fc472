/*
 * Application object shared by the screens. On creation it starts network position updates, and it
 * holds a bitmap cache, refresh flags and static references to grid and detail screens. A download
 * enters through downloadEdition or insertNewDownload, which queue the item and, when needed, ask
 * the server for its address. startDownload then runs downloadFile on a new thread, which streams
 * the zip, unzips it, saves the cover and logs the result. Each stage goes through
 * setDownloadState, which writes the downloads row and posts progress to the main thread.
 * notifyItemChanged posts reloads to viewUpdate, the store detail and libraryUpdate.
 */
package com.torberio.scoop.application;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.google.android.gms.analytics.Tracker;
import com.torberio.scoop.MainClass;
import com.torberio.scoop.StoreDetailActivity;
import com.torberio.scoop.component.DatabaseHelper;
import com.torberio.scoop.component.ExtractZip;
import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.component.InternalAnalyticLogManager;
import com.torberio.scoop.component.StandardDownload;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.cor.Downloader;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CustomHttpResponse;
import com.torberio.scoop.store.element.EditionGridView;
import com.torberio.scoop.store.element.EditionGridViewStore;
import com.torberio.scoop.task.TaskConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class AppDelegate extends Application {

	/**
	 * Set in onCreate to the application context; getContext returns null before that.
	 */
	private static Context context;

	/**
	 * Static so the static update methods can reach the screen registered through the setters.
	 * Each update method does nothing while its reference is null.
	 */
	private static EditionGridView editionGridView;
	private static EditionGridViewStore editionGridViewStore;
	private static StoreDetailActivity storeDetailActivity;

	/** The EPUB key and file that OpenMagazineManager hands to the EPUB reader. */
	public static String info;
	public static String epubFileName;

	/** The grid or detail screen to reload when a purchase or download changes an item. */
	public ViewUpdate viewUpdate;
	/** The library screen to reload when a pushed item is added, and to show a download's progress. */
	public LibraryUpdate libraryUpdate;

	/**
	 * Holds the last known network position, or null, and is replaced by each update the listener
	 * receives.
	 */
	private Location location;
	private LocationManager locationManager;
	private boolean isStoreShouldRefresh;
	private boolean isUpdateStore;
	private boolean isFeatureShouldRefresh;
	/**
	 * Sized in bytes because sizeOf returns each bitmap's byte count. The cache holds up to 4 *
	 * 1024 * 1024 = 4194304 bytes and evicts the least recently used bitmaps beyond that.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Only position changes are handled; the status and provider callbacks do nothing.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location newLocation) {
			location = newLocation;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public interface ViewUpdate {
		void viewReload();
	}

	public interface LibraryUpdate {
		void itemReload();

		/** On the main thread, for each state a running download writes (percent of the file done). */
		void downloadProgress(int editionId, Global.DOWNLOAD_STATUS status, int percent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// These calls can throw, for example when location permission is not granted. The catch
		// lets the app start anyway, with location null or at the last known value.
		try {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Updates come at most once every 60000 ms, one minute, and only after a move of at
			// least 100 metres.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, locationListener);
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "location updates: the requests go without a position.", e);
		}
	}

	public static Context getContext() {
		return context;
	}

	/** The device's last known position, or null. */
	public Location getLocation() {
		return location;
	}

	/** Stops the position updates. */
	public void removeGPS() {
		// After this, location keeps its last value; onCreate is the only place in this class that
		// requests updates.
		locationManager.removeUpdates(locationListener);
	}

	public static Tracker getTracker(Global.TrackerName trackerId, HashMap<Global.TrackerName, Tracker> trackers) {
		// Passes the application context saved in onCreate along to EditionGridView.
		return EditionGridView.getTracker(trackerId, trackers, context);
	}

	/** The image cache of the thumbnail lists. */
	public LruCache<String, Bitmap> getCache() {
		return cache;
	}

	/** Set when something changed what the store shows; StoreActivity reloads its grid and clears it. */
	public void setIsStoreShouldRefresh(boolean isStoreShouldRefresh) {
		this.isStoreShouldRefresh = isStoreShouldRefresh;
	}

	public boolean getIsStoreShouldRefresh() {
		return isStoreShouldRefresh;
	}

	public void setIsUpdateStore(boolean isUpdateStore) {
		this.isUpdateStore = isUpdateStore;
	}

	public boolean getIsUpdateStore() {
		return isUpdateStore;
	}

	public void setIsFeatureShouldRefresh(boolean isFeatureShouldRefresh) {
		this.isFeatureShouldRefresh = isFeatureShouldRefresh;
	}

	public void setStoreDetailActivity(StoreDetailActivity activity) {
		storeDetailActivity = activity;
	}

	public static void setEditionGridview(EditionGridView gridView) {
		editionGridView = gridView;
	}

	public static void setEditionGridviewStore(EditionGridViewStore gridView) {
		editionGridViewStore = gridView;
	}

	public static void updateEditionGridView() {
		if (editionGridView != null)
			editionGridView.updateAdapterData("updateEditionGridView");
	}

	public static void updateItemStore() {
		if (editionGridViewStore != null)
			EditionGridViewStore.updateItemAdapterData("updateItemStore");
	}

	public static void updateItemStoreAfterLogOut() {
		if (editionGridViewStore != null)
			EditionGridViewStore.updateItemAfterLogOut();
	}

	public static void updateStoreDetail() {
		if (storeDetailActivity != null)
			storeDetailActivity.updateStoreDetail("updateStoreDetail");
	}

	/**
	 * Asks the server for the download of a bought item (the item, or an order whose "id" is the
	 * item's), then saves it to the library and downloads its file.
	 */
	public <T> void downloadEdition(final JSONObject item, Context activity, T unused, final Integer offerId, final int itemPurchaseType) {
		// The server's answer comes through this listener. A refused or failed request is only
		// logged, and nothing is written to the library.
		new Downloader(activity).requestDownload(item, new TaskConnection.TaskConnectionListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onTaskRequestSuccess(Object tag, final JSONObject response) {
				// insertDownloadedItem makes a blocking HTTP call, so it is moved to its own
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A reply without download_url gives an empty string; insertNewDownload
						// then asks the server for the address again.
						insertDownloadedItem(item, response.optString("download_url"), offerId, itemPurchaseType);
					}
				}).start();
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				Logging.setLog(Logging.LOGTYPE.error, "", "download refused: " + response, null);
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
				Logging.setLog(Logging.LOGTYPE.error, "", "download request failed: " + errorCode, null);
			}
		});
	}

	/**
	 * Forwards to the five-argument form, leaving offerType out of the download.
	 */
	public <T> void downloadEdition(JSONObject item, Context activity, T unused, Integer offerId, int offerType, int itemPurchaseType) {
		downloadEdition(item, activity, unused, offerId, itemPurchaseType);
	}

	private void insertDownloadedItem(JSONObject item, String downloadUrl, Integer offerId, int itemPurchaseType) {
		// An order carries the item under item_id, an item under id. item_id wins when present,
		// then id, then 0.
		int itemId = item.optInt("item_id", item.optInt("id"));
		CustomHttpResponse reply = new HttpService().connectToServiceWithHeader("application/json",
				Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}", String.valueOf(itemId)) + "expand=ext", "", "GET",
				null, true, new Auth(this).getAuthorization());
		try {
			// A body that does not parse as JSON throws here. The catch logs it, and no library
			// row is written.
			JSONObject detail = new JSONObject(reply.getResponseBody());
			JSONObject brand = detail.optJSONObject("brand");
			JSONObject parental = detail.optJSONObject("parental_control");
			// A missing brand gives media id 0, and that value also feeds the zip password in
			// downloadFile.
			int mediaId = brand == null ? 0 : brand.optInt("id");
			// The cover address is media_base_url followed by thumb_image_highres; a missing part
			// becomes an empty string.
			String cover = detail.optString("media_base_url") + detail.optString("thumb_image_highres");
			// item_type_id and content_type default to 1 when absent, and a null status is passed
			// on to saveDatabase.
			insertNewDownload(itemId, downloadUrl, detail.optString("edition_code"), detail.optInt("item_type_id", 1), cover,
					detail.optString("release_date"), detail.optString("name"), detail.optString("description"), mediaId,
					detail.optInt("content_type", 1), null, offerId, itemPurchaseType);
			// The parental control id defaults to 1 when the object or its id is missing.
			StandardDownload.updateDatabaseWithDetailData(this, itemId, mediaId, detail.optString("name"), detail.optString("edition_code"),
					detail.optString("description"), detail.optString("release_date"), cover, detail.optInt("item_type_id", 1),
					detail.optInt("content_type", 1), null, parental == null ? 1 : parental.optInt("id", 1));
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "item detail for the download.", e);
		}
	}

	/**
	 * Queues an item in the library (magazines and downloads rows), then downloads its file (asking
	 * the server for its address when it comes without one) into SCOOP/[edition id]/, unzips it
	 * with the zip password and downloads its cover, keeping the progress and the status in its
	 * downloads row and logging the download for the analytics upload.
	 */
	public void insertNewDownload(final int editionId, final String downloadUrl, String editionCode, int mediaType, final String coverUrl,
			String publishDate, String editionName, String description, final int mediaId, int contentType,
			Global.DOWNLOAD_STATUS status, Integer offerId, int itemPurchaseType) {
		// A null offerId is stored as 0.
		StandardDownload.saveDatabase(this, editionId, downloadUrl, editionCode, mediaType, coverUrl, publishDate, editionName,
				description, mediaId, contentType, status, offerId == null ? 0 : offerId, itemPurchaseType);
		// Posted before the download starts, so the screens show the queued item at once.
		notifyItemChanged();
		// A non-empty address goes straight to the download thread; an empty one needs a server
		// request first.
		if (downloadUrl.length() > 0) {
			startDownload(editionId, downloadUrl, coverUrl, mediaId);
			return;
		}
		// pushed and T-Cash items come without the address: ask for it as downloadEdition does
		new Downloader(this).requestDownload(new JSONObject(Collections.singletonMap("id", editionId)), new TaskConnection.TaskConnectionListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				// If this reply also lacks download_url, downloadFile gets an empty address and
				// lands in its catch with the Exception status.
				startDownload(editionId, response.optString("download_url"), coverUrl, mediaId);
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				// A refusal is handled as a connection failure, using the reply's response_code,
				// or 0 when absent.
				onTaskConnectionFailedWithErrorCode(tag, response.optInt("response_code"));
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
				Logging.setLog(Logging.LOGTYPE.error, "", "download request of " + editionId + " failed: " + errorCode, null);
				// Marks the queued row as failed with zero bytes, so the library can show the
				// failure.
				setDownloadState(editionId, Global.DOWNLOAD_STATUS.Exception, 0, 0);
				notifyItemChanged();
			}
		});
	}

	private void startDownload(final int editionId, final String downloadUrl, final String coverUrl, final int mediaId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFile(editionId, downloadUrl, coverUrl, mediaId);
			}
		}).start();
	}

	private void downloadFile(int editionId, String downloadUrl, String coverUrl, int mediaId) {
		// Each edition gets its own folder named by its id. For example, edition 42 downloads to
		// SCOOP/42/42.zip under the default download path.
		File folder = new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + editionId);
		File zip = new File(folder, editionId + ".zip");
		try {
			folder.mkdirs();
			setDownloadState(editionId, Global.DOWNLOAD_STATUS.Downloading, 0, 0);
			HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
			// This is -1 when the server sends no length, and setDownloadState then reports 0
			// percent throughout.
			long length = connection.getContentLength();
			long done = 0;
			// try-with-resources closes both streams before extraction starts, so the zip is fully
			// written when it is opened.
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					// Writes the database row and posts progress for every buffer of up to 8192
					// bytes. For example, 81920 of 163840 bytes reports 50 percent.
					setDownloadState(editionId, Global.DOWNLOAD_STATUS.Downloading, done, length);
				}
			}

			setDownloadState(editionId, Global.DOWNLOAD_STATUS.Extracting, done, length);
			// MainClass derives the password from the media id and edition id, both passed as
			// strings.
			String password = new MainClass().getZipPassword("", String.valueOf(mediaId), String.valueOf(editionId));
			// A false result becomes an exception, so the catch marks the download failed and logs
			// it for analytics.
			if (!new ExtractZip(zip.getPath(), folder.getPath(), true).extractFile(password))
				throw new Exception("extraction failed");
			// The zip is removed only after a successful extraction; on failure it stays in the
			// folder.
			zip.delete();
			// saveCover catches its own errors, so a cover that cannot be fetched does not fail
			// the download.
			saveCover(editionId, coverUrl);
			new InternalAnalyticLogManager(this, new Auth(this)).downloadLogFlag(this, editionId, true);
			// Complete is written last, after extraction, cover and analytics log, so the row
			// shows complete only once the files are in place.
			setDownloadState(editionId, Global.DOWNLOAD_STATUS.Complete, done, length);
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "download of " + editionId, e);
			// Any failure from connection to extraction ends here. The status becomes Exception
			// with zero bytes, and the download is logged as failed.
			setDownloadState(editionId, Global.DOWNLOAD_STATUS.Exception, 0, 0);
			new InternalAnalyticLogManager(this, new Auth(this)).downloadLogFlag(this, editionId, false);
		}
		// Runs after both success and failure, so the screens reload with the final status.
		notifyItemChanged();
	}

	private void saveCover(int editionId, String coverUrl) {
		try {
			// Covers are saved as SCOOP/covers/[edition id].png whatever image format the server
			// sends.
			File covers = new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/covers");
			covers.mkdirs();
			try (InputStream in = new URL(coverUrl).openStream();
					OutputStream out = new FileOutputStream(new File(covers, editionId + ".png"))) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "cover of " + editionId, e);
		}
	}

	private void setDownloadState(final int editionId, final Global.DOWNLOAD_STATUS status, long downloaded, long length) {
		ContentValues values = new ContentValues();
		// The status is stored as the enum's ordinal in text form, so the order of DOWNLOAD_STATUS
		// values decides what stored rows mean.
		values.put("download_status", String.valueOf(status.ordinal()));
		values.put("downloaded_byte", downloaded);
		values.put("content_length", length);
		DatabaseHelper helper = new DatabaseHelper(this);
		// Updates the row that insertNewDownload queued; when no row matches the edition, nothing
		// changes.
		helper.getWritableDatabase().update("downloads", values, "edition_id = ?", new String[] { String.valueOf(editionId) });
		helper.close();
		// Multiplying before dividing keeps integer precision, so 500 of 2000 bytes gives 500 *
		// 100 / 2000 = 25. A length of 0 or -1 gives 0 instead of dividing by zero.
		final int percent = length > 0 ? (int) (downloaded * 100 / length) : 0;
		// Callers run on background threads, so the listener call is posted to the main looper.
		// libraryUpdate is read only when the post runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (libraryUpdate != null)
					libraryUpdate.downloadProgress(editionId, status, percent);
			}
		});
	}

	private void notifyItemChanged() {
		// Posting moves the reloads onto the main thread. viewUpdate and libraryUpdate are skipped
		// while null, as updateStoreDetail skips a missing detail screen.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (viewUpdate != null)
					viewUpdate.viewReload();
				updateStoreDetail();
				if (libraryUpdate != null)
					libraryUpdate.itemReload();
			}
		});
	}
}
