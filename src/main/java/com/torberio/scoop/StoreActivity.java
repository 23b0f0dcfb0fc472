/*
 * Runs the store front screen. onCreate wires up auth, analytics, push messaging, the edition
 * grid, the media-type buttons, a sliding side menu built from feature, category, language and
 * country lists, and on tablets an auto-paging banner pager. With the version-check feature on,
 * the grid loads only after a ClientVersionManager callback clears firstLaunch and calls
 * loadStore, which then reads the stored allowed-request and OS-support flags. Filter choices from
 * the buttons and the side menu are saved through Filter and mark the store for refresh on the
 * application object; refreshGridView then clears the grid, cancels running tasks and reloads.
 * Side flows register the device into an encrypted file on external storage, refresh tokens, sign
 * in through a Facebook session, fetch bonus points and ask for a rating at a doubling interval.
 */
package com.torberio.scoop;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.BadTokenException;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.encryptionaes256.EncryptAES256;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.baselayout.AnimatedLayout;
import com.torberio.scoop.component.AnalyticsUtil;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.FileUtil;
import com.torberio.scoop.component.FlurryUtil;
import com.torberio.scoop.component.GAnalyticsUtil;
import com.torberio.scoop.component.InternalAnalyticLogManager;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.component.banner.Banners;
import com.torberio.scoop.component.gcm.CloudMessaging;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Global.TrackerName;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.config.Logging.LOGTYPE;
import com.torberio.scoop.dialog.BannerStoreBuffetDialog;
import com.torberio.scoop.element.BaseActivity;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.element.PurchaseActivity;
import com.torberio.scoop.element.TopMenu;
import com.torberio.scoop.fragment.payment.GlobalPaymentFragment;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.manager.ClientVersionManager;
import com.torberio.scoop.manager.ClientVersionManager.ClientVersionManagerListener;
import com.torberio.scoop.manager.CountryManager;
import com.torberio.scoop.manager.LanguageManager;
import com.torberio.scoop.manager.UserLocationManager;
import com.torberio.scoop.manager.UserManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CountryModel;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.model.LanguageModel;
import com.torberio.scoop.model.MainFeatureSideMenuModel;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.store.ListTitleAdapter;
import com.torberio.scoop.store.adapter.BannerAdapter;
import com.torberio.scoop.store.element.BuffetDialogView;
import com.torberio.scoop.store.element.CountryListView;
import com.torberio.scoop.store.element.EditionGridViewStore;
import com.torberio.scoop.store.element.FilterCategoryGridView;
import com.torberio.scoop.store.element.LanguageListView;
import com.torberio.scoop.store.element.MainFeatureSideMenuListView;
import com.torberio.scoop.store.element.StoreMiddle;
import com.torberio.scoop.store.listener.BannerListener;
import com.torberio.scoop.store.listener.PurchaseListener;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.task.TaskConnection.TaskConnectionListener;
import com.torberio.scoop.user.element.SignUpView;
import com.torberio.scoop.user.element.UserAuthView;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;
import com.torberio.scoop.viewmanager.SettingsViewManager;
import com.commonsware.cwac.merge.MergeAdapter;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for nearly every child view and manager it creates, so callbacks from
 * grids, lists, banners, sign-up, auth, version checks and the Facebook session all come back to
 * this one activity and share its fields.
 */
public class StoreActivity extends PurchaseActivity implements
		OnClickListener, PurchaseListener,
		PurchaseActivity.PurchaseActivityListener,
		FilterCategoryGridView.FilterCategoryGridViewListener,
		SignUpView.SignUpViewListener,
		CountryListView.CountryListViewListener, OnTouchListener,
		OnItemClickListener, BannerListener,
		BaseActivity.RefreshTokenListener, StatusCallback,
		UserAuthView.UserAuthViewListener,
		LanguageListView.LanguageListViewListener,
		ClientVersionManagerListener,
		MainFeatureSideMenuListView.MainFeatureSideMenuListViewListener {

	/**
	 * Breadcrumb array passed to search screens as a string and to the edition grid as the same
	 * instance. It starts empty, or with the array from the "purchase_tracker" extra, and onCreate
	 * then appends "SF".
	 */
	private JSONArray mPurchaseTracker;
	private StoreMiddle mStoreMiddle;
	FilterCategoryGridView mFilterCategoryGridView;
	private UserAuthView mAuthView;
	private BuffetDialogView buffetDialogView;
	private UiLifecycleHelper uiHelper;
	private CloudMessaging cloudMessaging;

	CustomButton btnMagazine, btnBooks, btnNewsPaper;
	private EditText inputSearchQuery;
	private LinearLayout searchLayout;
	private ImageButton searchButton;
	public EditionGridViewStore mEditionGridViewStore;
	private ViewPager viewPager;
	private ImageView imgBanner;
	private JSONArray jsBanner;
	/**
	 * Static reference set in the constructor, so it points at the most recently constructed store
	 * activity.
	 */
	public static StoreActivity instance = null;
	private Auth userAuth;
	private GlobalLoadingView mLoadingView;
	private LanguageListView mLanguageListView;
	private CountryListView mCountryListView;
	private View menuDivider, magzDivider, booksDivider;

	private BannerAdapter bannerAdapter;
	private MergeAdapter mergeAdapter;
	private Timer timer;
	private boolean isHTTPS = false;

	private String token;
	private Banners banners;
	private RelativeLayout headerMain;
	/**
	 * View tags that route clicks: onClick compares v.getTag() with these strings using equals, so
	 * every view given this activity as click listener needs one of them as its tag.
	 */
	public static final String SETTING_TAG = "4";
	public static final String SEARCH_TAG = "1";
	public static final String LIBRARY_TAG = "2";
	public static final String CATEGORY_TAG = "5";
	public static final String LANGUAGE_TAG = "6";
	public static final String ABOUT_TAG = "7";
	public static final String MAGAZINE_TAG = "8";
	public static final String BOOKS_TAG = "9";
	public static final String NEWSPAPER_TAG = "10";
	public static final String LATEST_TAG = "11";
	public static final String POPULAR_TAG = "12";
	public static final String FREE_TAG = "13";
	/**
	 * Index of the next page the banner timer moves to. The timer increments it after each move,
	 * and the pager's scroll-state callback overwrites it with the current item.
	 */
	private int bannerPage = 1;
	private ImageButton btnSideMenu;
	private SlidingMenu slidingMenu;

	private InternalAnalyticLogManager internalAnalytic;

	private MainFeatureSideMenuListView mMainFeatureSideMenuListView;
	/**
	 * Set when the Facebook login response carries response_code 201; read once after credentials
	 * are saved to open the profile update view instead of refreshing the grid, then reset.
	 */
	private boolean openUpdateProfileView;
	
	/**
	 * Stays true until a client-version callback runs. While it is true and the version check is
	 * enabled, loadStore neither loads data nor shows the update prompt.
	 */
	private boolean firstLaunch = true;

	/**
	 * Selector values passed to the store views.
	 */
	public static final int FILTER_TYPE = 2;
	/**
	 * ITEM_TYPE is the StoreMiddle filter slot holding the media type (1 magazine, 2 books, 3
	 * newspaper, as saved in onClick); setBackgroundButton acts only on this type.
	 */
	public static final int ITEM_TYPE = 1;
	
	private ClientVersionManager clientVersionManager;
	
	private final String INFO_BONUS_TAG = "Info Bonus";
	
	/**
	 * Static handle set in onCreate, separate from instance, which is set in the constructor.
	 */
	public static Activity activityForCloseApplication;

	public StoreActivity() {
		instance = this;
	}

	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// super.onCreate must run before the views and auth helpers below are created.
		super.onCreate(savedInstanceState);
		activityForCloseApplication = StoreActivity.this;

		userAuth = new Auth(StoreActivity.this);
		// Location setup runs before the Auth-dependent requests so later calls can use it.
		UserLocationManager.setLocationUser(getApplicationContext());
		
		// Check the user sessions if it valid or not
		if(userAuth.isCredentialValid()){
			String authValue = userAuth.getAuthorization();
			BuffetManager buffet = new BuffetManager(this);
			buffet.requestServerTime(authValue);
			buffet.requestOwnedBuffet(Integer.valueOf(userAuth.getUserId()),authValue);
		}
		
		// The open-app flag is set now, and onResume sends the log on each resume.
		internalAnalytic = new InternalAnalyticLogManager(StoreActivity.this,
				userAuth);
		internalAnalytic.openAppLogFlag();

		banners = new Banners(StoreActivity.this);

		uiHelper = new UiLifecycleHelper(this, this);
		// The Facebook lifecycle helper receives the saved state here and is forwarded every later
		// lifecycle event (resume, pause, activity result, destroy).
		uiHelper.onCreate(savedInstanceState);

		cloudMessaging = new CloudMessaging(this);

		float density = getResources().getDisplayMetrics().density;

		openUpdateProfileView = false;

		// Normal and small screen layouts count as phones; large and xlarge count as tablets. That
		// choice picks the search widget, the banner pager and the side-menu offset below.
		mIsPhone = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

		setContentView(R.layout.store_activity_main);

		mStoreMiddle = ((StoreMiddle) findViewById(R.id.layout_middle));
		// The tracker must exist before the intent is read, because the extra may replace it and
		// "SF" is appended afterwards.
		mPurchaseTracker = new JSONArray();

		// The bonus request runs with whatever authorization userAuth returns, even when the
		// credential check above failed.
		requestInfoBonusUpdate();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				JSONArray jsPurchaseTracker = null;
				// The "purchase_tracker" extra takes priority. Only without it is "open_free_magz"
				// read: types 1, 3 or 5 save filter slot 2 as 3, any other value saves it as 1.
				// Both paths set slot 1 (media type) to 1.
				if (getIntent().hasExtra("purchase_tracker")) {
					jsPurchaseTracker = new JSONArray(
							bundle.getString("purchase_tracker"));
					mPurchaseTracker = jsPurchaseTracker;
				} else if (getIntent().hasExtra("open_free_magz")) {
					int mType = bundle.getInt("open_free_magz");
					if (mType == 1 || mType == 3 || mType == 5) {
						mStoreMiddle.saveFilterStatus(1, 1);
						mStoreMiddle.saveFilterStatus(2, 3);
					} else {
						mStoreMiddle.saveFilterStatus(1, 1);
						mStoreMiddle.saveFilterStatus(2, 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Appended after any tracker passed in, so a tracker "["X"]" from the intent becomes
		// "["X","SF"]".
		mPurchaseTracker.put("SF");

		setRefreshTokenListener(this);
		final Filter filter = new Filter(StoreActivity.this);

		mEditionGridViewStore = (EditionGridViewStore) findViewById(R.id.store_view);

		mEditionGridViewStore.setIsPhone(mIsPhone);
		mEditionGridViewStore.setEditionGridType(EditionGridViewStore.EDITION_GRID_TYPE_STORE);

		mLoadingView = mEditionGridViewStore.getLoadingView();		
		
		// With the feature on, loading is deferred to the version callbacks (they clear
		// firstLaunch and call loadStore); with it off, the grid loads right away.
		clientVersionManager = new ClientVersionManager(getApplicationContext(), userAuth);
		if(Global.FEATURE_CLIENT_VERSION_CHECK){
			clientVersionManager.setClientVersionManagerListener(this);
			clientVersionManager.checkVersion();
		}else{
			loadStore(2);
		}

		headerMain = (RelativeLayout) findViewById(R.id.header_main);

		if (Global.FEATURE_HEADER_MAIN == false) {
			headerMain.setVisibility(View.GONE);
		}

		// Must run before setBackgroundButton and before the search listener below, since it
		// assigns the buttons, the dividers and, on tablets, inputSearchQuery.
		initMediaTypeMenu();

		deleteErrorFile();

		// The device is registered only when the "_RUID" file is missing from external storage; a
		// successful registration writes that file.
		if (!isDeviceRegistered()) {
			registerDevice();
		}

		SharedPreferences settings = getSharedPreferences(
				"com.torberio.scoop",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Prefs.Auth.Id",
				Integer.parseInt("000000"));

		mAuthView = (UserAuthView) findViewById(R.id.user_auth_view);
		buffetDialogView = (BuffetDialogView) findViewById(R.id.buffet_dialog_view);
		// Highlights the media button that matches the media type saved in StoreMiddle.
		setBackgroundButton(ITEM_TYPE, mStoreMiddle.getFilterStatus(ITEM_TYPE));

		mStoreMiddle.setStore(StoreActivity.this);

		mFilterCategoryGridView = (FilterCategoryGridView) findViewById(R.id.filter_category_grid_view);
		// The category list loads only when the feature is on, but the view object is always
		// found, because onItemClick and refreshGridView read its adapter.
		if (Global.FEATURE_CATEGORY) {
			mFilterCategoryGridView
					.setFilterCategoryGridViewListener(StoreActivity.this);
			mFilterCategoryGridView.setMediaTypeId(mStoreMiddle
					.getFilterStatus(ITEM_TYPE));
			mFilterCategoryGridView.setAnimationType(AnimatedLayout.ANIMATION_TYPE_SLIDE_FROM_BOTTOM);
			mFilterCategoryGridView.loadData();
		}

		// Language and country list views are always constructed, even with their features off,
		// because onItemClick reads their adapter counts.
		mLanguageListView = new LanguageListView(StoreActivity.this);
		if (Global.FEATURE_LANGUAGE) {
			mLanguageListView.setLanguageListViewListener(StoreActivity.this);
			mLanguageListView.loadData();
		}

		mCountryListView = new CountryListView(StoreActivity.this);
		if (Global.FEATURE_COUNTRY) {
			mCountryListView.setCountryListViewListener(StoreActivity.this);
			mCountryListView.loadData();
		}

		mMainFeatureSideMenuListView = new MainFeatureSideMenuListView(
				StoreActivity.this);
		if (Global.FEATURE_MAIN_FEATURE_PROMO) {
			mMainFeatureSideMenuListView
					.setMainFeatureSideMenuListViewListener(StoreActivity.this);
			mMainFeatureSideMenuListView.loadData();
		}

		setBackgroundButton(FILTER_TYPE, filter.getFilterStoreType());
		// The grid takes its query parameters and media type from the saved Filter and caches rows
		// in the store_front table, which the category and language handlers clear by item type.
		mEditionGridViewStore.setAdditionalParams(filter.getFilterUrl());
		mEditionGridViewStore
				.setCacheTable(PersistentTable.store_front);
		mEditionGridViewStore.setMediaTypeId(filter.getFilterMediaType());
		mEditionGridViewStore.setEditionGridType(EditionGridViewStore.EDITION_GRID_TYPE_STORE);

		btnSideMenu = (ImageButton) findViewById(R.id.btn_side_menu);
		if (Global.FEATURE_SIDEMENU == false) {
			btnSideMenu.setVisibility(View.GONE);
		}

		TopMenu menu = new TopMenu(StoreActivity.this,
				TopMenu.MENU_TYPE.store);
		menu.setActiveButton(false, true, false);

		GlobalPaymentFragment.setPurchaseListener(this);

		// Tablets load banner set 1 into the ViewPager; phones load set 2 and get no pager. Only
		// tablets assign viewPager and bannerAdapter.
		if (!mIsPhone) {
			viewPager = (ViewPager) findViewById(R.id.view_pager);
			int height = viewPager.getHeight();
			banners.loadBanner(1);
			banners.setBannerListener(this);
			Logging.setLog(LOGTYPE.info, "SCOOP viewPager",
					"view pager height :" + height, null);
			bannerAdapter = banners.getAdapter();
			banners.setBannerListener(this);
		} else { // is phone

			banners.loadBanner(2);
			banners.setBannerListener(this);
		}

		ImageButton btnLibrary = menu.getLibraryMenu();
		CustomTextView txtLibraryMenu = menu.getTxtLibraryMenu();
		ImageButton btnSetting = menu.getSettingMenu();
		CustomTextView txtSettingMenu = menu.getTxtSettingMenu();

		mergeAdapter = new MergeAdapter();

		// Library and setting controls, both the icon and its label, are tagged so onClick can
		// route them.
		btnLibrary.setTag(LIBRARY_TAG);
		txtLibraryMenu.setTag(LIBRARY_TAG);
		btnSetting.setTag(SETTING_TAG);
		txtSettingMenu.setTag(SETTING_TAG);

		btnLibrary.setOnClickListener(this);
		txtLibraryMenu.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		txtSettingMenu.setOnClickListener(this);
		
		// On tablets the search field opens SearchActivity when the keyboard sends action 3, the
		// Android IME search action. It returns false for any other action so the default handling
		// still runs.
		if (!mIsPhone) {
			inputSearchQuery
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							boolean handled = false;
							if (actionId == 3) {
								Intent intent = new Intent(
										getApplicationContext(),
										SearchActivity.class);
								intent.putExtra("purchase_tracker",
										mPurchaseTracker.toString());
								startActivity(intent);
								handled = true;
							}
							return handled;
						}
					});
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// This activity receives purchase events, and the grid gets the auth view, the buffet
		// dialog and the shared tracker for purchase flows.
		setPurchaseActivityListener(this);
		mEditionGridViewStore.setUserAuthView(mAuthView);
		mEditionGridViewStore.setBuffetDialogView(buffetDialogView);
		mEditionGridViewStore.setPurchaseTracker(mPurchaseTracker);

		SharedPreferences prefs = getBaseContext().getSharedPreferences(
				"com.torberio.scoop",
				Context.MODE_PRIVATE);
		boolean firstTimeLoad = prefs.getBoolean(
				"Prefs.First_Load", true);
		Account[] mAccounts = AccountManager.get(this).getAccountsByType(
				"com.google");
		int mNumberAccounts = mAccounts.length;

		// The first-run branch needs both the "Prefs.First_Load" flag still true and at least one
		// Google account. With no account the flag is not cleared, so this branch is tried again
		// on every launch until an account exists; until then checkPushNotif runs instead.
		if (firstTimeLoad && mNumberAccounts != 0) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("Prefs.First_Load", false);
			edit.commit();

			checkPreload();

			// On first run, and only if push notifications are enabled in resources, the user is
			// asked to allow them; the dialog buttons record or register the choice.
			if (getResources().getBoolean(
					R.bool.SCOOP_FEATURE_ENABLE_PUSH_NOTIFICATION)) {
				String title = String.format(
						getString(R.string.notification_alert_title),
						getString(R.string.app_name));
				String msg = getString(R.string.notification_alert_message);
				String positive = getString(R.string.notification_alert_ok);
				String negative = getString(R.string.notification_alert_not_allow);

				showConfirmationDialogNotification(title, msg, positive,
						negative, 0);
			}

		} else {
			checkPushNotif();
		}

		// check preload manacture base
		boolean isPreload = prefs.getBoolean(
				"pref.preload", false);
		String deviceManufacture = Build.MANUFACTURER;
		if (!isPreload
				&& deviceManufacture
						.equalsIgnoreCase(getResources().getString(
								R.string.MANUFACTURER_LENOVO))) {
			checkPreloadWithBaseManufacture(deviceManufacture);
		}

		// Shows a push alert carried by the launching intent; onNewIntent does the same for later
		// intents.
		showAlertMessagePush(getIntent());
		createSideMenu();
		checkShowRateGooglePlay();
		deletePreviewsFolder();

		// The app tracker gets advertising-ID collection turned on once per store creation.
		HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
        AppDelegate application = ((AppDelegate) getApplication());
        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
		
		t.enableAdvertisingIdCollection(true);
		
	}

	/**
	 * Reconciles push registration with stored settings. It always unregisters first, then
	 * registers again only when the explicit push setting is true or, without that setting, when a
	 * GCM user key exists and the id still counts as registered. With neither key stored, the
	 * device stays unregistered.
	 */
	private void checkPushNotif() {
		SharedPreferences prefs = getSharedPreferences(
				"com.torberio.scoop",
				Context.MODE_PRIVATE);
		cloudMessaging.unregisterId(this);
		Log.i("", "GCM Prefs.Setting.PushNotif : "
				+ prefs.contains("Prefs.Setting.PushNotif")
				+ " preferences.contains(Global.PREFERENCES_GCM_USER) :"
				+ prefs.contains("Prefs.Gcm.User")
				+ " cloudMessaging.isIdRegistered():"
				+ cloudMessaging.isIdRegistered());
		if (prefs.contains("Prefs.Setting.PushNotif")) {
			boolean isActiveNotif = prefs.getBoolean(
					"Prefs.Setting.PushNotif", true);
			if (isActiveNotif) {
				cloudMessaging.registerId(this);
			}
		} else if (prefs.contains("Prefs.Gcm.User")) {
			boolean isRegistered = cloudMessaging.isIdRegistered();
			if (isRegistered) {
				cloudMessaging.registerId(this);
			}
		}
	}

	/**
	 * Sets up the magazine, books and newspaper buttons, hides those whose feature flag is off,
	 * and tags them for onClick. Search uses an EditText on tablets but a layout plus button on
	 * phones, and all of them carry SEARCH_TAG.
	 */
	private void initMediaTypeMenu() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Avenir_Next_medium.ttf");

		menuDivider = findViewById(R.id.menu_divider);
		magzDivider = findViewById(R.id.magz_divider);
		booksDivider = findViewById(R.id.book_divider);

		btnMagazine = (CustomButton) findViewById(R.id.btnMagazine);
		btnNewsPaper = (CustomButton) findViewById(R.id.btnNewspaper);
		btnBooks = (CustomButton) findViewById(R.id.btnBooks);

		btnMagazine.setBackgroundDrawable(getApplicationContext()
				.getResources().getDrawable(R.drawable.background_headermenu));
		btnBooks.setBackgroundDrawable(getApplicationContext().getResources()
				.getDrawable(R.drawable.background_headermenu));
		btnNewsPaper.setBackgroundDrawable(getApplicationContext()
				.getResources().getDrawable(R.drawable.background_headermenu));
		if (!Global.FEATURE_MAGAZINE) {
			btnMagazine.setVisibility(View.GONE);
		}
		if (!Global.FEATURE_BOOKS) {
			btnBooks.setVisibility(View.GONE);
		}
		if (!Global.FEATURE_NEWSPAPER) {
			btnNewsPaper.setVisibility(View.GONE);
		}

		btnMagazine.setTag(MAGAZINE_TAG);
		btnBooks.setTag(BOOKS_TAG);
		btnNewsPaper.setTag(NEWSPAPER_TAG);

		btnMagazine.setOnClickListener(this);
		btnBooks.setOnClickListener(this);
		btnNewsPaper.setOnClickListener(this);


		if (!mIsPhone) {
			inputSearchQuery = (EditText) findViewById(R.id.input_search_query);
			inputSearchQuery.setTypeface(typeFace);
			inputSearchQuery.setTag(SEARCH_TAG);
			inputSearchQuery.setOnClickListener(this);
		} else {
			searchLayout = (LinearLayout) findViewById(R.id.search_layout_bottom);
			searchLayout.setTag(SEARCH_TAG);
			searchLayout.setOnClickListener(this);

			searchButton = (ImageButton) findViewById(R.id.btn_search);
			searchButton.setBackgroundDrawable(getApplicationContext()
					.getResources().getDrawable(
							R.drawable.button_search_selector));
			searchButton.setTag(SEARCH_TAG);
			searchButton.setOnClickListener(this);
		}
	}

	/**
	 * Builds the left sliding menu from a MergeAdapter. Each enabled section adds a title row and
	 * then its list, in the order feature, category, language, country; onItemClick works out
	 * positions from this order.
	 */
	private void createSideMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.side_menu, null);
		ListView listSide = (ListView) v.findViewById(R.id.list_side);
		listSide.setVerticalFadingEdgeEnabled(false);
		listSide.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listSide.setDividerHeight(1);

		if (Global.FEATURE_MAIN_FEATURE_PROMO) {
			mergeAdapter
					.addAdapter(new ListTitleAdapter(StoreActivity.this,
							getResources().getString(R.string.feature)));
			mergeAdapter.addAdapter(mMainFeatureSideMenuListView
					.getMainFeatureSideMenuAdapter());
		}
		if (Global.FEATURE_CATEGORY) {
			mergeAdapter.addAdapter(new ListTitleAdapter(StoreActivity.this,
					getResources().getString(R.string.Category)));
			mergeAdapter.addAdapter(mFilterCategoryGridView
					.getFilterCategoryAdapter());
		}
		if (Global.FEATURE_LANGUAGE) {
			mergeAdapter.addAdapter(new ListTitleAdapter(StoreActivity.this,
					getResources().getString(R.string.Language)));
			mergeAdapter.addAdapter(mLanguageListView.getLanguageAdapter());
		}

		if (Global.FEATURE_COUNTRY) {
			mergeAdapter.addAdapter(new ListTitleAdapter(StoreActivity.this,
					getResources().getString(R.string.Country)));
			mergeAdapter.addAdapter(mCountryListView.getCountryAdapter());
		}
		listSide.setAdapter(mergeAdapter);
		listSide.setOnItemClickListener(this);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// Phones and tablets use different behind-offset dimensions, so the menu covers a
		// different share of the screen.
		if (mIsPhone)
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		else
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_tablet);

		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.side_menu_divider);
		slidingMenu.setFadeDegree(0.10f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		slidingMenu.setMenu(v);
		btnSideMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
		// Sliding by gesture follows the side-menu flag; the header button toggles the menu either
		// way.
		slidingMenu.setSlidingEnabled(Global.FEATURE_SIDEMENU);
	}

	/**
	 * Deletes every "previews/" subfolder under each directory in SCOOP/ on a background thread so
	 * startup is not blocked. If SCOOP/ is missing, listFiles returns null, and the resulting
	 * exception is caught and logged.
	 */
	private void deletePreviewsFolder() {
		// use for deleting folder previews
		Thread deletePreviewsFolder = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					String scoopFolderFullPath = Global.DEFAULT_DOWNLOAD_PATH
							+ "SCOOP/";
					File scoopFolders = new File(scoopFolderFullPath);

					File[] files = scoopFolders.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							FileUtil.deleteDir( new File(files[i]
									.getAbsolutePath()
									+ "/"
									+ "previews/"));

						}
					}

				} catch (Exception ex) {
					Logging.setLog(LOGTYPE.error, "", "delete previews folder",
							ex);
				}
			}
		});

		deletePreviewsFolder.start();

	}

	/**
	 * The Flurry session starts here and ends in onStop, so the two must stay paired.
	 */
	public void onStart() {
		super.onStart();

		FlurryUtil.startSessionWithFlurry(this, "Store");
	}

	/**
	 * Shows a dialog when the extras carry a push title or message; one of the two is enough. Any
	 * exception while reading or showing it is swallowed.
	 */
	private void showAlertMessagePush(Intent intent) {
		Util.log("~~>~~<~~ 2 showAlertMessagePush");
		Bundle data = intent.getExtras();

		if (data != null) {
			Util.log("~~>~~<~~ 3 extra!=null");
			try {
				String titlePush = data.getString("titlePush");
				String alertMessagePush = data.getString("alertMessagePush");
				if (titlePush != null || alertMessagePush != null) {
					showDialog(titlePush, alertMessagePush);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Util.log("~~>~~<~~ 1 onNewIntent");
		showAlertMessagePush(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		uiHelper.onResume();

		// A loading overlay still visible when returning to the screen is hidden.
		if(mLoadingView != null)
			if(mLoadingView.getVisibility() == View.VISIBLE)
				mLoadingView.showViewWithParam(false, false);

		Util.log("~~>~~<~~ 8 onresume");
		// Asks the edition grid to refresh its item adapter data each time the screen resumes.
		EditionGridViewStore.updateItemAdapterData("Store Activity onresume");

		// Facebook app-activation logging is paired with deactivateApp in onPause; any failure is
		// logged without affecting the resume.
		try {
			// Logs 'install' and 'app activate' App Events.
			AppEventsLogger.activateApp(this,
					getString(R.string.SCOOP_FEATURE_FB_APPLICATION_ID));
			Settings.setAppVersion(getString(R.string.scoop_version_name));
		} catch (Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "Facebook Mobile App Install Ads",
					ex);
		}

		// Sends the internal analytics log queued since the open-app flag was set.
		internalAnalytic.sendLog();
	}

	protected void onStop() {
		super.onStop();

		FlurryUtil.endSessionWithFlurry(this, "Store");
	}

	private void openLibraryActivity() {
		Intent intent = new Intent(StoreActivity.this, LibraryActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void openSettingActivity() {
		Intent intent = new Intent(StoreActivity.this,
				SettingsViewManager.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void openStoreSearchActivity() {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
		startActivity(intent);
	}

	/**
	 * Each branch logs a Google Analytics event and then acts. Setting, search and library open
	 * their screens. The three media buttons save media tag 1, 2 or 3 and clear the buffet-store
	 * flag (magazine also saves store tag 1), then re-highlight the buttons, mark the store for
	 * refresh and reload the grid.
	 */
	public void onClick(View v) {
		if (v.getTag().equals(SETTING_TAG)) {

			HashMap<String, String> mParamter = new HashMap<String, String>();
			mParamter.put("button_selected", "Homepage > Search/Library/Setting");
			mParamter.put("button_name", "Setting");

			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	        AppDelegate application = ((AppDelegate) getApplication());
	        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);

			GAnalyticsUtil.logEventWithGANew(StoreActivity.this,
					"Product Navigation Bar Selection", mParamter, t);

			openSettingActivity();
		} else if (v.getTag().equals(SEARCH_TAG)) {

			HashMap<String, String> mParamter = new HashMap<String, String>();
			mParamter.put("button_selected", "Homepage > Search/Library/Setting");
			mParamter.put("button_name", "Search");

			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	        AppDelegate application = ((AppDelegate) getApplication());
	        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);

			GAnalyticsUtil.logEventWithGANew(StoreActivity.this,
					"Product Navigation Bar Selection", mParamter, t);
			
			openStoreSearchActivity();
		} else if (v.getTag().equals(LIBRARY_TAG)) {

			HashMap<String, String> mParamter = new HashMap<String, String>();
			mParamter.put("button_selected", "Homepage > Search/Library/Setting");
			mParamter.put("button_name", "Library");
			
			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	        AppDelegate application = ((AppDelegate) getApplication());
	        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);

			GAnalyticsUtil.logEventWithGANew(StoreActivity.this,
					"Product Navigation Bar Selection", mParamter, t);
			
			openLibraryActivity();

		} else if (v.getTag().equals(MAGAZINE_TAG)) {
			HashMap<String, String> mParamter = new HashMap<String, String>();
			mParamter.put("item_type", "Homepage > Magazine/Book/Newspaper");
			mParamter.put("item_name", "Magazine");
			
			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	        AppDelegate application = ((AppDelegate) getApplication());
	        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
            
			GAnalyticsUtil.logEventWithGANew(StoreActivity.this,	"Selected Product", mParamter, t);
			Filter filter = new Filter(this);
			filter.saveFilterMediaTag(1);
			filter.saveFilterStoreTag(1);
			filter.saveISFilterBuffetStore(false);
			// The highlight reads the media type back through StoreMiddle, so it reflects the
			// value Filter just saved.
			setBackgroundButton(ITEM_TYPE, mStoreMiddle.getFilterStatus(ITEM_TYPE));
			// The refresh flag must be set before refreshGridView, because refreshGridView reloads
			// only while that flag is true.
			notifyStoreShouldRefresh(true);
			refreshGridView();
		} else if (v.getTag().equals(BOOKS_TAG)) {
			HashMap<String, String> mParamter = new HashMap<String, String>();
			mParamter.put("item_type", "Homepage > Magazine/Book/Newspaper");
			mParamter.put("item_name", "Books");
			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	        AppDelegate application = ((AppDelegate) getApplication());
	        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);

			GAnalyticsUtil.logEventWithGANew(StoreActivity.this,
					"Selected Product", mParamter, t);
			Filter filter = new Filter(this);
			filter.saveFilterMediaTag(2);
			filter.saveISFilterBuffetStore(false);
			setBackgroundButton(ITEM_TYPE, mStoreMiddle.getFilterStatus(ITEM_TYPE));
			notifyStoreShouldRefresh(true);
			refreshGridView();

		} else if (v.getTag().equals(NEWSPAPER_TAG)) {
			
			HashMap<String, String> mParamter = new HashMap<String, String>();
			mParamter.put("item_type", "Homepage > Magazine/Book/Newspaper");
			mParamter.put("item_name", "Newspaper");
			
			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	        AppDelegate application = ((AppDelegate) getApplication());
	        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
			
			GAnalyticsUtil.logEventWithGANew(StoreActivity.this,
					"Selected Product", mParamter, t);
			
			Filter filter = new Filter(this);
			filter.saveFilterMediaTag(3);
			filter.saveISFilterBuffetStore(false);
			setBackgroundButton(ITEM_TYPE, mStoreMiddle.getFilterStatus(ITEM_TYPE));
			notifyStoreShouldRefresh(true);
			refreshGridView();
		}
	}

	/**
	 * Only type 1 (ITEM_TYPE) has any effect, compared with equals against a boxed Integer, so a
	 * Long or String 1 would not match. It resets every divider and then shows the ones fitting
	 * the selected media type. Example: with tag 3, and magazine, books and side menu all enabled,
	 * menuDivider and magzDivider become visible and only newspaper is selected.
	 */
	private void setBackgroundButton(Object type, Object tag) {
		if (type.equals(1)) {
			menuDivider.setVisibility(View.GONE);
			magzDivider.setVisibility(View.GONE);
			booksDivider.setVisibility(View.GONE);
			if (tag.equals(1)) {
				if(Global.FEATURE_BOOKS && Global.FEATURE_NEWSPAPER){
					menuDivider.setVisibility(View.GONE);
					magzDivider.setVisibility(View.GONE);
					booksDivider.setVisibility(View.VISIBLE);
				}
				btnMagazine.setSelected(true);
				btnBooks.setSelected(false);
				btnNewsPaper.setSelected(false);
			} else if (tag.equals(2)) {
				if(Global.FEATURE_SIDEMENU && Global.FEATURE_MAGAZINE)
					menuDivider.setVisibility(View.VISIBLE);
				btnMagazine.setSelected(false);
				btnBooks.setSelected(true);
				btnNewsPaper.setSelected(false);
			} else if (tag.equals(3)) {
				if(Global.FEATURE_SIDEMENU && (Global.FEATURE_MAGAZINE || Global.FEATURE_BOOKS))
				menuDivider.setVisibility(View.VISIBLE);
				
				if(Global.FEATURE_MAGAZINE && Global.FEATURE_BOOKS)
				magzDivider.setVisibility(View.VISIBLE);
				
				btnMagazine.setSelected(false);
				btnBooks.setSelected(false);
				btnNewsPaper.setSelected(true);
			}
		}
	}

	/**
	 * Request code 1 is not passed to the superclass, while every result still reaches the
	 * Facebook helper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Util.log("iab - onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		if (!(requestCode == 1)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		uiHelper.onActivityResult(requestCode, resultCode, data);
		Util.log("on result: " + resultCode);

	}

	@Override
	public void onBackPressed() {
		Log.i("", "back : " + mAuthView.isShown);
		if (mAuthView.isShown) {
			mAuthView.closeAuthView();
		} else {
			String title = String.format(
					getString(R.string.exit_confirmation),
					getString(R.string.app_name));
			String msg = String.format(getString(R.string.exit_message),
					getString(R.string.app_name));
			String positive = getString(R.string.exit);
			String negative = getString(R.string.cancel);

			showConfirmationDialogExit(title, msg, positive, negative);
		}
	}

	@Override
	public void PurchaseOnResponse(int response, JSONObject jsEdition) {
		mLoadingView.showViewWithParam(false, true);
		super.PurchaseOnResponse(response, jsEdition);
	}

	@Override
	public void onPreRequestDownloadPermission() {

	}

	@Override
	public void onDownloadPermissionSuccess(JSONObject jsResponse) {

	}

	/**
	 * Does nothing unless the application carries a pending refresh or update flag. On refresh it
	 * clears that flag first, clears the grid to offset 0, reapplies the saved filter and media
	 * type, cancels running store and user-item tasks, reloads, and reloads the category list.
	 * Otherwise a pending update only replays the sign-in refresh.
	 */
	public void refreshGridView() {
		AppDelegate app = ((AppDelegate) getApplicationContext());
		// The forced loading indicator is turned on only in the full-refresh path below.
		mEditionGridViewStore.setIsForceShowLoading(false);

		if (app.getIsStoreShouldRefresh()) {
			mEditionGridViewStore.setIsForceShowLoading(true);
			mEditionGridViewStore.clearData();
			mEditionGridViewStore.setOffset(0);
			app.setIsStoreShouldRefresh(false);

			Filter filter = new Filter(this);
			mEditionGridViewStore.setAdditionalParams(filter.getFilterUrl());
			mEditionGridViewStore.setCacheTable(PersistentTable.store_front);
			mEditionGridViewStore.setMediaTypeId(mStoreMiddle.getFilterStatus(ITEM_TYPE));

			// Cancelling running tasks keeps older responses from filling the cleared grid. If the
			// store task is null the exception is caught and logged, and loading continues.
			try {
				if (mEditionGridViewStore.getTaskStore().getStatus()
						.equals(Status.RUNNING))
					mEditionGridViewStore.getTaskStore().cancel(true);

				if (mEditionGridViewStore.getTaskUserItems() != null
						&& mEditionGridViewStore.getTaskUserItems().getStatus()
								.equals(Status.RUNNING))
					mEditionGridViewStore.getTaskUserItems().cancel(true);
			} catch (Exception e) {
				Logging.setLog(LOGTYPE.error, "error async task",
						"task store = null", null);
			}

			loadStore(2);

			mFilterCategoryGridView.setMediaTypeId(mStoreMiddle
					.getFilterStatus(ITEM_TYPE));
			mFilterCategoryGridView.loadData();
		} else if (app.getIsUpdateStore()) {
			app.setIsUpdateStore(false);
			mEditionGridViewStore.onSignInSuccess();
		}
	}

	@Override
	public void onFilterCategoryGridViewDidTap(final JSONObject data) {
		if (Global.FEATURE_CATEGORY) {
			mFilterCategoryGridView.showView(false, true);
			mFilterCategoryGridView
					.setMediaTypeId(mStoreMiddle.getFilterStatus(ITEM_TYPE));
			mFilterCategoryGridView.saveSelectionToCache(data);

			try {
				DatabasePersistentData.deleteData(StoreActivity.this,
						PersistentTable.store_front, "item_type_id ='"
								+ mStoreMiddle.getFilterStatus(ITEM_TYPE) + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		slidingMenu.toggle();
		if (data != null) {
			int category_id = 0;
			try {
				category_id = data.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (Global.FEATURE_CATEGORY) {
				if (mFilterCategoryGridView.getSelectionCache() != null) {
					JSONObject categoryJSONObject = mFilterCategoryGridView
							.getSelectionCache();
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("category_id", "Menu > Category");
						params.put("category_name",
								categoryJSONObject.getString("name"));
						
						HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
				        AppDelegate application = ((AppDelegate) getApplication());
				        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
				        
						AnalyticsUtil.logEventNew(StoreActivity.this,
								"Category ", params, false, t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				notifyStoreShouldRefresh(true);
				refreshGridView();

			}
		}
	}

	@Override
	public void onFilterCategoryGridViewDidClose(JSONObject data) {
	}

	@Override
	public void onLanguageListViewDidTap(LanguageModel data) {
		slidingMenu.toggle();
		notifyStoreShouldRefresh(true);
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params.put("language_id", String.valueOf(data.LANGUAGE_ID));
			params.put("language_name", data.LANGUAGE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
        AppDelegate application = ((AppDelegate) getApplication());
        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
        
		AnalyticsUtil
				.logEventNew(StoreActivity.this, "Language Selected", params, false, t);

		// If the cache delete throws, refreshGridView is skipped as well, because both share this
		// try block.
		try {
			DatabasePersistentData.deleteData(StoreActivity.this,
					PersistentTable.store_front, "item_type_id ='"
							+ mStoreMiddle.getFilterStatus(ITEM_TYPE) + "'");
			refreshGridView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes a media type to both the category list (when enabled) and the grid.
	 */
	public void setStoreType(int storeType) {
		if (Global.FEATURE_CATEGORY) {
			mFilterCategoryGridView.setMediaTypeId(storeType);
			mFilterCategoryGridView.loadData();
		}
		mEditionGridViewStore.setMediaType(storeType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling the timer stops the banner task from posting page changes to a destroyed
		// activity.
		if (timer != null)
			timer.cancel();
		uiHelper.onDestroy();
	}

	/**
	 * Shows the rating prompt. Accepting stores "Prefs.RateGooglePlay.isRated" before opening the
	 * store link, which stops checkShowRateGooglePlay from prompting again; declining only
	 * dismisses. A BadTokenException, thrown when the window is no longer valid, is caught.
	 */
	private void showRequestRatingDialog(String title, String msg,
			String positive, String negative) {
		try {
			final Dialog dialog = new Dialog(this, R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_confirmation_dialog);

			TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
			TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
			Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
			Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);

			dialogTitle.setText(title);
			dialogMessage.setText(msg);
			buttonOk.setText(positive);
			buttonCancel.setText(negative);

			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences pref = getBaseContext().getSharedPreferences(
							"com.torberio.scoop", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(
							"Prefs.RateGooglePlay.isRated", true);
					editor.commit();
					Intent goMarket = new Intent(Intent.ACTION_VIEW);
					goMarket.setData(Uri.parse(getString(R.string.googleplay_market_link)));
					startActivity(goMarket);
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (BadTokenException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable throwable) {
		} finally {}
	}

	/**
	 * Counts launches until the interval is reached, then doubles the interval, resets the counter
	 * and prompts. Example with the defaults (interval 4, counter 0): launches 1 to 3 store
	 * counter 1 to 3, and the fourth reaches 4, stores interval 8 and counter 0, and shows the
	 * dialog; the next prompt comes 8 launches later. Nothing is counted once the app is rated.
	 */
	public void checkShowRateGooglePlay() {
		SharedPreferences pref = getBaseContext().getSharedPreferences(
				"com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		boolean isRated = pref.getBoolean(
				"Prefs.RateGooglePlay.isRated", false);
		if (!isRated) {
			int intervalShow = pref
					.getInt("Prefs.RateGooglePlay.IntervalShow", 4);
			int counter = pref.getInt("Prefs.RateGooglePlay.Counter", 0);
			counter++;
			if (counter < intervalShow) {
				editor.putInt("Prefs.RateGooglePlay.Counter", counter);
			} else {
				intervalShow = intervalShow * 2;
				editor.putInt(
						"Prefs.RateGooglePlay.IntervalShow",
						intervalShow);
				editor.putInt("Prefs.RateGooglePlay.Counter", 0);

				String title = String
						.format(getString(R.string.dialog_rate_googleplay_title),
								getString(R.string.app_name));
				String msg = String
						.format(getString(R.string.dialog_rate_googleplay_content),
								getString(R.string.app_name));
				String positive = getString(R.string.dialog_rate_googleplay_yes_btn);
				String negative = getString(R.string.dialog_rate_googleplay_no_btn);

				showRequestRatingDialog(title, msg, positive, negative);
			}
			// A single commit stores either the counter or the new interval and reset.
			editor.commit();
		}
	}

	/**
	 * Asks for push permission on first run. Cancel stores "Prefs.Setting.PushNotif" false, so
	 * checkPushNotif skips registration later; OK registers the messaging id right away.
	 */
	private void showConfirmationDialogNotification(String title, String msg,
			String positive, String negative, Integer tag) {
		try {
			SharedPreferences prefs = getBaseContext().getSharedPreferences(
					"com.torberio.scoop", Context.MODE_PRIVATE);
			final SharedPreferences.Editor edit = prefs.edit();

			final Dialog dialog = new Dialog(this, R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_confirmation_dialog);

			TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
			TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
			Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
			Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);

			if (tag != null) {
				dialog.findViewById(R.id.button_ok).setTag(tag);
				dialog.findViewById(R.id.button_cancel).setTag(tag);
			}

			dialogTitle.setText(title);
			dialogMessage.setText(msg);
			buttonOk.setText(positive);
			buttonCancel.setText(negative);

			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					edit.putBoolean(
							"Prefs.Setting.PushNotif", false);
					edit.commit();
					dialog.dismiss();
				}
			});

			buttonOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cloudMessaging.registerId(StoreActivity.this);
					AppDelegate applicationContext = ((AppDelegate) getApplicationContext());
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (BadTokenException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable throwable) {
		} finally {
		}
	}

	@Override
	public void onSignUpSuccess(JSONObject response) {
		mAuthView.showAuthView(true, true);
		mAuthView.setUserAuthViewListener(this);
	}

	@Override
	public void onSignUpFailed(JSONObject response) {

	}

	@Override
	public void onCloseButtonSignUpViewClick() {

	}

	@Override
	public void onSignInSuccess() {
		mEditionGridViewStore.onSignInSuccess();
	}

	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignOutSuccess() {
		Log.i("", "StoreActivity onSignOutSuccess");
	}

	@Override
	public void onSignOutFailed() {

	}

	@Override
	public void onCountryListViewDidTap(CountryModel data) {
		slidingMenu.toggle();
		notifyStoreShouldRefresh(true);
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params.put("country_code", String.valueOf(data.COUNTRY_ID));
			params.put("country_name", data.COUNTRY_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
        AppDelegate application = ((AppDelegate) getApplication());
        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
        
		AnalyticsUtil.logEventNew(StoreActivity.this, "Country Selected",
				params, false, t);

		try {
			refreshGridView();
			if(!mIsPhone)
			banners.loadBanner(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMainFeatureSideMenuListViewDidTap(MainFeatureSideMenuModel data) {
		Intent intent = new Intent(StoreActivity.this, CurrentPromoActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(getApplicationContext().getResources()
					.getColor(R.color.background_ontouch_color));
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// each side menu section counts its items plus one title row
		int totCheckForFeature = mMainFeatureSideMenuListView
				.getMainFeatureSideMenuAdapter().getCount() + 1;
		int totCheckForCategory = mFilterCategoryGridView
				.getFilterCategoryAdapter().getCount() + 1;
		int totCheckForLanguage = mLanguageListView.getLanguageAdapter()
				.getCount() + 1;
		int totCheckForCountry = mCountryListView.getCountryAdapter().getCount() + 1;

		if (position < (totCheckForFeature)) {
			// index 0 is title feature
			for (int i = 1; i < mMainFeatureSideMenuListView
					.getMainFeatureSideMenuAdapter().getCount() + 1; i++) {
				MainFeatureSideMenuModel data = (MainFeatureSideMenuModel) parent
						.getItemAtPosition(i);
				if (i == position) {
					onMainFeatureSideMenuListViewDidTap(data);
				}
			}
		} else if ((position > (totCheckForFeature))
				&& (position < (totCheckForCategory + totCheckForFeature))) {
			// gridview category, position after gridviewFeature for title
			// category
			try {
				// The upper bound subtracts the language and country sections from the total
				// count, so the loop covers only category rows, marking the tapped one selected
				// and all others not.
				for (int i = totCheckForFeature + 1; i < parent.getCount()
						- totCheckForLanguage - totCheckForCountry; i++) {
					JSONObject data = (JSONObject) parent.getItemAtPosition(i);
					data.put("is_selected", false);
					if (i == position) {
						data.put("is_selected", true);
						onFilterCategoryGridViewDidTap(data);
					}
				}
				mFilterCategoryGridView.setNotifyAdapter();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ((position > (totCheckForFeature + totCheckForCategory))
				&& (position < (totCheckForLanguage + totCheckForCategory + totCheckForFeature))) {
			// position after gridview feature, category, title
			for (int i = totCheckForFeature + totCheckForCategory + 1; i < parent
					.getCount() - totCheckForCountry; i++) {
				LanguageModel data = (LanguageModel) parent
						.getItemAtPosition(i);
				data.IS_SELECTED = false;
				if (i == position) {
					data.IS_SELECTED = true;
					LanguageManager.saveLanguageIdSelected(getApplicationContext(),data.LANGUAGE_ID);
					onLanguageListViewDidTap(data);
				}

			}
			mLanguageListView.getLanguageAdapter().notifyDataSetChanged();
		}else if((position > (totCheckForFeature + totCheckForCategory + totCheckForLanguage ))
				&&position < (totCheckForLanguage + totCheckForCategory + totCheckForFeature + totCheckForCountry))
		{
			// position after gridview feature, category,language, title
			for (int i = totCheckForFeature + totCheckForCategory + totCheckForLanguage + 1; i < parent.getCount(); i++) {
				CountryModel data = (CountryModel) parent.getItemAtPosition(i);
				data.IS_SELECTED = false;
				if (i == position) {
					data.IS_SELECTED = true;
					CountryManager.saveCountryIdSelected(getApplicationContext(), data.COUNTRY_ID);
					onCountryListViewDidTap(data);
				}

			}
			mCountryListView.getCountryAdapter().notifyDataSetChanged();
		}
		// Notifies the merged adapter so the whole menu redraws the new selection flags.
		mergeAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces any running timer with one that fires first at once and then every seconds times
	 * 1000 ms, moving the pager on the UI thread. bannerPage goes up by one per tick and goes back
	 * to 1 once it exceeds the adapter count; with a count of 4 the sequence is 1, 2, 3, 4, then
	 * 1.
	 */
	public void pageSwitcher(int seconds) {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bannerPage > bannerAdapter.getCount())
							bannerPage = 1;
						viewPager.setCurrentItem(bannerPage++, true);
					}
				});
			}
		}, 0, seconds * 1000);
	}

	@Override
	public void bannerOnClick(JSONObject jsBanner) {
		int currentPage = viewPager.getCurrentItem();
		int bannerType = 0;
		String name = "";
		String payload = "";

		try {
			bannerType = jsBanner.getInt("banner_type");
			payload = jsBanner.getString("payload");
			name = jsBanner.getString("name");
		} catch (JSONException e) {
			bannerType = Banners.BANNER_PLAIN;
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

		switch (bannerType) {
		// Landing pages fetch the campaign first, URL banners open the payload in a browser, brand
		// banners open search by brand id, and buffet banners show a purchase dialog wired to the
		// grid.
		case Banners.BANNER_TYPE_LANDING_PAGE:
			openSearchCampaign(payload);
			break;

		case Banners.BANNER_TYPE_OPEN_URL:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payload));
			startActivity(browserIntent);
			break;

		case Banners.BANNER_BRAND_ID:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("search_type", SearchActivity.SEARCH_TYPE_BRAND_ID);
			intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
			intent.putExtra("name", name);
			intent.putExtra("brand_id", payload);
			startActivity(intent);
			break;

		case Banners.BANNER_BUFFET:
			BannerStoreBuffetDialog bdialog = new BannerStoreBuffetDialog(this,mEditionGridViewStore);
			bdialog.setBannerBuffePurchaseListener(mEditionGridViewStore);
			bdialog.startAnimation();
			bdialog.show();
			break;
		}
		
		HashMap<String, String> mParamter = new HashMap<String, String>();
		mParamter.put("banner_action", "Homepage > Banner");
		mParamter.put("banner_label", payload);
		
		HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
        AppDelegate application = ((AppDelegate) getApplication());
        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
		
		GAnalyticsUtil.logEventWithGANew(StoreActivity.this, "Banner", mParamter, t);
	}

	/**
	 * Fetches the campaign to get its name, then opens campaign search. A request failure still
	 * opens search with the name "Campaign", and a missing "name" field keeps that default; a
	 * connection error opens nothing.
	 */
	private void openSearchCampaign(final String payload) {
		TaskConnection taskConnection = new TaskConnection(this);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(userAuth.getAuthorization());
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		taskConnection
				.setUrl(Global.COR_INDIVIDUAL_CAMPAIGN + payload);
		taskConnection
				.setTaskConnectionListener(new TaskConnectionListener() {

					@Override
					public void onTaskRequestSuccess(Object tag,
							JSONObject result) {

						String campaignName = "Campaign";
						try {
							campaignName = result.getString("name");
						} catch (JSONException e) {								
							e.printStackTrace();
						}

						Intent intent = new Intent(StoreActivity.this,
								SearchActivity.class);
						intent.putExtra("payload", payload);
						intent.putExtra("search_type", SearchActivity.SEARCH_TYPE_CAMPAIGN);
						intent.putExtra("purchase_tracker",mPurchaseTracker.toString());
						intent.putExtra("name", campaignName);
						startActivity(intent);
					}

					@Override
					public void onTaskRequestFailed(Object tag,
							JSONObject result) {

						Intent intent = new Intent(StoreActivity.this,
								SearchActivity.class);
						intent.putExtra("payload", payload);
						intent.putExtra("search_type", SearchActivity.SEARCH_TYPE_CAMPAIGN);
						intent.putExtra("purchase_tracker",mPurchaseTracker.toString());
						intent.putExtra("name", "Campaign");
						startActivity(intent);
					}

					@Override
					public void onTaskConnectionFailedWithErrorCode(
							Object tag, int errorCode) {

					}

					@Override
					public void onPreExecute() {

					}
				});
		taskConnection.executeRequest();
	}

	/**
	 * A device counts as registered when the "_RUID" file exists on external storage, which
	 * createDeviceUniqueID writes.
	 */
	private boolean isDeviceRegistered() {

		File file = new File(Environment.getExternalStorageDirectory(),
				"_RUID");
		return file.exists();
	}

	/**
	 * Registers the device with the server, deleting any "_UID" file first. A signed-in user's
	 * authorization is used; otherwise a fixed client credential string is Base64-encoded. If
	 * building the request JSON fails, the request body stays empty and is still sent.
	 */
	private void registerDevice() {

		String request = "";

		if (isFileUIDExist()) {
			deleteFileUID();
		}

		String authorization = "";
		if (userAuth.isCredentialValid()) {
			// via user
			authorization = userAuth.getAuthorization();

		} else {
			String auth = "000000:CLIENT_SECRET_PLACEHOLDER";
			authorization = Util.Base64Encode(auth);
		}

		try {

			request = RequestInfo.getRegisterDeviceRequest(
					getApplicationContext()).toString();

			Logging.setLog(LOGTYPE.info, "Register device request", request,
					null);

		} catch (JSONException e) {
			Logging.setLog(LOGTYPE.error, "SCOOP Err", e.toString(), null);
			e.printStackTrace();
		}

		TaskConnection task = new TaskConnection(getApplicationContext());
		task.setUrl(Global.REGISTER_DEVICE_CAS);
		task.setRequest(request);
		task.setRequestMethod("POST");
		task.setAuthorizationValue(authorization);
		task.setNeedAuthorization(true);
		task.setTaskConnectionListener(new TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {

				Logging.setLog(LOGTYPE.info, "register device Success",
						response.toString(), null);

				try {

					// A response without "unique_id" is only printed, so no file is written and
					// registration is tried again on the next launch.
					String unique_id = response.getString("unique_id");
					createDeviceUniqueID(unique_id);

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {

				Logging.setLog(LOGTYPE.info, "register device failed",
						response.toString(), null);

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int errorCode) {
				Logging.setLog(LOGTYPE.info, "register device failed",
						"register device failed with error code : " + errorCode,
						null);
			}
		});

		task.executeRequest();
	}

	/**
	 * Writes {"unique_id": ciphertext, "iv": iv} to "_RUID". A fresh IV is generated for each
	 * write and stored next to the ciphertext, which decryption needs. FileOutputStream overwrites
	 * any existing content, and the stream is closed in finally even if the write fails.
	 */
	private void createDeviceUniqueID(String unique_id) {
		File file = new File(Environment.getExternalStorageDirectory(),
				"_RUID");
		JSONObject json = new JSONObject();
		String iv = EncryptAES256.getIV();
		String encrypted = EncryptAES256.encryptText(unique_id, iv,
				Global.KEY_PASSWORD);
		try {
			json.put("unique_id", encrypted);
			json.put("iv", iv);

			file.createNewFile();
			FileOutputStream osw = new FileOutputStream(file);
			try {
				osw.write(json.toString().getBytes());
				Logging.setLog(LOGTYPE.info, "SCOOP", file.toString(), null);
			} finally {
				osw.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRequestClientVersionSuccessAllowedVersion() {
		firstLaunch = false;
		loadStore(2);
	}

	@Override
	public void onRequestClientVersionSuccessDeniedVersion(String title,
			String message, String buttonInstall, String buttonDismiss) {
		firstLaunch = false;
		showVersionUpdateAvailable(this, title, message, buttonInstall,
				buttonDismiss);
	}

	@Override
	public void onRequestClientVersionSuccessDeniedOsVersion(String title,
			String message, String buttonInstall, String buttonDismiss) {
		firstLaunch = false;
		showVersionUpdateAvailable(this, title, message, buttonInstall, buttonDismiss);
	}

	@Override
	public void onRequestClientVersionSuccessNewVersionAvaliable(String title,
			String message, String buttonInstall, String buttonDismiss) {
		firstLaunch = false;
		showVersionUpdateAvailable(this, title, message, buttonInstall, buttonDismiss);
		// Show editionStoreGridview
		loadStore(2);
	}

	@Override
	public void onRequestClientVersionFailed(Object tag, int errorCode) {
		firstLaunch = false;
		loadStore(2);
	}

	@Override
	public void onRequestClientVersionFailedWithErrorMessage(Object tag,
			int errorCode, String errorMessage) {
		firstLaunch = false;
		// 401 and 403 trigger a token refresh; any other error code shows the server message.
		// Neither path loads the store.
		if (errorCode == 401 || errorCode == 403) {
			requestRefreshToken(true);
		} else {
			showDialog(
					getApplicationContext().getString(R.string.connection_error),
					errorMessage);
		}
	}

	@Override
	public void onRefreshSuccess() {

	}

	@Override
	public void onRefreshFailed(JSONObject response) {

	}

	/**
	 * Sends a form-encoded refresh-token grant. Success saves the new tokens; a rejected refresh
	 * clears all credentials, closes an open Facebook session and asks the user to sign in. The
	 * boolean parameter is not read.
	 */
	private void requestRefreshToken(boolean isHTTP) {

		String scope = "can_read_write_public_ext can_read_write_public_cafe_partnership";
		String refreshToken = userAuth.getRefreshToken();
		TaskConnection task = new TaskConnection(getApplicationContext());

		task.setUrl(Global.AUTH_URL_CAS);
		task.setHeader("application/x-www-form-urlencoded");
		task.setRequest(userAuth.getRequestRefreshToken("refresh_token", scope,
				Integer.parseInt(userAuth.getUserId()), refreshToken));
		Logging.setLog(LOGTYPE.debug, "refresh token request", "requesting new token",
				null);
		task.setTaskConnectionListener(new TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {

				userAuth.saveToken(response);

			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {

				Logging.setLog(LOGTYPE.warn, "Refresh failed", "response:"
						+ response.toString(), null);
				userAuth.clearAuthCredentialCache();
				userAuth.removeAllToken();

				Session session = Session.getActiveSession();
				if (!session.isClosed()) {
					Logging.setLog(LOGTYPE.info, "logout fb",
							"close and clear token", null);
					session.closeAndClearTokenInformation();
				}

				showDialog(
						getString(R.string.request_error_400_title),
						getString(R.string.you_have_to_signin_to_continue));

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int errorCode) {
				showDialog(getString(R.string.request_error),
						Util.generateMessageFromHttpResponseCode(
								StoreActivity.this, errorCode));

			}
		});

		task.executeRequest();

	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		Logging.setLog(LOGTYPE.debug, "state fb store", "state="
				+ state.toString(), null);
		SharedPreferences pref = getSharedPreferences(
				"com.torberio.scoop",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		if (userAuth.isCredentialValid() == false) {

			if (session.isOpened() && !userAuth.isCredentialValid()) {
				// Get the user's data.
				if (session != null && session.getState().isOpened()) {
					token = session.getAccessToken();
				}
				loginWithFacebook();

			} else if (state.equals(SessionState.OPENING)) {

				// on opening

			} else {
				editor.putBoolean("pref.fbconnect", false);
				editor.commit();
				if (session != null && !session.isClosed()) {
					session.closeAndClearTokenInformation();
				}

			}

		}

	}

	/**
	 * Builds the Facebook login request from the stored session token, app id, scope and device
	 * id, then sends it through requestForAuth.
	 */
	private void loginWithFacebook() {

		Session session = Session.getActiveSession();
		Calendar expirationDate = Calendar.getInstance();

		JSONObject jsRequest = new JSONObject();

		JSONArray jsFbExpDate = new JSONArray();
		String scope = "can_read_write_public_ext can_read_write_public_cafe_partnership";
		try {

			jsRequest.put("fb_access_token", token);
			jsRequest.put("client_id", RequestInfo
					.getApp_id(getApplicationContext()));
			jsRequest.put("scope", scope);
			jsRequest.put("device_id", Auth.getDeviceId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestForAuth(jsRequest);
	}

	private void requestForAuth(JSONObject request) {

		// A fresh Auth instance saves the credentials returned by the login, separate from the
		// userAuth field.
		final Auth mAuth = new Auth(StoreActivity.this);
		TaskConnection task = new TaskConnection(StoreActivity.this);
		task.setRequest(request.toString());
		task.setUrl(Global.LOGIN_FB_CAS);

		task.setNeedAuthorization(true);

		task.setAuthorizationValue(mAuth.getAuthorization());

		task.setTaskConnectionListener(new TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {

				Log.i("session scoop", "facebook login response received");
				int responseCode = 0;

				try {
					responseCode = response.getInt("response_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A 201 response code marks a new account, which opens profile completion instead
				// of reloading the grid.
				if (responseCode == 201) {
					openUpdateProfileView = true;
				}

				mAuth.saveAuthCredentialToCache(response);
				mAuth.saveToken(response);

				SharedPreferences pref = getSharedPreferences(
						"com.torberio.scoop",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("pref.fbconnect", true);
				editor.commit();

				mAuthView.showLoading(false, true);
				mAuthView.showAuthView(false, true);
				mAuthView.setUserAuthViewListener(StoreActivity.this);

				if (openUpdateProfileView) {
					openUpdateProfileView = false;
					mAuthView.showUpdateProfileView();
				} else {
					mEditionGridViewStore.onSignInSuccess();
				}

			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {

				String msg;
				try {
					// A missing "user_message" falls back to a generic parsing message in the
					// dialog.
					msg = response.getString("user_message");
				} catch (JSONException e) {
					msg = "Error while parsing response";
					e.printStackTrace();
				}

				mAuthView.showLoading(false, true);
				showDialog(
						getBaseContext().getString(R.string.connection_error),
						msg);

			}

			@Override
			public void onPreExecute() {

				// The loading view is shown only if it is not already visible, so repeated
				// pre-execute calls do not restart it.
				if (!mAuthView.isLoadingShow()) {
					mAuthView.showLoading(true, true);
				}

			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int errorCode) {

				mAuthView.showLoading(false, true);
				mAuthView.showAuthView(false, true);

				showDialog(
						getString(R.string.connection_error),
						Util.generateMessageFromHttpResponseCode(
								StoreActivity.this, errorCode));
			}
		});

		task.executeRequest();

	};

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		AppEventsLogger.deactivateApp(this,
				getString(R.string.SCOOP_FEATURE_FB_APPLICATION_ID));
	};

	/**
	 * Runs only on the first-run path. Once "pref.preload" is set nothing happens; otherwise, when
	 * preload is enabled globally, it stores the flag and the configured partner id and logs
	 * manufacturer and model once.
	 */
	public void checkPreload() {
		SharedPreferences pref = getSharedPreferences(
				"com.torberio.scoop",
				Context.MODE_PRIVATE);
		boolean isPreload = pref.getBoolean(
				"pref.preload", false);

		if (!isPreload) {

			if (Global.SCOOP_PRELOAD_ENABLE) {
				SharedPreferences.Editor editor = pref.edit();

				int partnerId = Global.SCOOP_PRELOAD_PARTNER_ID;
				editor.putBoolean(
						"pref.preload", true);
				editor.putInt("pref.partner.id", partnerId);
				editor.commit();

				String manufacture = Build.MANUFACTURER;
				String model = Build.MODEL;
				
				HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
		        AppDelegate application = ((AppDelegate) getApplication());
		        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
		        
				AnalyticsUtil.logEventPreloadTrackerNew(StoreActivity.this,
						t, manufacture, model);

			}
		}
	}

	/**
	 * Compares the device model with each preloaded model in the resource list, ignoring case.
	 * Each match sets "pref.preload" and logs an event, so a model listed twice is logged twice.
	 */
	private void checkPreloadWithBaseManufacture(String deviceManufacture) {
		String deviceModel = Build.MODEL;
		List<String> listModelPreload = Arrays.asList(getResources()
				.getStringArray(R.array.list_model_preload_lenovo));

		for (int i = 0; i < listModelPreload.size(); i++) {
			String preloadModel = listModelPreload.get(i);
			if (preloadModel.equalsIgnoreCase(deviceModel)) {
				SharedPreferences pref = getSharedPreferences(
						"com.torberio.scoop",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("pref.preload",
						true);
				editor.commit();

				HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
		        AppDelegate application = ((AppDelegate) getApplication());
		        Tracker t = application.getTracker(TrackerName.APP_TRACKER, mTrackers);
				
				AnalyticsUtil.logEventPreloadTrackerNew(StoreActivity.this,
						t, deviceManufacture, deviceModel);

			}
		}
	}

	// removes the saved error log file
	private void deleteErrorFile() {
		File file = new File(Global.DEFAULT_DOWNLOAD_PATH, "error_log.txt");
		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * Load edition by type Store or Grid View
	 * 
	 * @param typeRequestStore
	 */
	private void loadStore(final int typeRequestStore) {
		// Offset and item type are reset before any load so results start from the first page.
		boolean isAllowedRequest = ClientVersionManager.getAllowedRequest(getApplicationContext());
		mEditionGridViewStore.setOffset(0);
		mEditionGridViewStore.setTypeRequestItem(ITEM_TYPE);
		// && binds tighter than ||: data loads when the grid exists, requests are allowed and
		// firstLaunch is false, or whenever the version check is disabled. Example: with the check
		// on, the onCreate path has firstLaunch true and loads nothing; a version callback sets it
		// false and calls again.
		if (mEditionGridViewStore != null && isAllowedRequest && !firstLaunch
				|| !Global.FEATURE_CLIENT_VERSION_CHECK) {
			mEditionGridViewStore.loadData(typeRequestStore);
		}else if(!isAllowedRequest && !firstLaunch){
			if(userAuth.isCredentialValid()){
				userAuth.clearAuthCredentialCache();
				userAuth.removeAllToken();
			}
			
			String mTitle = getString(R.string.update_available);
			String mMessage = getString(R.string.install_message);
			String mInstallText = getString(R.string.install);
			String mDismissText = "";
			if(!ClientVersionManager.getOsIsSupported(getApplicationContext())){
				mTitle = getString(R.string.os_version_not_supported_title);
				mMessage = getString(R.string.os_version_not_supported_body);
				mInstallText = "";
				mDismissText = getString(R.string.dismiss);
			}
			
			showVersionUpdateAvailable(this, mTitle, mMessage, mInstallText, mDismissText);		
		}
	}
	
	/**
	 * Deletes the "_UID" file on external storage; this is separate from "_RUID", which marks
	 * registration.
	 */
	private boolean deleteFileUID(){
		File file = new File(Environment.getExternalStorageDirectory(),
				"_UID");
		return file.delete();
	}
	
	private boolean isFileUIDExist(){
		File file = new File(Environment.getExternalStorageDirectory(),
				"_UID");
		return file.exists();
	}

	@Override
	public void bannerOnLoad(final BannerAdapter bannerAdapter) {
		// Installs the loaded banners, wraps to page 0 without animation when the last page is
		// selected, and starts auto-paging every 5 seconds, which replaces any earlier timer.
		viewPager.setAdapter(bannerAdapter);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int position) {
						if (position == bannerAdapter.getCount() - 1) {
							viewPager.setCurrentItem(0, false);
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Keeps the timer's next index in step with pages the user swipes to by
						// hand.
						bannerPage = viewPager.getCurrentItem();
					}
				});

		pageSwitcher(5);
	}
	
	@Override
	public void bannerDynamicPremium(String urlImage) {
		mEditionGridViewStore.setDynamicBannerPremium(urlImage);
	}
	
	/** set info bonus user from cor **/
	private void requestInfoBonusUpdate(){
		
		TaskConnection taskConnection = new TaskConnection(StoreActivity.this);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(userAuth.getAuthorization());
		taskConnection.setRequestMethod("GET");
		taskConnection.setTag(INFO_BONUS_TAG);
		taskConnection.setUrl(Global.COR_INFO_BONUSES);
		taskConnection.setRequest("");
		taskConnection.setTaskConnectionListener(new TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				
				Logging.setLog(LOGTYPE.info, "requestInfoBonusUpdate : ", response.toString(), null);
				
				// Both values default to the "some" string resource. "point" is read first, so if
				// it is missing both stay at the default; if only "point_referral" is missing, the
				// user points are still stored.
				String bonusPointUser = getResources().getString(R.string.some);
				String bonusPointReferral = getResources().getString(R.string.some);
				
				try {
					bonusPointUser = String.valueOf(response.getInt("point"));
					bonusPointReferral = String.valueOf(response.getInt("point_referral"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Bonus values are stored only on a successful request; failures and connection
				// errors leave earlier stored values unchanged.
				UserManager.setBonusPoint(StoreActivity.this, bonusPointUser);
				UserManager.setBonusPointReferral(StoreActivity.this, bonusPointReferral);
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int errorCode) {}

			@Override
			public void onPreExecute() {}
		});
		taskConnection.executeRequest();
		
	}

}
