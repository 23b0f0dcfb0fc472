/*
 * Builds the library screen from two grids. One holds downloaded items, read from the local
 * database through OpenMagazineManager into LibraryAdapter. The other holds, for signed-in users,
 * the owned items fetched from the server into LibraryCloudAdapter. The activity registers itself
 * as AppDelegate.libraryUpdate, so other code can call itemReload and downloadProgress, and it
 * unregisters in onDestroy. itemReload runs on every resume and after filtering, deleting or
 * starting a download, rebuilding the local adapter while keeping the current gridMode. Taps on
 * either grid open an item through OpenMagazineManager, and delete mode removes an item's files
 * and database rows.
 */
package com.torberio.scoop;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.scoop.adapter.LibraryAdapter;
import com.torberio.scoop.adapter.LibraryCloudAdapter;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DataUtil;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.FileUtil;
import com.torberio.scoop.component.ProcessPushDeliver;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.dialog.BuffetErrorDialog;
import com.torberio.scoop.dialog.FilterItemLibraryDialog;
import com.torberio.scoop.element.BackgroundRepeatActivity;
import com.torberio.scoop.element.LibraryLoadingView;
import com.torberio.scoop.element.TopMenu;
import com.torberio.scoop.element.TopMenuLibrary;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.manager.OpenMagazineManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.model.LibraryItemModel;
import com.torberio.scoop.model.OpenMagazineModel;
import com.torberio.scoop.parser.LibraryItemParser;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.viewmanager.SettingsViewManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library: the downloaded items (filtered all / premium / purchased, with a delete mode) and,
 * when signed in, the items the user owns on the server, which can be downloaded from here. Push
 * deliveries (GCMIntentService, APN types Deliver and Buffet) arrive here and are queued through
 * ProcessPushDeliver, which reloads this screen through AppDelegate.libraryUpdate.
 */
public class LibraryActivity extends BackgroundRepeatActivity implements View.OnClickListener,
		LibraryAdapter.LibraryAdapterListener, LibraryCloudAdapter.LibraryCloudAdapterListener,
		FilterItemLibraryDialog.OnFilterItemLibrarySelected, AppDelegate.LibraryUpdate,
		TaskConnection.TaskConnectionListener {

	private Auth auth;
	private BuffetManager buffetManager;
	private GridView gridLibrary, gridCloud;
	private FrameLayout frame;
	private LibraryLoadingView loadingView;
	private TopMenuLibrary topMenuLibrary;
	private ArrayList<LibraryItemModel> libraryItems = new ArrayList<LibraryItemModel>();
	private LibraryAdapter libraryAdapter;
	private LibraryCloudAdapter cloudAdapter;
	/**
	 * Either readonly or edit. It is kept across itemReload, so delete mode survives the adapter
	 * being rebuilt.
	 */
	private Global.GRID_MODE gridMode = Global.GRID_MODE.readonly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_activity_main);

		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Only small and normal screen layouts count as phones. The flag is passed to
		// LibraryAdapter.
		mIsPhone = screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;

		auth = new Auth(this);
		buffetManager = new BuffetManager(this);
		frame = (FrameLayout) findViewById(R.id.frame);
		gridLibrary = (GridView) findViewById(R.id.library_grid);
		gridCloud = (GridView) findViewById(R.id.cloud_grid);
		loadingView = (LibraryLoadingView) findViewById(R.id.library_loading_view);

		TopMenu topMenu = new TopMenu(this, TopMenu.MENU_TYPE.library);
		topMenu.setActiveButton(true, false, false);
		topMenu.getHomeMenu().setOnClickListener(this);
		topMenu.getTxtHomeMenu().setOnClickListener(this);
		topMenu.getSettingMenu().setOnClickListener(this);
		topMenu.getTxtSettingMenu().setOnClickListener(this);

		topMenuLibrary = new TopMenuLibrary(this, TopMenuLibrary.MENU_TYPE_LIBRARY.filter);
		topMenuLibrary.getFilterMenu().setOnClickListener(this);
		topMenuLibrary.getTxtFilterMenu().setOnClickListener(this);
		topMenuLibrary.getDeleteMenu().setOnClickListener(this);
		topMenuLibrary.getTxtDeleteMenu().setOnClickListener(this);

		gridLibrary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each cell's ViewHolder tag carries the model used to open it.
				openItem(((LibraryAdapter.ViewHolder) view.getTag()).magazineOpened);
			}
		});
		gridCloud.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openItem(((LibraryCloudAdapter.ViewHolder) view.getTag()).magazineOpened);
			}
		});

		((AppDelegate) getApplicationContext()).libraryUpdate = this;

		// Owned items are requested only with valid credentials. Otherwise their section is hidden
		// and cloudAdapter stays null.
		if (auth.isCredentialValid()) {
			requestCloudItems();
		} else {
			findViewById(R.id.layout_cloud).setVisibility(View.GONE);
		}

		// Push extras are handled only here, on the intent that created the activity.
		handlePush(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		fixBackgroundRepeat(frame);
		// Reloading on every resume makes the grids match the database each time the screen
		// returns.
		itemReload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppDelegate application = (AppDelegate) getApplicationContext();
		// Cleared only while the registration is still this instance, so a newer library activity
		// that registered itself is not unhooked.
		if (application.libraryUpdate == this) {
			application.libraryUpdate = null;
		}
	}

	/**
	 * Shows the push message and queues the pushed item (extras item_id, apnType, itemType and,
	 * for buffet pushes, offerID and offerTypeID).
	 */
	private void handlePush(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		String titlePush = extras.getString("titlePush");
		String alertMessagePush = extras.getString("alertMessagePush");
		// Either a title or a message is enough to show the dialog.
		if (titlePush != null || alertMessagePush != null) {
			showDialog(titlePush, alertMessagePush);
		}
		// The item is queued only when both item_id and apnType are present. The loading view is
		// passed to ProcessPushDeliver along with the extras.
		if (extras.getString("item_id") != null && extras.getString("apnType") != null) {
			ProcessPushDeliver pushDeliver = new ProcessPushDeliver(this);
			pushDeliver.setLoadingView(loadingView);
			pushDeliver.executePushDelivery(extras);
		}
	}

	/**
	 * Reloads the downloaded items with the saved filter, and redraws the owned items, whose
	 * cells show whether each one is downloaded.
	 */
	@Override
	public void itemReload() {
		int filterValue = new Filter(this).getFilterItemLibraryType();
		// The filter value comes from the saved setting, which is why OnItemSelectedFilterStore
		// ignores its argument.
		libraryItems = LibraryItemParser.parsedArrayFromArray(OpenMagazineManager.loadMagazinesFromDB(this, filterValue));

		libraryAdapter = new LibraryAdapter(this, libraryItems, mIsPhone, buffetManager);
		libraryAdapter.setLibraryAdapterListener(this);
		// The new adapter starts in the current gridMode.
		libraryAdapter.setMode(gridMode);
		libraryAdapter.loadBookmarkDB();
		libraryAdapter.calculateCount(libraryItems.size());
		gridLibrary.setAdapter(libraryAdapter);

		// The cloud grid is only redrawn here, not fetched again. It stays null until the
		// owned-items request succeeds.
		if (cloudAdapter != null) {
			cloudAdapter.loadBookmarkDB();
			cloudAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows a running download in the cells tagged "prog"/"extract" + its id by the adapters: the
	 * percentage done, then the extracting message.
	 */
	@Override
	public void downloadProgress(int editionId, Global.DOWNLOAD_STATUS status, int percent) {
		for (GridView grid : new GridView[] { gridLibrary, gridCloud }) {
			// findViewWithTag finds only cells that currently exist in a grid, so an item with no
			// cell in a grid is skipped there.
			ProgressBar progress = (ProgressBar) grid.findViewWithTag("prog" + editionId);
			TextView extract = (TextView) grid.findViewWithTag("extract" + editionId);
			if (progress != null && status == Global.DOWNLOAD_STATUS.Downloading) {
				progress.setVisibility(View.VISIBLE);
				progress.setProgress(percent);
			} else if (progress != null && extract != null && status == Global.DOWNLOAD_STATUS.Extracting) {
				progress.setVisibility(View.INVISIBLE);
				extract.setText(R.string.extracting);
				extract.setVisibility(View.VISIBLE);
			}
		}
	}

	private void requestCloudItems() {
		TaskConnection taskConnection = new TaskConnection(this);
		// The user id is appended to the base address. The filters and the sort order are fixed.
		taskConnection.setUrl(Global.COR_RETRIEVE_USER_OWNED_ITEMS + "user_id=" + auth.getUserId()
				+ "&is_active=true&item_status=9,10&expand=item&order=-id");
		taskConnection.setRequestMethod("GET");
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setRequest("");
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

	@Override
	public void onPreExecute() {
		loadingView.showViewWithParam(true, true);
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		// The loading view is hidden on every outcome: success, failure response or connection
		// error.
		loadingView.showViewWithParam(false, true);
		try {
			// A response without owned_items is logged, and the cloud grid keeps its previous
			// adapter.
			cloudAdapter = new LibraryCloudAdapter(this, response.getJSONArray("owned_items"));
			cloudAdapter.setLibraryCloudAdapterListener(this);
			cloudAdapter.loadBookmarkDB();
			gridCloud.setAdapter(cloudAdapter);
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "owned items", e);
		}
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		loadingView.showViewWithParam(false, true);
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
		loadingView.showViewWithParam(false, true);
	}

	private void openItem(OpenMagazineModel magazineOpened) {
		// Items with the error id, or without granted access, are ignored without a message.
		if (magazineOpened.getEditionId() != Global.ERROR_OPEN_ITEM
				&& magazineOpened.getAccessPermission() == Global.ACCESS_GRANTED) {
			try {
				new OpenMagazineManager(getApplicationContext(), this);
				// If the download check fails, the user is asked to wait instead of the item
				// opening.
				if (OpenMagazineManager.checkingDownloadStatus(magazineOpened.getEditionId(), magazineOpened.getThumbsPath())) {
					OpenMagazineManager.checkingItemAvailableOnStorage(magazineOpened.getEditionId(), magazineOpened.getThumbsPath());
				} else {
					Toast.makeText(this, getString(R.string.please_wait_until_downloading_success), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Logging.setLog(Logging.LOGTYPE.error, "", "open library item", e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Tags are compared by identity with the enum constants set on the menu views.
		if (tag == TopMenu.MENU_TYPE.store) {
			Intent intent = new Intent(this, StoreActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a StoreActivity already on the stack. This screen
			// finishes so it is not left behind it, and the transition animation is turned off.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		} else if (tag == TopMenu.MENU_TYPE.settings) {
			startActivity(new Intent(this, SettingsViewManager.class));
			overridePendingTransition(0, 0);
		} else if (tag == TopMenuLibrary.MENU_TYPE_LIBRARY.filter) {
			FilterItemLibraryDialog filterDialog = new FilterItemLibraryDialog(this);
			filterDialog.setListenerFilterItemLibrary(this);
			filterDialog.show();
		} else if (tag == TopMenuLibrary.MENU_TYPE_LIBRARY.delete) {
			// Toggles delete mode. The icon and the text both show the mode, and the existing
			// adapter redraws without a reload.
			gridMode = (gridMode == Global.GRID_MODE.edit) ? Global.GRID_MODE.readonly : Global.GRID_MODE.edit;
			topMenuLibrary.getDeleteMenu().setSelected(gridMode == Global.GRID_MODE.edit);
			topMenuLibrary.getTxtDeleteMenu().setSelected(gridMode == Global.GRID_MODE.edit);
			libraryAdapter.setMode(gridMode);
			libraryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnItemSelectedFilterStore(int filterValue) {
		// itemReload reads the filter from Filter, not from filterValue.
		itemReload();
	}

	@Override
	public void onClickBuffetListener(BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE grantPermission) {
		new BuffetErrorDialog(this, grantPermission).show();
	}

	/**
	 * Removes the item's files (its folder and cover) and its rows, then reloads.
	 */
	@Override
	public void onClickDeleteMagazineListener(int editionId) {
		for (LibraryItemModel item : libraryItems) {
			// Edition ids are held as strings, hence the String.valueOf comparison. The folder is
			// deleted only when its name is non-empty, because an empty name would point at the
			// SCOOP directory itself.
			if (item.getEditionId().equals(String.valueOf(editionId)) && item.getMagazineThumbFolder().length() > 0) {
				FileUtil.deleteDir(new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + item.getMagazineThumbFolder()));
			}
		}
		// The cover file is named after the edition id.
		new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/covers/" + editionId + ".png").delete();

		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(editionId);
		// Rows with this edition_id are removed from downloads, magazines and bookmarks before
		// notifyStoreShouldRefresh and the reload.
		DataUtil.deleteFieldString(this, PersistentTable.downloads, ids, "edition_id");
		DataUtil.deleteFieldString(this, PersistentTable.magazines, ids, "edition_id");
		DataUtil.deleteFieldString(this, PersistentTable.bookmarks, ids, "edition_id");

		notifyStoreShouldRefresh(true);
		itemReload();
	}

	/**
	 * Queues the download of an owned item that is not on the device yet.
	 */
	@Override
	public void onClickBtnDownloadFromCloudListener(JSONObject jsData) {
		try {
			JSONObject item = jsData.getJSONObject("item");
			// The owned row's item_id is copied into the nested item as its id before the item is
			// passed to downloadEdition.
			item.put("id", jsData.getInt("item_id"));
			AppDelegate application = (AppDelegate) getApplicationContext();
			application.downloadEdition(item, this, null, Integer.valueOf(0), 1);
			// A missing name throws after downloadEdition has been called, so the error is logged
			// and no toast appears.
			Toast.makeText(this, String.format(getString(R.string.downloading_magazine), item.getString("name")), Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "download owned item", e);
		}
		// The reload runs whether or not the JSON could be read.
		itemReload();
	}
}
