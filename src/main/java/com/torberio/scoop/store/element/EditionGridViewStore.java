/*
 * Runs a paged product grid with sticky headers, the purchase flow behind its buy buttons, and
 * download-state updates for its rows. loadData builds a new adapter, fills the static
 * editionProductArrayList from the local database, and asks RequestItemsManager for a page at the
 * static offset. Each reply reaches onTaskRequestSuccess, which dispatches on its string tag;
 * store pages go to checkResultResponseProduct and advance offset by limit. A purchase runs from
 * BuyButtonClick or the banner dialog through purchaseManager, onShowOfferPrice, the gateway list
 * and checkout to Payments, ending in onPaymentSuccess. The static helpers that refresh ownership
 * read the static userAuth, mActivity, adapter and list, so the instance initialised last decides
 * what they touch.
 */
package com.torberio.scoop.store.element;

import static com.torberio.scoop.config.Logging.setLog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.StoreDetailActivity;
import com.torberio.scoop.adapter.OfferAdapter;
import com.torberio.scoop.adapter.PaymentGatewaysAdapter;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.baselayout.DialogLayout;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.GAnalyticsUtil;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Global.TrackerName;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.config.Logging.LOGTYPE;
import com.torberio.scoop.cor.Offers;
import com.torberio.scoop.cor.PaymentGateways;
import com.torberio.scoop.cor.Payments;
import com.torberio.scoop.dialog.BannerStoreBuffetDialog;
import com.torberio.scoop.dialog.FilterStoreDialog;
import com.torberio.scoop.dialog.OfferDialog;
import com.torberio.scoop.dialog.ScoopPointDialog;
import com.torberio.scoop.element.BackgroundRepeatActivity;
import com.torberio.scoop.element.GlobalLoadingMoreView;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.manager.ClientVersionManager;
import com.torberio.scoop.manager.OpenMagazineManager;
import com.torberio.scoop.manager.OwnItemManager;
import com.torberio.scoop.manager.RequestItemsManager;
import com.torberio.scoop.manager.ScoopPartnerShipManager;
import com.torberio.scoop.manager.ScoopPointManager;
import com.torberio.scoop.manager.ScoopPurchaseManager;
import com.torberio.scoop.manager.UserLocationManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.BuffetModel;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.model.OpenMagazineModel;
import com.torberio.scoop.model.PurchaseTemporaryModel;
import com.torberio.scoop.parser.EditionProductDatabaseParser;
import com.torberio.scoop.store.adapter.StickyGridHeadersProductItems;
import com.torberio.scoop.store.listener.BuyButtonListener;
import com.torberio.scoop.store.listener.FilterStoreListener;
import com.torberio.scoop.store.listener.PurchaseListener;
import com.torberio.scoop.task.Task;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.user.element.UserAuthView;
import com.torberio.scoop.view.CustomDialogList;
import com.torberio.scoop.view.CustomDialogPaymentGatewaysList;
import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionGridViewStore extends DialogLayout implements UserAuthView.UserAuthViewListener, BuyButtonListener, AppDelegate.ViewUpdate, TaskConnection.TaskConnectionListener,  
	PaymentGatewaysAdapter.PaymentGatewayListener, OfferAdapter.OfferListener, Payments.PaymentsListener, FilterStoreListener, FilterStoreDialog.OnItemSelectedFilterStore,
	BannerStoreBuffetDialog.BannerBuffetPurchaseListener, ScoopPurchaseManager.ShowOfferPriceListener {

	/**
	 * Grid types read by changeStoreHeaderAdapterType (STORE gets header mode 2, the others mode
	 * 1) and by the error paths: SEARCH changes the empty-result message, ALSO_VIEWED gets no
	 * error dialog for a missing items array, and FEATURED on tablets blocks scrolling.
	 */
	public static final int EDITION_GRID_TYPE_ALSO_VIEWED = 1;
	public static final int EDITION_GRID_TYPE_STORE = 2;
	public static final int EDITION_GRID_TYPE_SEARCH = 3;
	public static final int EDITION_GRID_TYPE_FEATURED = 4;
	public static final int TYPE_GRID_NO_HEADER = 1;
	public static final int TYPE_GRID_USE_HEADER = 2;
	/**
	 * Holds the offer last passed to onPaymentAdapterClick.
	 */
	private DisplayOfferModel tempDisplayOfferModel;
	
	/**
	 * Shown instead of mLoadingView by onPreExecute while a load-more page is pending; hidden
	 * again by setLoadingViewPostExecute.
	 */
	private GlobalLoadingMoreView mLoadingMoreView;
	
	public interface EditionGridViewListener {
		void onSignInFromEditionGridSuccess();
		void onSignInFromEditionGridFailed();
	}

	/**
	 * Static so the static ownership helpers can build managers and requests. init assigns it from
	 * the view's context, so each new instance replaces the value for all of them.
	 */
	public static Activity mActivity;
	/**
	 * Receives the sign-in outcome from onSignInSuccess and onSignInFailed; null until
	 * setEditionGridViewListener runs, and both callbacks check for null.
	 */
	private EditionGridViewListener mListener = null;
	private int mPublisherId;
	private boolean mIsPhone = false;
	private UserAuthView mUserAuthView;
	private BuffetDialogView mBuffetDialogView;
	private String mEditionName;
	private int mEditionId; 
	private int mStoreType = 1;
	/**
	 * Breadcrumb trail sent to StoreDetailActivity as a string in onItemAdapterClick;
	 * setPurchaseTracker must run before setPurchaseTrackerName or BuyButtonClick reads it.
	 */
	public JSONArray mPurchaseTracker;
	private String mPurchaseTrackerName;
	/**
	 * Passed to RequestItemsManager.processResultStore with every page so the parsed service
	 * results can be cached.
	 */
	private DatabasePersistentData.PersistentTable mCacheTable;
	private int mediaFilterId;
	private StoreGridView_StickyHeaders mGridView;
	/**
	 * Static so the static update methods can notify it. changeStoreHeaderAdapterType replaces it,
	 * but every instance is built on the same editionProductArrayList object.
	 */
	private static StickyGridHeadersProductItems adapterStickyGridHeaders;
	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	public int mMediaType = -1;
	private int mEditionGridType;
	private static GlobalLoadingView mLoadingView;
	private int mRandomizeFeatured;
	private int mFeaturedAction;
	private int mMediaId;
	private int recomendation_phone = 0;
	/**
	 * Static paging position shared by all instances. It starts at 0, grows by limit after each
	 * store reply, and goes back to 0 on pull to refresh, clearData and a token refresh. Example
	 * with limit 24: the first reply moves it to 24 and the second to 48. The scroll listener
	 * pages only while it is nonzero.
	 */
	static int offset = 0;
	/**
	 * Page size for store requests and owned-item requests. setLimit changes it for every instance
	 * because it is static.
	 */
	private static int limit = 24;
	Filter filter;
	String mTaskTag = "";
	private boolean mIsForceShowLoading = false;
	private static final int[] IMAGE_IDS = { R.id.grid_image };
	public static Auth userAuth;
	private GlobalLoadingView packageLoadingView;
	private GlobalLoadingView packageGridLoadingView;
	private PaymentGateways gateways;
	private Offers offers;
	private CustomDialogPaymentGatewaysList paymentGatewayDialog;
	private CustomDialogList customDialogList;
	public static View viewFilterStore;
	private JSONArray jsArrPaymentGateways;
	Dialog paymentDialog = null;
	ScoopPurchaseManager purchaseManager;
	private RequestItemsManager requestItemsManager;
	private OwnItemManager ownItemManager = new OwnItemManager();
	private BuffetManager buffetManager;
	private boolean isCheckRequest = true;
	public EditionProductModel editionProductModel;
	private JSONObject singleEdition = new JSONObject();
	private ArrayList<JSONObject> subscriptions = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> bundlings = new ArrayList<JSONObject>();
	private int mediaTypeId;
	private boolean isStorePhone;
	private String additionalParams = "";
	private String dynamicBannerPremium;
	private BannerStoreBuffetDialog bannerStoreBuffetDialog;
	/**
	 * Backing list handed to every adapter this class creates. Updates always clear it and call
	 * addAll on the same object, then notify, so the adapter keeps holding the list it was built
	 * with; reassigning the field would leave the adapter showing the old list.
	 */
	static ArrayList<EditionProductModel> editionProductArrayList;
	private boolean isEndGrid = false;
	/**
	 * True while a load-more page is pending. checkResultResponseProduct reads it to choose
	 * between appending and replacing, and onPreExecute reads it to choose the small or the full
	 * loading view.
	 */
	private boolean isRequestLoadmore = false;
	private static TaskConnection taskUserItems;
	private TaskConnection taskStore;
	/**
	 * Request kind forwarded unchanged to requestItemStore.
	 */
	private int typeItemRequest;
	DisplayOfferModel displayOfferModel;
	/**
	 * Set by onPreRequest and cleared when the points reply arrives, so a second tap on the points
	 * gateway does not start another balance request.
	 */
	boolean isRequestScoopPoint;
	
	/**
	 * Both constructors end in init, which casts the context to Activity, so this view can only be
	 * inflated inside an Activity.
	 */
	public EditionGridViewStore(Context context) {
		super(context);
		init();
	}

	public EditionGridViewStore(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setStorePhone(boolean isStorePhone) {
		this.isStorePhone = isStorePhone;
	}
	public void setFeaturedAction(int action) {
		mFeaturedAction = action;
	}

	public void setRandomizeFeatured(int randomize) {
		mRandomizeFeatured = randomize;
	}

	public void setMediaId(int mediaId) {
		mMediaId = mediaId;
	}
	
	/**
	 * Writes the static offset, so it moves the paging position of every instance at once.
	 */
	public void setOffset(int _offset) {
		offset = _offset;
	}
	public void setLimit(int _limit) {
		limit = _limit;
	}
	

	/**
	 * Hides every loading indicator that exists, including the gateway dialog's own spinner. Each
	 * task callback calls it first, so spinners stop whichever branch follows.
	 */
	private void setLoadingViewPostExecute() {
		if (mLoadingView != null) { 
			mLoadingView.showViewWithParam(false, false);
			}
		if (mLoadingMoreView != null)
		{ 
			mLoadingMoreView.showViewWithParam(false, false);
			}
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		if(paymentGatewayDialog!=null)
		{
			paymentGatewayDialog.showLoadingViewWithParam(false, false);
		}
	}

	/**
	 * Registers this view as the listener, so sign-in and sign-out outcomes arrive in
	 * onSignInSuccess, onSignInFailed and the sign-out callbacks; the view must not be null.
	 */
	public void setUserAuthView(UserAuthView view) {
		mUserAuthView = view;
		mUserAuthView.setUserAuthViewListener(this);
	}
	
	public void setBuffetDialogView(BuffetDialogView view) {
		mBuffetDialogView = view;
	}
	
	public void setPurchaseTracker(JSONArray purchaseTracker) {
		try {
			 // Parsing the string form builds a separate array, so the put in
			 // setPurchaseTrackerName never changes the caller's array. If the argument cannot be
			 // serialised, the exception is printed and the previous value stays.
			 mPurchaseTracker = new JSONArray(purchaseTracker.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the name as one more element, so each call lengthens the trail by one entry.
	 */
	public void setPurchaseTrackerName(String name) {
		mPurchaseTrackerName = name;
		mPurchaseTracker.put(mPurchaseTrackerName);
	}

	public void setIsForceShowLoading(boolean isForceShowLoading) {
		mIsForceShowLoading = isForceShowLoading;
	}
	public void setRecomendation_phone(int recomendation_phone) {
		this.recomendation_phone = recomendation_phone;
	}
	
			public void setEditionName(String name) {
				mEditionName = name;
			}
	public void setEditionId(int editionId) {
		mEditionId = editionId;
	}
	public void setPublisherId(int id) {
		mPublisherId = id;
	}
	
	public void setCacheTable(DatabasePersistentData.PersistentTable table) {
		mCacheTable = table;
	}
	
	public void setMediaType(int mediaType) {
			mMediaType = mediaType;
	}
	
	public void setIsPhone(boolean isPhone) {
		mIsPhone = isPhone;
	}



	
	public void setStoreType(int storeType) {
		mStoreType = storeType;
	}
	public void setMediaTypeId(int mediaTypeId) {
		this.mediaTypeId = mediaTypeId;
	}
	public boolean isPhone() {
		return mIsPhone;
	}
	
	public void setAdditionalParams(String additionalParams) {
		this.additionalParams = additionalParams;
	}
	
	public GlobalLoadingView getLoadingView() {
		return mLoadingView;
	}
	
	/**
	 * Returns the task held by RequestItemsManager, not the taskStore field built in init.
	 */
	public TaskConnection getTaskStore() {
		return RequestItemsManager.getTask();
	}
	public TaskConnection getTaskUserItems() {
		return ownItemManager.getTask();
	}
	public void setStatusRequestScoopPoint(boolean isStatus)
	{
		isRequestScoopPoint = isStatus;
	}
	public boolean getStatusRequestScoopPoint()
	{
		return isRequestScoopPoint;
	}
	public void setEditionGridType(int gridType) {
		mEditionGridType = gridType;
		
		// Reads mIsPhone at call time, so setIsPhone must run before this to take effect. Nothing
		// here removes the touch listener, so a later call with another grid type leaves scrolling
		// blocked.
		if (mEditionGridType == EDITION_GRID_TYPE_FEATURED && mIsPhone == false) {
			// featured grid on tablets swallows move events so it does not scroll
			mGridView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if(event.getAction() == MotionEvent.ACTION_MOVE){
										return true;
									}
									return false;
								}
							});
		}
	}
	
	public void setTypeRequestItem(int requestType)
	{
		typeItemRequest = requestType;
	}
	
	/**
	 * Order matters: mActivity is set before the managers that take it, the list exists before the
	 * adapter is built on it, and the layout is inflated before any findViewById.
	 */
	private void init() {
		mActivity = (Activity) getContext();
		userAuth = new Auth(getContext());
		buffetManager = new BuffetManager(mActivity);
		editionProductArrayList  = new ArrayList<EditionProductModel>();
		bannerStoreBuffetDialog = new BannerStoreBuffetDialog(mActivity, this);
		bannerStoreBuffetDialog.setBannerBuffePurchaseListener(this);
		// Small and normal screen layouts count as phones; large and extra-large count as tablets.
		mIsPhone = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
		|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL));
		((AppDelegate)getContext().getApplicationContext()).viewUpdate = this;		
		AppDelegate applicationContext = (AppDelegate) getContext().getApplicationContext(); 
		// Along with the viewUpdate assignment just above, this makes the latest instance the one
		// the application object can reach; viewReload is the callback that registration exposes.
		AppDelegate.setEditionGridviewStore(this);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.store_element_edition_grid, this);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(R.color.loading_pull_color_pullrefresh_1, R.color.loading_pull_color_pullrefresh_2, R.color.loading_pull_color_pullrefresh_3,
						R.color.loading_pull_color_pullrefresh_4);
		// A pull to refresh always restarts paging from the first page before deciding whether a
		// request may go out.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				isRequestLoadmore = false;
				boolean allowedRequest = ClientVersionManager.getAllowedRequest(getContext());
				boolean isSuccessCheckVersion = ClientVersionManager.getSuccessCheckVersion(getContext()); 
				// && binds before ||, so the request is sent when the version check succeeded and
				// allowed requests, or when the check feature is off. If the check succeeded but
				// requests are not allowed, an update dialog appears; if the check did not
				// succeed, the spinners just stop.
				if (allowedRequest && isSuccessCheckVersion || !Global.FEATURE_CLIENT_VERSION_CHECK) 
				{
					mSwipeRefreshLayout.setRefreshing(true);
					requestDataFromService();
				} 	
				else if (isSuccessCheckVersion) 
				{
					setLoadingViewPostExecute();
					String titleDialog = getContext().getString(R.string.update_available);
					String installMessage = getContext().getString(R.string.install_message); 
					String install = getContext().getString(R.string.install);
					String dismiss = "";
					// On an unsupported OS version the dialog offers only a dismiss button, with
					// an empty install label.
					if (!ClientVersionManager.getOsIsSupported(mActivity.getApplicationContext()))
					{
						titleDialog = mActivity.getString(R.string.os_version_not_supported_title);
						installMessage = mActivity.getString(R.string.os_version_not_supported_body);
						install = "";
						dismiss = getContext().getString(R.string.dismiss); 
					}
					BackgroundRepeatActivity.showVersionUpdateAvailable(mActivity, titleDialog, installMessage, install, dismiss);
				}
				else
				{
					setLoadingViewPostExecute();
				}		
			}
		});
		
		mLoadingView = (GlobalLoadingView) findViewById(R.id.edition_loading_view);
		mLoadingMoreView = (GlobalLoadingMoreView) findViewById(R.id.edition_loading_more_view);
		
		// Filter Store
		Filter filterStore = new Filter(mActivity);

		// init layout
		mGridView = (StoreGridView_StickyHeaders) findViewById(R.id.asset_grid);
		mGridView.setAreHeadersSticky(false);
		mGridView.setVerticalFadingEdgeEnabled(false);
		
		// init adapter
		adapterStickyGridHeaders = new StickyGridHeadersProductItems(getContext(), editionProductArrayList, 2, R.layout.store_grid_item, mIsPhone,buffetManager);
		
		// dynamicBannerPremium has not been set yet, so this adapter gets null;
		// changeStoreHeaderAdapterType passes the field again once setDynamicBannerPremium has
		// run.
		adapterStickyGridHeaders.setDynamicBannerPremium(dynamicBannerPremium);
		adapterStickyGridHeaders.setBuyButtonListener(this);
		adapterStickyGridHeaders.setOnFilterStoreListener(this);
		mGridView.setAdapter(adapterStickyGridHeaders);
		// Drives load-more paging from scroll position.
		mGridView.setOnScrollListener(new ScroolLoadMoreManager());
		gateways = new PaymentGateways(mActivity, this);
		paymentGatewayDialog = new CustomDialogPaymentGatewaysList(mActivity);
		customDialogList = new CustomDialogList(mActivity);
		offers = new Offers(mActivity);

		// taskUserItems is static, so each init replaces the task for every instance.
		taskUserItems = new TaskConnection(mActivity);
		taskStore = new TaskConnection(mActivity);
		requestItemsManager = new RequestItemsManager(mActivity);
		purchaseManager = new ScoopPurchaseManager();

	}
	
	
	/**
	 * Clears the shared list first, so the new adapter starts empty. STORE builds header mode 2;
	 * SEARCH, ALSO_VIEWED and FEATURED build mode 1; any other value keeps the previous adapter
	 * but still reattaches it and its listeners.
	 */
	public void changeStoreHeaderAdapterType(int requestAction) {
		editionProductArrayList.clear();
		Filter filterStore = new Filter(mActivity);
		int mediaFilter = filterStore.getFilterMediaType();
		if (requestAction == EDITION_GRID_TYPE_STORE) {
			adapterStickyGridHeaders = new StickyGridHeadersProductItems(getContext(), editionProductArrayList, 2, R.layout.store_grid_item, mIsPhone,buffetManager);
		}
		else if(requestAction == EDITION_GRID_TYPE_SEARCH || requestAction == EDITION_GRID_TYPE_ALSO_VIEWED
				|| requestAction == EDITION_GRID_TYPE_FEATURED)
		{
			adapterStickyGridHeaders = new StickyGridHeadersProductItems(getContext(), editionProductArrayList, 1, R.layout.store_grid_item, mIsPhone,buffetManager);
		}
		Log.i(""," changeStoreHeaderAdapterType dynamicBannerPremium:"+dynamicBannerPremium);
		// Passing the banner again is how a value set after init reaches the grid.
		adapterStickyGridHeaders.setDynamicBannerPremium(dynamicBannerPremium);
		adapterStickyGridHeaders.setBuyButtonListener(this);
		adapterStickyGridHeaders.setOnFilterStoreListener(this);
		mGridView.setAdapter(adapterStickyGridHeaders);
	}
	
	/**
	 * Shows cached rows from the local database at once, before the service page arrives. The
	 * saved filter picks the query: media type 1 with the buffet filter on uses the magazine
	 * buffet query; every other combination uses the general media-type query.
	 */
	public void loadDataFromFetch() {
		Filter FilterStore = new Filter(getContext());
		int mediaTypeFilter = FilterStore.getFilterMediaType();
		int storeTypeFilter = FilterStore.getFilterStoreType();
		boolean isFilterBuffetStore = FilterStore.isFilterBuffetStore();
		JSONArray result = null;
		if(mediaTypeFilter == 1)
		{
			
			if(isFilterBuffetStore)
			{
				result = EditionProductModel.getAllProductByMediaTypeMagazine(mediaTypeFilter, storeTypeFilter, isFilterBuffetStore);
			}
			else
			{
				result = EditionProductModel.getAllProductByMediaType(mediaTypeFilter, storeTypeFilter);	
			}
		}
		else
		{
			result = EditionProductModel.getAllProductByMediaType(mediaTypeFilter, storeTypeFilter);		
		}
		
		ArrayList<EditionProductModel> editionModelArray = EditionProductDatabaseParser.parsedArrayFromDatabaseFetch(result);
		if(Global.DEBUG_MODE){ Log.i("",isFilterBuffetStore+ "loadDataFromFetch DB:"+result);}
		// Replaces rather than appends; an empty cache result leaves the grid empty until the
		// service replies.
		editionProductArrayList.clear();
		if(editionModelArray.isEmpty()==false)
		{
			editionProductArrayList.addAll(editionModelArray);
		}
		
		adapterStickyGridHeaders.notifyDataSetChanged();
		
	}
	/**
	 * Resets paging and empties the grid; the next request starts at offset 0.
	 */
	public void clearData() {
		offset = 0;
		isRequestLoadmore = false;
		editionProductArrayList.clear();
		adapterStickyGridHeaders.notifyDataSetChanged();
	}
	
		/**
		 * -1 marks that no row position is known.
		 */
		public void updateState(String edition_code, int download_state, int progress) {
			updateState(edition_code, download_state, progress, -1);
		}
		/**
		 * Finds a row's controls by tags built from the edition code, such as "progress + "
		 * followed by the code. findViewWithTag returns null for rows not on screen, so each
		 * lookup is wrapped in its own try and a missing view skips only that step. States other
		 * than 0, 2 and 3 change nothing.
		 */
		public void updateState(String edition_code, int download_state, int progress, int position) {
			Util.log("edition_code = " + edition_code);
			Util.log("download_state = " + download_state);
			Util.log("position = " + position);
	
			Util.log("===========");
	
			switch (download_state) {
	
			// State 0 brings back the buy button and hides the download button, progress bar and
			// finished mark.
			case 0:
				try { this.findViewWithTag("btn + " + edition_code).setVisibility(View.VISIBLE); } catch (Exception e) {}
				try { this.findViewWithTag("downloadButton + " + edition_code).setVisibility(View.GONE); } catch (Exception e) {}
				try { this.findViewWithTag("progress + " + edition_code).setVisibility(View.GONE); } catch (Exception e) {}
				try { this.findViewWithTag("image success + " + edition_code).setVisibility(View.GONE); } catch (Exception e) {}
	
				break;
	
			case 2: // download progress
				// At progress 100 nothing changes here; the finished look comes only with state 3.
				if (progress < 100) {
					try {
						this.findViewWithTag("btn + " + edition_code).setVisibility(View.GONE);
					} catch (Exception e) {}
	
					try {
						this.findViewWithTag("downloadButton + " + edition_code).setVisibility(View.GONE);
					} catch (Exception e) {}
	
					try {
						ProgressBar downloadProgress = (ProgressBar) this.findViewWithTag("progress + " + edition_code);
						downloadProgress.setVisibility(View.VISIBLE);
						// A progress of 0 shows the bar but keeps its current value.
						if (progress != 0) {
							downloadProgress.setProgress(progress);
						}
					} catch (Exception e) {}
	
					try {
						this.findViewWithTag("image success + " + edition_code).setVisibility(View.GONE);
					} catch (Exception e) {}
				}
				break;
	
			case 3: // download finished
	
				try {
					this.findViewWithTag("btn + " + edition_code).setVisibility(View.GONE);
				} catch (Exception e) {}
	
				try {
					this.findViewWithTag("downloadButton + " + edition_code).setVisibility(View.GONE);
				} catch (Exception e) {}
	
				try {
					this.findViewWithTag("progress + " + edition_code).setVisibility(View.GONE);
				} catch (Exception e) {
					Util.log("error absurd centang : " + e.getMessage());
				}
	
				try {
					this.findViewWithTag("image success + " + edition_code).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Util.log("error absurd centang : " + e.getMessage());
				}
				// After a download finishes, ownership flags are reloaded so the row shows as
				// owned.
				updateItemAdapterData("updateState");
	
				break;
	
			default:
	
				break;
			}
		}
	
	
	/**
	 * Order: pick the adapter for this grid type, show cached rows, then request the live page.
	 */
	public void loadData(int _requestAction) {
		// getCount reads the adapter still attached, so the user location is set only when the
		// grid was empty before this load, as on the first load.
		if (adapterStickyGridHeaders.getCount() == 0) {
			UserLocationManager.setLocationUser(mActivity);
		}
		setLog(LOGTYPE.info, "", "loadData "+ _requestAction, null);
		changeStoreHeaderAdapterType(_requestAction);
		loadDataFromFetch();
		
		requestDataFromService();

		}
	
	/**
	 * Uses the static offset and limit as they are now. onTaskRequestSuccess hands the reply
	 * tagged Store to checkResultResponseProduct.
	 */
	private void requestDataFromService() {
		requestItemsManager.requestItemStore(this, mEditionGridType, recomendation_phone, limit ,offset,typeItemRequest, requestItemsManager.getParamFilterUrl());
			
	}

	
	/**
	 * A service reply must carry an items array. When it is missing, an error dialog appears only
	 * on the first page (offset 0) of a grid other than ALSO_VIEWED, and the list is left as it
	 * was. A non-empty parsed page is appended during load-more and replaces the list otherwise;
	 * an empty page changes nothing.
	 */
	private void checkResultResponseProduct(boolean isFromService, JSONObject _jsonObject) {
		JSONArray itemsJArray = null;
		ArrayList<EditionProductModel> tempEditionModelArray = new ArrayList<EditionProductModel>();
		if (isFromService) {
			JSONObject jsonResult = _jsonObject;
			try {
				Log.i("","checkResultResponseProduct:" + _jsonObject);
				itemsJArray = jsonResult.getJSONArray("items");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// Cached data, with isFromService false, is parsed without the items check.
		if (!isFromService || null != itemsJArray) {
				tempEditionModelArray = requestItemsManager.processResultStore(isFromService, _jsonObject, mCacheTable);
		} else {
			if (isFromService && offset == 0 && mEditionGridType != EDITION_GRID_TYPE_ALSO_VIEWED) {
				showDialog(mActivity.getString(R.string.request_error_400_title), mActivity.getString(R.string.request_error_detail));
			}
		}
		

		if(!tempEditionModelArray.isEmpty())
		{
			if(isRequestLoadmore)
			{
				editionProductArrayList.addAll(tempEditionModelArray);
				adapterStickyGridHeaders.notifyDataSetChanged();
				isRequestLoadmore = false;
			}
			else
			{
				editionProductArrayList.clear();
				editionProductArrayList.addAll(tempEditionModelArray);
				adapterStickyGridHeaders.notifyDataSetChanged();
			}
			
		}
		
		// For a signed-in user the owned and buffet flags are requested again for the new rows.
		if(userAuth.isCredentialValid())
		{
			updateItemAdapterData("processResult");
		}
		setLog(LOGTYPE.info, "", "checkResultResponseProduct: editionProductArrayList:"+editionProductArrayList.size()+
				" newEditionProductList:"+tempEditionModelArray.size()+" countAdapter:"
		+adapterStickyGridHeaders+" isRequestLoadmore :"+isRequestLoadmore, null);
	}
			
	/**
	 * Acts only when the edition id is not the error marker and access is granted. A fully
	 * downloaded edition shows the loading view and is checked in local storage; otherwise a toast
	 * asks the user to wait. A JSONException is printed and nothing else happens.
	 */
	@Override
	public void OpenItemListener(FrameLayout viewItem, OpenMagazineModel magazineOpened) {
		// check permission
		if(magazineOpened.getEditionId() != Global.ERROR_OPEN_ITEM)
		{
			if(magazineOpened.getAccessPermission() == Global.ACCESS_GRANTED) {
				try {
					OpenMagazineManager openMagazineManager = new OpenMagazineManager(mActivity.getApplicationContext(), mActivity);
					// check downloading status of magazine
					boolean isComplete = OpenMagazineManager.checkingDownloadStatus(magazineOpened.getEditionId(), magazineOpened.getThumbsPath());
					if(isComplete)
					{
						// call loading functionality
						mLoadingView.showViewWithParam(true, false);
						// check item on local storage
						OpenMagazineManager.checkingItemAvailableOnStorage(magazineOpened.getEditionId(), magazineOpened.getThumbsPath());
					}else
					{
						Toast.makeText(mActivity, getResources().getString(R.string.please_wait_until_downloading_success), Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
		}
	}

	/**
	 * The product id must parse as an int; otherwise the exception is logged and the click does
	 * nothing. The detail screen starts with request code 1 and receives the edition JSON and the
	 * purchase trail.
	 */
	@Override
	public void onItemAdapterClick(EditionProductModel editionModel) {
		try {
			setLog(LOGTYPE.info, "onItemAdapterClick", editionModel.getJSONObject().toString() , null);
			int id = Integer.parseInt(editionModel.getProductID());
			String edition_name = editionModel.getProductName();
			googleAnalyticItemSelected(edition_name);
			userAuth.setClearGAUrlScheme(false);
			Intent intent = null;
				
			intent =  new Intent(mActivity, StoreDetailActivity.class);	
			intent.putExtra("id", id);
			intent.putExtra("edition_detail", editionModel.getJSONObject().toString());
			intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
			mActivity.startActivityForResult(intent, 1);
			
		} catch (Exception e) {
			Util.log("###error onItemAdapterClick= " + e.getMessage());
		}
}

	/**
	 * Builds a new Auth so a sign-in made after init counts. The dialog is always dismissed; a
	 * signed-in user starts the premium banner purchase, and anyone else is shown the sign-in
	 * view.
	 */
	@Override
	public void onBannerBuffetPurchaseListener(BannerStoreBuffetDialog bannerBuffetDialog) {
		userAuth = new Auth(getContext());
		userAuth.getAuthorization();
		if(bannerBuffetDialog !=null)
		{
			bannerBuffetDialog.setEnableButtonPurchase(true);
			bannerBuffetDialog.dismiss();
			if(userAuth.isCredentialValid())
			{
				bannerBuffetDialog.setEnableButtonPurchase(false);
				// Clearing the product marks this purchase as the banner flow for
				// onShowOfferPrice.
				editionProductModel = null;
				// price list for the banner arrives through onShowOfferPrice
				purchaseManager.purchaseScoopPremiumBanner(mActivity, this);
			}
			else
			{
				if(mUserAuthView!=null)
					mUserAuthView.showAuthView(true, true);
			}
		}
	}

	/**
	 * Does nothing when no buffet dialog view was set.
	 */
	@Override
	public void onBannerBuffetViewPremiumListItem() {
		if(mBuffetDialogView!=null)
		mBuffetDialogView.showPremiumListView(true, true);
		
	}
	
	/**
	 * Keeps the clicked product for the later offer and payment steps and saves its item type id
	 * before anything else. A signed-in cafe-partnership user buying a non-buffet item gets the
	 * register view; every other signed-in case goes to purchasePlan; anyone signed out gets the
	 * sign-in view.
	 */
	@Override
	public void BuyButtonClick(EditionProductModel editionModelParam, FrameLayout btnPurchase) {
		
		editionProductModel = editionModelParam;
		
		if(Global.DEBUG_MODE) 
		{
			Logging.setLog(LOGTYPE.info, "BuyButtonClick",editionModelParam.getJSONObject()+"", null);
			Toast.makeText(getContext(), mPurchaseTracker.toString(), Toast.LENGTH_LONG).show();	
		}
		
		// The same preferences file is used by onTaskRequestSuccess for order data.
		SharedPreferences pref = mActivity.getSharedPreferences("com.torberio.scoop", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt("Prefs.Item.Type", editionModelParam
				.getItemTypeId());
		editor.commit();
		
		String magazineName = editionModelParam.getProductName();
		
		// The analytics event is sent only when the session came in through a URL scheme.
		boolean isFromUrlScheme = userAuth.isGAFromUrlScheme();
		if(isFromUrlScheme)
		{
			/*Google Analytic Tracker logging*/
			googleAnalyticBuyButtonClick(userAuth, magazineName);
			userAuth.setClearGAUrlScheme(false);
			/*End Analytic Tracker logging*/
		}
		
		if(userAuth.isCredentialValid())
		{
			if(userAuth.isCafePartnership())
			{
				// showing register dialog view
				if(!editionModelParam.isBuffet())
				mUserAuthView.showRegisterView(true, true);
				else
				{
					// going purchase direct
					purchasePlan(editionModelParam);
				}
			}
			else
			{
				// going purchase direct
				purchasePlan(editionModelParam);
			}
			
		}
		else
		{
			if(mUserAuthView!=null)
				mUserAuthView.showAuthView(true, true);
		}
	}
	
	/**
	 * Resetting the load-more flag makes the next store reply replace the list rather than append
	 * to it. purchaseManager returns the price list through onShowOfferPrice.
	 */
	public void purchasePlan(EditionProductModel editionProductModel)
	{
		isRequestLoadmore = false; // set to handle load fresh product
		Logging.setLog(LOGTYPE.debug, "", "purchasePlan editionProduct:"+editionProductModel.getJSONObject(), null);
		purchaseManager.purchaseItem(editionProductModel, mActivity,this );
	}
	/**
	 * editionProductModel is null only after a banner purchase, which clears it. A placeholder
	 * with product id 0, a fixed offer id, the buffet and banner flags and the premium offer's
	 * name then stands in, so OfferDialog and onPaymentAdapterClick have a named product.
	 */
	@Override
	public void onShowOfferPrice(ArrayList<DisplayOfferModel> arrDisplayModel) {
		// Whichever flow called this, the banner dialog is closed and its purchase button enabled
		// again before the offers appear.
		if(bannerStoreBuffetDialog!=null)
		{
			bannerStoreBuffetDialog.setEnableButtonPurchase(true);
			bannerStoreBuffetDialog.dismiss();
		}
		if(editionProductModel == null)
		{
			editionProductModel = new EditionProductModel();
			editionProductModel.setProductID("0");
			editionProductModel.setOfferID(Integer.parseInt("43103"));
			editionProductModel.setBuffet(true);
			editionProductModel.setIS_banner(true);
			if(!arrDisplayModel.isEmpty())
				editionProductModel.setProductName(arrDisplayModel.get(0).getOfferName());
			
		}
		// This view is passed as the listener, so a chosen price comes back to onClickPriceOffer
		// or onClickPriceOfferPremium.
		OfferDialog offerDialog = new OfferDialog(getContext(),arrDisplayModel, editionProductModel.isBuffet(), editionProductModel.getProductName(),this);
			offerDialog.show();
		}
	/**
	 * Keeps the chosen offer, refreshes the gateway list, and shows the gateway dialog only when
	 * that list is not null. A gateway pick then arrives in onPaymentAdapterClick.
	 */
	@Override
	public void onClickPriceOffer(DisplayOfferModel displayOfferModel)
	{
		this.displayOfferModel = displayOfferModel;
		paymentGatewayDialog.setTitle(mActivity.getResources().getString(R.string.payment_method));
		// The current array goes in and the result replaces it; the payment_gateways branch of
		// onTaskRequestSuccess also fills this field.
		jsArrPaymentGateways = gateways.getAvaliableSupportPayment(mActivity, jsArrPaymentGateways);
		if(jsArrPaymentGateways!=null)
		{

			Logging.setLog(LOGTYPE.info, "", "onClickPriceOffer jsArrPaymentGateways="+jsArrPaymentGateways.toString()+"offer_id:"+displayOfferModel.getOfferId(), null);
			PaymentGatewaysAdapter paymentAdapter = new PaymentGatewaysAdapter(mActivity, jsArrPaymentGateways, displayOfferModel);
			paymentAdapter.setPaymentGatewayListener(this);
			paymentGatewayDialog.setListAdapter(paymentAdapter);
			paymentGatewayDialog.show();
		}
		
	}
	
	/**
	 * Same as onClickPriceOffer, but the dialog lists a filtered copy and is shown even when the
	 * copy is empty. A JSONException partway through keeps the gateways copied so far.
	 */
	@Override
	public void onClickPriceOfferPremium(DisplayOfferModel displayOfferModel)
	{
		paymentGatewayDialog.setTitle(mActivity.getResources().getString(R.string.payment_method));
		jsArrPaymentGateways = gateways.getAvaliableSupportPayment(mActivity, jsArrPaymentGateways);
		Logging.setLog(LOGTYPE.info, "js payment gateway data", " onClickPriceOffer jsArrPaymentGateways="+jsArrPaymentGateways.toString()+" offer_id:"+displayOfferModel.getOfferId(), null);
		JSONArray temp = new JSONArray();
		try
		{

			for (int i = 0; i < jsArrPaymentGateways.length(); i++) {
				JSONObject jsobj  = jsArrPaymentGateways.getJSONObject(i);
				// leave out the scoop point gateway (id 9)
				if(jsobj.getInt("id") !=9)
				{
					temp.put(jsobj);
				}
				
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		PaymentGatewaysAdapter paymentAdapter = new PaymentGatewaysAdapter(mActivity, temp, displayOfferModel);
		paymentAdapter.setPaymentGatewayListener(this);
		paymentGatewayDialog.setListAdapter(paymentAdapter);
		paymentGatewayDialog.show();
		
		
	}
	
	/**
	 * Copies the product name from editionProductModel, so a product must be set, either by
	 * BuyButtonClick or by the placeholder made in onShowOfferPrice. The price point must parse as
	 * an int.
	 */
	@Override
	public void onPaymentAdapterClick(final DisplayOfferModel displayOfferModel) {
		tempDisplayOfferModel = displayOfferModel;
		int paymentGatewayCode = displayOfferModel.getPaymentGatewayID();	
		final int price_point = Integer.parseInt(displayOfferModel.getPricePoint());
		displayOfferModel.setProductName(editionProductModel.getProductName());
		Log.i("","onPaymentAdapterClick:"+editionProductModel.getProductName());
		if(paymentGatewayCode == 9)
		{
			final int price_point_final = price_point;
			// While a balance request is pending, another tap does nothing. Example: a balance of
			// "120" against a price of 150 opens ScoopPointDialog with both values, while a
			// balance of 200 goes on to checkout.
			if(!getStatusRequestScoopPoint())
			ScoopPointManager.requestScoopPoints(mActivity, userAuth, new ScoopPointManager.ScoopPointListener() {
				@Override	
				public void onUpdateUserPointFinish(String result) {
					setStatusRequestScoopPoint(false);
					paymentGatewayDialog.showLoadingViewWithParam(false, false);
					if(Integer.parseInt(result) < price_point_final)
					{
						ScoopPointDialog shareDialog = new ScoopPointDialog(mActivity, result, String.valueOf(price_point_final));
						shareDialog.show();
					}
					else
					{
						if(paymentGatewayDialog!=null)
							paymentGatewayDialog.showLoadingViewWithParam(true, true);
						purchaseManager.requestCheckoutOrder(mActivity, displayOfferModel, EditionGridViewStore.this);
					}
				}
				
				@Override
				public void onPreRequest() {
					setStatusRequestScoopPoint(true);
					paymentGatewayDialog.showLoadingViewWithParam(true, true);
				}
			});
		}
		else
		{
			if(paymentGatewayDialog!=null)
				paymentGatewayDialog.showLoadingViewWithParam(true, true);
			// Every other gateway goes straight to checkout, with the dialog spinner showing until
			// a callback calls setLoadingViewPostExecute.
			purchaseManager.requestCheckoutOrder(mActivity, displayOfferModel, this);
		}
		
	}
	
	/**
	 * Shared by every request that reports to this listener: the load-more view during paging, the
	 * full loading view otherwise, plus the list dialog's own indicator.
	 */
	@Override
	public void onPreExecute() {
		if(isRequestLoadmore)
			{
				mLoadingMoreView.showViewWithParam(true, true);
			}
		else
			{
				mLoadingView.showViewWithParam(true, true);
			}
		if(customDialogList != null)customDialogList.showViewWithParam(true, true);
	}
	/**
	 * Dispatches on the tag with equals against string literals ("2", "Retrieve offers",
	 * "payment_gateways", "1", "Store"), so a tag that is not a String with one of these values is
	 * ignored after the order-id step.
	 */
	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		Log.i("","onTaskRequestSuccess:"+tag+" - - - - "+response);
		setLoadingViewPostExecute();
		if(customDialogList != null)customDialogList.showViewWithParam(false, false);
		if(tag!=null) 
		{ 
			Logging.setLog(LOGTYPE.info, "tag payment", "tag payment=" + tag.toString(), null); 
			int order_id=0;
			int payment_gateway_id = 0;
			try
			{
				// Runs for every non-null tag. When the reply has order_id and payment_gateway_id,
				// the order id is saved under order_id_iab. When a field is missing, the ids stay
				// 0, nothing is saved, and the exception is swallowed.
				order_id = response.getInt("order_id");
				payment_gateway_id = response.getInt("payment_gateway_id");
				SharedPreferences pref = mActivity.getSharedPreferences("com.torberio.scoop", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("order_id_iab", order_id);
				editor.commit();
			}
			catch(JSONException e)
			{
				e.toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(tag.equals("2"))
			{

				JSONObject jsItems=new JSONObject();
				String order_id_ga="";
				String payment_gateway_ga_name="";
				String payment_gateway_ga_id="";
				String final_price_ga = "";
				String currency_code = "";
				String item_name="";
				String item_id="";
				try
				{
					// The GA values come from the first item of the first order line; a missing
					// field leaves the empty strings set above.
					jsItems = response.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0);
					order_id_ga = response.getString("order_id");
					payment_gateway_ga_name = response.getString("payment_gateway_name");
					payment_gateway_ga_id = response.getString("payment_gateway_id");
					final_price_ga = response.getString("total_amount");
					currency_code = response.getString("currency_code");
					
					item_id = jsItems.getString("id");
					item_name = jsItems.getString("name");
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
			
			/*Payment Process*/
				Payments payments = new Payments(mActivity);
				// The hosting Activity must implement PurchaseListener or this cast throws
				// ClassCastException.
				payments.setPurchaseListener((PurchaseListener)mActivity);
				payments.setPaymentData(response);
				payments.setPaymentsListener(this);
				
				// Only gateway ids 15 and 3 start a payment here; with any other id the Payments
				// object is set up but never executed.
				if(payment_gateway_id == 15)
				{
					//******** save prefs for save local storage ********//
					SharedPreferences.Editor editor = mActivity.getSharedPreferences("com.torberio.scoop", Activity.MODE_PRIVATE).edit();
					// For gateway 15 the order details are saved to preferences before the payment
					// call, so they stay available after it.
					editor.putString("Prefs.Order.Id", order_id_ga);
					editor.putString("Prefs.Payment.Gateway.Name", payment_gateway_ga_name);
					editor.putString("Prefs.Item.Name", item_name);
					editor.putString("Prefs.Final.Price", final_price_ga );
					editor.putString("Prefs.SKU", item_id );
					editor.putString("Prefs.Currency.Code", currency_code );
					editor.commit();
					
					payments.executePayments(payments.getUrlPayments(15),payments.getRequestPayments(response),"15");
					
				}else if(payment_gateway_id == 3)
				{
					payments.executePayments(payments.getUrlPayments(3),payments.getRequestPayments(response),"3");

				}
				
				/*End Payment Process*/
			}
			else if(tag.equals("Retrieve offers")) 
			{ 
			 // purchaseManager parses the offers and calls back onShowOfferPrice.
			 purchaseManager.processOffer(response, mActivity, this);
			}
			else if(tag.equals("payment_gateways")) 
			{ 
				// Stores the gateways for the next onClickPriceOffer; on a parse error the
				// previous list stays.
				JSONObject jsObject = gateways.processResponsePaymentGateways(tag, response);
				setLog(LOGTYPE.info, "payment_gateway",  "jsArrPaymentGateways="+jsObject, null); 
				try
				{
					jsArrPaymentGateways =  jsObject.getJSONArray("payment_gateways");
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			else if(tag.equals("1")) 
			{
				// Both dialogs are closed before checkout processing continues the payment.
				customDialogList.showViewWithParam(false, true);
				if(customDialogList!=null)customDialogList.dismiss();
				if(paymentGatewayDialog!=null)paymentGatewayDialog.dismiss();
				purchaseManager.processCheckout(mActivity,response, this );
			}
			else if(tag.equals("Store")) 
			{ 
				setLoadingViewPostExecute();
				Log.i("","COR_STORE_TAG:"+ response);
				// offset grows only after the page is processed, so checkResultResponseProduct
				// still sees 0 for the first page, which gates its error dialog.
				checkResultResponseProduct(true, response);
				// increase offset value 
				offset += limit;
			}
		}
	}
	
	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int response_code) {
		
		setLog(LOGTYPE.info, "Edition failed load", "response code ="+response_code, null);
		setLoadingViewPostExecute();
		if(customDialogList != null)customDialogList.showViewWithParam(false, false);
	
		if (tag.equals("Store")) 
		{
			// 401 and 403 refresh the token, which reloads on success. Other codes show a dialog
			// only when the grid is empty, so a failed load-more keeps the rows already shown.
			if (response_code != 401 && response_code != 403) {
				
				if (adapterStickyGridHeaders.getCount() == 0) {
					// a search without response code is shown as no content
					if (response_code == 0 && mEditionGridType == EDITION_GRID_TYPE_SEARCH) {
						showDialog(mActivity.getString(R.string.no_result), Util.generateMessageFromHttpResponseCode(mActivity, 204));
					} else {
						showDialog(mActivity.getString(R.string.no_result), Util.generateMessageFromHttpResponseCode(mActivity, response_code));
					}
				}
			} else {
				requestRefreshToken();
			}

		}
		else
		{
			// Failures of offers, gateways and checkout always get a dialog with the mapped
			// message.
			showDialog(mActivity.getString(R.string.no_result), Util.generateMessageFromHttpResponseCode(mActivity, response_code));
		}
			

	}

	/**
	 * Reads response_code first; 401 or 403 refreshes the token and closes both dialogs. Otherwise
	 * offers get a no-result dialog, and the checkout and payment tags get the server's
	 * user_message. When response_code is missing, the exception is printed and no dialog appears.
	 */
	@Override
	public void onTaskRequestFailed(Object tag, JSONObject result) {
		setLoadingViewPostExecute();
		Log.i(""," response :"+result );
		Log.i("","checkoutonTaskRequestFailed response :"+result+ " tag :"+tag);
		try {
			int result_code = result.getInt("response_code");
			if(result_code == 401|| result_code == 403)
			{
				requestRefreshToken();
				if(customDialogList != null)customDialogList.dismiss();
				if(paymentGatewayDialog!=null)paymentGatewayDialog.dismiss();
			}
			else if(tag.equals("Retrieve offers")) 
			{
				showDialog(mActivity.getString(R.string.no_result), mActivity.getString(R.string.no_result));	
			}
			else if(tag.equals("1")||tag.equals("2")) 
			{ 
				showDialog(mActivity.getString(R.string.information), result.getString("user_message"));	
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads the product, offer and offer type from the first order line; a parse error leaves them
	 * at 0. A temporary purchase row is inserted, read back for the log and deleted at the end,
	 * with the download started in between for non-buffet items. The grid's ownership flags are
	 * then refreshed.
	 */
	@Override
	public void onPaymentSuccess(Object tag, JSONObject response)
	{
		setLoadingViewPostExecute();
		Logging.setLog(LOGTYPE.info, "payment success tag", tag.toString(), null);
		Logging.setLog(LOGTYPE.info, "payment success response", "payment response="+response, null);
		
		int product_id = 0;
		int offer_id = 0;
		int offer_type_id = 0;
		JSONObject tempPurchase = new JSONObject();
		int purchaseType ;
		try
		{
			product_id = response.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
			offer_id = response.getJSONArray("order_lines").getJSONObject(0).getInt("offer_id");
			offer_type_id = response.getJSONArray("order_lines").getJSONObject(0).getInt("offer_type_id");
			String payment_gateway_name = response.getString("payment_gateway_name");
			tempPurchase.put("id", product_id);
			tempPurchase.put("offer_id",offer_id );
			tempPurchase.put("offer_type_id", offer_type_id);
			tempPurchase.put("payment_gateway_name", payment_gateway_name);
			// The product id is added to the response because downloadEdition receives the whole
			// response.
			response.put("id", product_id);
			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		// Example: offer_type_id 4 gives purchaseType 2 and starts no download; any other value
		// gives 1 and starts a download plus a toast with the order line's name.
		boolean isBuffetPurchase = offer_type_id == 4; // for condition if its buffet just update the ui not download
		if(isBuffetPurchase)
		{
			purchaseType = 2;
		}
		else
		{
			purchaseType = 1;
		}
		PurchaseTemporaryModel.insertPurchaseTemporary(tempPurchase); // Temporary insert purchase
		Log.i("","paymentCEKsukses EditionGrid: "+tempPurchase+" isBuffetPurchase:"+isBuffetPurchase );
		JSONObject jsGetPurchaseTemporary = PurchaseTemporaryModel.getPurchaseTemporary(product_id);
		setLog(LOGTYPE.info, "", "paymentCEKsukses EditionGrid  LOG download  getPurchaseTemporary: "+jsGetPurchaseTemporary, null);
		if(!isBuffetPurchase)
		{
			AppDelegate application = ((AppDelegate)mActivity.getApplicationContext());
			application.downloadEdition(response, mActivity, null,offer_id,  purchaseType);
			try {
				
				Toast.makeText(mActivity.getApplicationContext(), String.format(mActivity.getApplicationContext().getString(R.string.downloading_magazine),response.getJSONArray("order_lines").getJSONObject(0).getString("name")), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		PurchaseTemporaryModel.deletePurchaseTemporary(product_id);
		
		updateItemAdapterData("OnPaymentSuccess at"+ EditionGridViewStore.class.getName());
	}
	/**
	 * Only stops the spinners and logs; the gateway dialog stays open.
	 */
	@Override
	public void onPaymentFailed(Object tag, JSONObject response) {
		setLoadingViewPostExecute();
		Logging.setLog(LOGTYPE.info, "payment failed tag", tag.toString(), null);
		Logging.setLog(LOGTYPE.info, "payment failed response", "response="+response, null);
	}
	/**
	 * Payment requests show the full loading view; setLoadingViewPostExecute hides it in the
	 * payment callbacks.
	 */
	@Override
	public void onPreExecutePayments() {
		mLoadingView.showViewWithParam(true, true);
	}
	

	/**
	 * Notifies the listener first, then refreshes ownership flags for the rows already shown.
	 */
	@Override
	public void onSignInSuccess() {
		if (mListener != null) {
			mListener.onSignInFromEditionGridSuccess();
		}
		if(editionProductArrayList != null )
		{
			updateItemAdapterData("onSignInSuccess at"+ EditionGridViewStore.class.getName());
		}
		// check auth component
		Auth authSession = new Auth(getContext());
		// The premium access check reads the server time, which onCreate asks for only when
		// already signed in; the owned buffets come with updateItemAdapterData.
		if(authSession.isCredentialValid())
			new BuffetManager(getContext()).requestServerTime(authSession.getAuthorization());
		// A cafe-partnership account is asked for an email right after signing in.
		if(authSession.isCafePartnership() && authSession.isCredentialValid())
		{
			ScoopPartnerShipManager em = new ScoopPartnerShipManager();
			em.showInputEmailUserCafeDialog(getContext());
		}
		
		
	}

	@Override
	public void onSignInFailed() {
		if (mListener != null) {
			mListener.onSignInFromEditionGridFailed();
		}
	}
	

	/**
	 * Only a StoreActivity host rebuilds its grid after sign-out.
	 */
	@Override
	public void onSignOutSuccess() {
		
		if (mActivity instanceof StoreActivity) {
			((StoreActivity)mActivity).refreshGridView();
		}
	}

	@Override
	public void onSignOutFailed() {
		
	}

	/**
	 * Runs only when no valid credential remains. The copy holds the same model objects, so the
	 * flags are cleared on the rows themselves; the clear and re-add only make the adapter redraw.
	 */
	public static void updateItemAfterLogOut()
	{
		if (editionProductArrayList != null && userAuth.isCredentialValid() ==false) {
			ArrayList<EditionProductModel> temp_list = new ArrayList<EditionProductModel>(
					editionProductArrayList);

			for (int i = 0; i < temp_list.size(); i++) {
				// set to false then user will get purchase again
				temp_list.get(i).setIsOwnBuffet(false);
				temp_list.get(i).setIsUserItem(false);
			}
			if (temp_list != null) {
				editionProductArrayList.clear();
				editionProductArrayList.addAll(temp_list);

				adapterStickyGridHeaders.notifyDataSetChanged();
			}

		}
	}
	
	
	/**
	 * Signed in: starts both ownership requests, each of which updates the list when its reply
	 * arrives. Signed out: puts the list's own contents back and notifies, so rows redraw under
	 * the current filter state.
	 */
	public static void updateItemAdapterData(String call) {
		Util.log("updateItemAdapterData call from => " + call + " editionProductArrayList :" + editionProductArrayList);
		if (editionProductArrayList != null && userAuth.isCredentialValid()) {

				// Each reply copies the list as it is when it arrives, so whichever finishes
				// second builds on the first one's changes.
				updateStoreByUserOwnItems();
				updateStoreByUserOwnBuffet();
				
		}
		else
		{
			// for just refresh those all data like filter type etc
			if(editionProductArrayList != null )
			{
				ArrayList<EditionProductModel> listRefresh = new ArrayList<EditionProductModel>(
						editionProductArrayList);
				editionProductArrayList.clear();
				editionProductArrayList.addAll(listRefresh);
				adapterStickyGridHeaders.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * A new BuffetManager is built for each call. The reply is applied to a copy of the list; an
	 * empty result leaves the grid unchanged, and a null result is only logged. The user id must
	 * parse as an int.
	 */
	private static void updateStoreByUserOwnBuffet() {
		BuffetManager buffetManager = new BuffetManager(mActivity);
		buffetManager.requestOwnedBuffet(Integer.valueOf(userAuth.getUserId()), userAuth.getAuthorization());
		buffetManager.setUserOwnedBuffetListener(new BuffetManager.UserOwnedBuffetListener() {
			@Override
			public void onUserOwnedBuffetSuccess(Object tag, int code, ArrayList<BuffetModel> arrBuffetModel) {
			
				Logging.setLog(LOGTYPE.info, "", "user_owned_buffet success updateItemAdapterData", null);	
				if(editionProductArrayList != null )
				{
					ArrayList<EditionProductModel> restulEditionList = new ArrayList<EditionProductModel>(editionProductArrayList);
					restulEditionList = BuffetManager.processUpdateStoreByOwnedBuffetItem(restulEditionList, mActivity);
					if(restulEditionList!=null)
					{	
						if(restulEditionList.isEmpty() == false)
						{
							editionProductArrayList.clear();
							editionProductArrayList.addAll(restulEditionList);
							adapterStickyGridHeaders.notifyDataSetChanged();
						}
					}
					else
					{
						Logging.setLog(LOGTYPE.error, "", "onUserOwnedBuffetSuccess restulEditionList is null", null);
					}
				}	
			if(mLoadingView != null )mLoadingView.showViewWithParam(false, false);
			}
			
			@Override
			public void onUserOwnedBuffetFailed(Object tag, int response_code,JSONObject response) {
				if(mLoadingView != null )mLoadingView.showViewWithParam(false, false);
			}
			
			@Override
			public void PreExecute() {
				if(mLoadingView != null )mLoadingView.showViewWithParam(true, true);
				
			}
		
		});
	}

	/**
	 * Returns before any request when the list is empty or its first entry is null. Otherwise it
	 * sends every product id as an int, for example "101" and "205" become [101, 205], together
	 * with the static limit.
	 */
	private static void updateStoreByUserOwnItems() {
		JSONArray arrayItemsIds = new JSONArray();
		if (editionProductArrayList.isEmpty() || editionProductArrayList.get(0)==null) {
			return;
		}

		for (int i = 0; i < editionProductArrayList.size(); i++) {
			Logging.setLog(LOGTYPE.info, "", "owned_items param detail item:"+editionProductArrayList.get(i).getProductID(), null);
			int itemId = Integer.parseInt(editionProductArrayList.get(i).getProductID());
			arrayItemsIds.put(itemId);
		}
		

		OwnItemManager.requestUpdateStoreByUserOwnItems(userAuth, arrayItemsIds, limit ,mActivity, new TaskConnection.TaskConnectionListener() {
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				if (editionProductArrayList == null){
					Logging.setLog(LOGTYPE.info, "", editionProductArrayList.size() + "user_owned_items success updateItemAdapterData=" +response.toString(), null);
				}
				
				else
				{
					// The copy is taken when the reply arrives, so rows added since the request
					// are kept, and processUpdateStoreByUserOwnItems sets their flags from the
					// reply.
					ArrayList<EditionProductModel> editionOwnItemLst =  new ArrayList<EditionProductModel>(editionProductArrayList);
					editionOwnItemLst = OwnItemManager.processUpdateStoreByUserOwnItems(editionOwnItemLst,response);
					if(editionOwnItemLst !=null && editionOwnItemLst.isEmpty()== false)
					{
						editionProductArrayList.clear();
						editionProductArrayList.addAll(editionOwnItemLst);
						adapterStickyGridHeaders.notifyDataSetChanged();	
					}
					
					if(mLoadingView != null )mLoadingView.showViewWithParam(false, false);
				}
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				Logging.setLog(LOGTYPE.info, "user_owned_items onTaskRequestFailed", "user_owned_items=" + response.toString(), null);	
				if(mLoadingView != null )mLoadingView.showViewWithParam(false, false);
				
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int response_code) {
				Logging.setLog(LOGTYPE.info, "user_owned_items fail error code", "user_owned_items error code=" + response_code, null);
				if(mLoadingView != null )mLoadingView.showViewWithParam(false, false);
				
			}

			@Override
			public void onPreExecute() {
				if(mLoadingView != null )mLoadingView.showViewWithParam(true, true);
				
			}
			
		});
	}

	/**
	 * Posts the refresh to the UI thread because it notifies the adapter. If the context is not an
	 * Activity, the exception is logged and nothing refreshes.
	 */
	@Override
	public void viewReload() {

		try {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					updateItemAdapterData("viewReload");
				}
			});
			
		} catch (Exception ex) {

			Logging.setLog(LOGTYPE.error, "", "edition gridview view reload.", ex);
		}
	}

	/**
	 * Keeps the tapped view in the static viewFilterStore and opens the filter dialog, whose
	 * choice comes back to OnItemSelectedFilterStore.
	 */
	@Override
	public void onFilterStoreClick(boolean isBuffetFilter, View view) {
		viewFilterStore = view;
		FilterStoreDialog filter = new FilterStoreDialog(getContext(), isBuffetFilter,viewFilterStore);
		filter.setListenerFilterStore(this);
		filter.show();
	}

	/**
	 * Swaps the two button backgrounds and saves the buffet flag. A saved store type of 3 is reset
	 * to 1 whenever this toggle is used. The host is then told to refresh, which requires it to be
	 * a StoreActivity.
	 */
	@Override
	public void onFilterStoreBuffet(boolean isBuffet, View btnAllStore, View btnBuffet) {
		if(isBuffet)
		{
			btnAllStore.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_store_all_unselected));
			btnBuffet.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_store_buffet_selected));
		}
		else
		{
			btnAllStore.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_store_all_selected));
			btnBuffet.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_store_buffet_unselected));
		}
		Filter FilterStore = new Filter(mActivity);
		FilterStore.saveISFilterBuffetStore(isBuffet);
		// check on purchase filter store
		int filterStoreId = FilterStore.getFilterStoreType();
		if(filterStoreId == 3)
		{
			FilterStore.saveFilterStoreTag(1);
		}
		notifyStoreShouldRefresh(true);
		((StoreActivity)getContext()).refreshGridView();	
	}

	/**
	 * The refresh flag is raised before the tag is saved, and the host grid is rebuilt only after
	 * both.
	 */
	@Override
	public void OnItemSelectedFilterStore(int value) {
		notifyStoreShouldRefresh(true);
		Filter FilterStore = new Filter(getContext());
		FilterStore.saveFilterStoreTag(value);
		if (mActivity instanceof StoreActivity) {
			((StoreActivity)mActivity).refreshGridView();
		}
	}
	/**
	 * Replaces the dialog made in init, so onShowOfferPrice dismisses the one opened last.
	 */
	@Override
	public void onBannerHeaderStoreClick() {
		bannerStoreBuffetDialog = new BannerStoreBuffetDialog(mActivity, this);
		bannerStoreBuffetDialog.setBannerBuffePurchaseListener(this);
		bannerStoreBuffetDialog.startAnimation();

		bannerStoreBuffetDialog.show();
	}
	/**
	 * Must run before changeStoreHeaderAdapterType for the banner to reach the adapter.
	 */
	public void setDynamicBannerPremium(String string) {
		dynamicBannerPremium = string;
	}
	/**
	 * Requests the next page when the user nears the end of the grid.
	 */
	public class ScroolLoadMoreManager implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Near the end means past two thirds of the loaded rows. Example: 24 rows with the
			// first visible at 10 and 8 visible gives 18 > 16.0, so a page is requested.
			boolean isFitScreenSize = (firstVisibleItem+visibleItemCount) > totalItemCount/1.5;
			// offset 0 means no page has arrived since the last reset, so paging waits for the
			// first reply.
			boolean isLoadingRequest = offset !=0;
			if(!isFitScreenSize || !isLoadingRequest) { return; }
			if(isLoadingRequest && isFitScreenSize && !isRequestLoadmore)
			{		
				// Set before the request so later scroll events do not send duplicates.
				// checkResultResponseProduct clears it only after appending a non-empty page, so
				// an empty page leaves it set and paging stays stopped until the offset goes back
				// to 0 (pull to refresh, clearData) or purchasePlan resets it.
				isRequestLoadmore = true;
				// When the version check blocks requests and the feature is on, no request is
				// sent.
				boolean isVersionAllowRequest = ClientVersionManager.getAllowedRequest(mActivity.getApplicationContext());
				if(isVersionAllowRequest || !Global.FEATURE_CLIENT_VERSION_CHECK)
				{
					requestDataFromService();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		
	}
	
	/**
	 * Builds a confirmation dialog whose OK button opens the store link from resources. An empty
	 * cancel title hides the cancel button. Every failure while building or showing the dialog,
	 * including a BadTokenException from a window that is gone, is caught.
	 */
	private void showVersionUpdateAvailable(String title,String message,String ok_button_title, String cancel_button_title) 
	{
		try
		{
			final Dialog dialog = new Dialog(getContext(), R.style.ThemeDialogTranslucent);
			//custom dialog
			dialog.setContentView(R.layout.global_custom_confirmation_dialog);
			
			// for values
			TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
			TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
			Button ok_button = (Button) dialog.findViewById(R.id.button_ok);
			Button cancel_button = (Button) dialog.findViewById(R.id.button_cancel);
				
			titleView.setText(title);
			messageView.setText(message);
			ok_button.setText(ok_button_title);
			cancel_button.setText(cancel_button_title);
			
			if(cancel_button_title.equals("")) 
			{
				cancel_button.setVisibility(View.GONE);
			}
			
			cancel_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			ok_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getContext().getString(R.string.googleplay_market_link)));
					getContext().startActivity(intent);
					
					dialog.dismiss();
				}
			});
			dialog.show();

		}
		catch(WindowManager.BadTokenException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			
		}
	}
	/*Google Analytic Logging*/
	public void googleAnalyticBuyButtonClick(Auth userAuth, String magazineName)
	{
		// The source label joins campaign and source from the URL scheme with " - ". The tracker
		// comes from the application object with a new empty map.
		String utm_source = userAuth.getUtmSourceFromUrlScheme();
		String utm_campaign = userAuth.getUtmCampaignFromUrlScheme();
		
		HashMap<String, String> arrLabel;
		arrLabel = new HashMap<String, String>();
		arrLabel.put("utm_campaign", "Campaigns");
		arrLabel.put("utm_source", utm_campaign+" - "+ utm_source);
		arrLabel.put("magazine_name", magazineName);
		
		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
		AppDelegate application = (AppDelegate) mActivity.getApplication();
		Tracker t = application.getTracker(Global.TrackerName.APP_TRACKER, mTrackers );
		GAnalyticsUtil.logEventWithGANew(getContext(),"utm_campaign", arrLabel, t);
	}
	
	/**
	 * Each call passes a new empty map, so getTracker builds a new tracker every time.
	 */
	public void googleAnalyticItemSelected(String edition_name)
	{
		HashMap<String, String> arrLabel;
		arrLabel = new HashMap<String, String>();
		arrLabel.put("edition_id", "Homepage > Product Image");
		arrLabel.put("edition_name", edition_name);
		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
		Tracker t = getTracker(Global.TrackerName.APP_TRACKER, mTrackers, getContext());
		GAnalyticsUtil.logEventWithGANew(mActivity,"Product Selection", arrLabel,t );
	}
	/*End Google Analytic Logging*/
	
	
	class CategoryCompare implements Comparator<DisplayOfferModel>
	{

		/**
		 * Sorts higher offer type ids first. It never returns 0, so equal ids compare as 1;
		 * example: types 4 and 1 give -1, putting 4 first.
		 */
		@Override
		public int compare(DisplayOfferModel e1, DisplayOfferModel e2) {
			
			return (e1.getOfferTypeId() > e2.getOfferTypeId() ?-1 : 1);
		}
		
	}
	
		/**
		 * Sends a refresh_token grant with an empty scope, the numeric user id and the stored
		 * refresh token. The user id must parse as an int.
		 */
		private void requestRefreshToken() {
		Task task = new Task(getContext());
		
		task.setUrl(Global.AUTH_URL_CAS);
		task.setHeader("application/x-www-form-urlencoded");
		task.setNeedCacheControl(true);

		String scope = "";

		task.setRequest(userAuth.getRequestRefreshToken("refresh_token", scope, Integer.parseInt(userAuth.getUserId()), userAuth.getRefreshToken()));

		task.setTaskListener(new Task.TaskListener() {

			@Override
			public void onRequestSuccess(Object arg0, JSONObject result) {
				userAuth.saveToken(result);
				// After saving the new token, paging restarts and the grid reloads as a STORE grid
				// whatever type it had before.
				offset = 0;
				isRequestLoadmore = false;
				// reload content
				loadData(EDITION_GRID_TYPE_STORE);
			}

			@Override
			public void onRequestFailed(Object arg0, JSONObject result) {

				// A failed refresh removes every stored credential, closes an open Facebook
				// Session and asks the user to sign in again.
				userAuth.clearAuthCredentialCache();
				userAuth.removeAllToken();
				Session session = Session.getActiveSession();
				if (session != null && !session.isClosed()) {
					Logging.setLog(LOGTYPE.info, "logout fb", "close and clear token", null);
					session.closeAndClearTokenInformation();
				}
				showDialog(getContext().getString(R.string.request_error_400_title), getContext().getString(R.string.you_have_to_signin_to_continue));
			}

			@Override
			public void onPreExecute() {
		
			}

			@Override
			public void onConnectionFailedWithErrorCode(Object arg0, int responsecode) {
				showDialog(getContext().getString(R.string.request_error), Util.generateMessageFromHttpResponseCode(getContext(), responsecode));
			}

			@Override
			public void onKeyPairError() {

			}
		});
	
			task.executeRequest();
		}
		
		/**
		 * Caches one tracker per name in the map the caller passes. APP_TRACKER is built from a
		 * tracking id string; every other name uses the XML configuration.
		 */
		public static synchronized Tracker getTracker(TrackerName trackerId, HashMap<TrackerName, Tracker> mTrackers, Context context) {

		if (!mTrackers.containsKey(trackerId)) {

				GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
				Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker("UA-00000000-0")
						: (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.analytics)
								: analytics.newTracker(R.xml.analytics);
				mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
		}
		
	public enum EditionState {
		PRICE_STATE, FREE_STATE, DOWNLOADING_STATE, LOCK_STATE, FINISH_STATE, PAUSE_STATE
	};
	
	/**
	 * Both sign-in callbacks check for null, so a null listener just turns the notices off.
	 */
	public void setEditionGridViewListener(EditionGridViewListener listener) {
		mListener = listener;
	}
	
}
