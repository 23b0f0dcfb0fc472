/*
 * Shows a grid of edition products, marks the ones the signed-in user already owns, and runs the
 * purchase flow for them. Loading works in two steps: loadData rebuilds the adapter, fills the
 * list from the local database through loadDataFromFetch, then asks RequestItemsManager for a page
 * from the service. The "Store" branch of onTaskRequestSuccess merges that page and advances the
 * offset, and updateAdapterData then overlays ownership and buffet state. A purchase moves through
 * BuyButtonClick, purchasePlan, onShowOfferPrice, onClickPriceOffer, onPaymentAdapterClick, the
 * checkout and payment task tags, and ends in onPaymentSuccess. The product list, adapter,
 * activity, auth, offset and limit are static, so every instance shares them and the most recently
 * initialised instance sets them.
 */
package com.torberio.scoop.store.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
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
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.cor.Offers;
import com.torberio.scoop.cor.PaymentGateways;
import com.torberio.scoop.cor.Payments;
import com.torberio.scoop.dialog.BannerStoreBuffetDialog;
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

/**
 * One object receives every callback of the flow: sign-in and sign-out events, buy and open clicks
 * from the grid adapter, task results, gateway and offer picks, payment results and banner
 * purchases. Because of this, many methods below act on the same fields, such as
 * editionProductModel, the dialogs and the paging counters.
 */
@SuppressWarnings("unchecked")
public class EditionGridView extends DialogLayout implements 
	UserAuthView.UserAuthViewListener, 
	BuyButtonListener,
	AppDelegate.ViewUpdate,
	TaskConnection.TaskConnectionListener,
	PaymentGatewaysAdapter.PaymentGatewayListener,
	OfferAdapter.OfferListener,
	Payments.PaymentsListener,
	BannerStoreBuffetDialog.BannerBuffetPurchaseListener,
	ScoopPurchaseManager.ShowOfferPriceListener{
		
	/**
	 * Grid modes passed to StickyGridHeadersProductItems. changeStoreHeaderAdapterType uses the
	 * header mode only for the store grid; search, also-viewed and featured grids use the
	 * no-header mode.
	 */
	public static final int TYPE_GRID_NO_HEADER = 1;
	public static final int TYPE_GRID_USE_HEADER = 2;
	final private static int[] IMAGE_IDS = new int[] { R.id.grid_image };

	/**
	 * Values for mEditionGridType. SEARCH and ALSO_VIEWED skip the database prefill in loadData.
	 * ALSO_VIEWED also gets no scroll paging and no first-page error dialog. FEATURED on a tablet
	 * blocks drag scrolling.
	 */
	public static final int EDITION_GRID_TYPE_ALSO_VIEWED = 1;
	public static final int EDITION_GRID_TYPE_STORE = 2;
	public static final int EDITION_GRID_TYPE_SEARCH = 3;
	public static final int EDITION_GRID_TYPE_FEATURED = 4;
	
	public static View viewFilterStore = null;
	private static TaskConnection taskUserItems;
	private TaskConnection taskStore;
	
	/**
	 * Static so that the static ownership helpers can reach it; each call to init overwrites it
	 * with the newest instance's activity.
	 */
	private static Activity mActivity;
	/**
	 * Replaced with a fresh Auth in onBannerBuffetPurchaseListener, so later checks see
	 * credentials that changed after init.
	 */
	private static Auth userAuth;
	private static GlobalLoadingView mLoadingView;
	
	private StoreGridView_StickyHeaders mGridView;
	
	/**
	 * Chooses which indicator onPreExecute shows: the loading-more footer when true, the full
	 * loading view when false.
	 */
	private static boolean mLoadingLoadmore = true;
	
	/**
	 * Start index of the next service page. It is reset to 0 by pull-to-refresh, clearData and a
	 * token refresh, and grows by limit after each "Store" response, for example 0, then 24, then
	 * 48. Scroll paging waits until it is non-zero.
	 */
	private static int offset = 0;
	/**
	 * Page size added to offset after each store page; it is also sent with the owned-items
	 * request.
	 */
	private static int limit = 24;
	
	private EditionGridViewListener mListener = null;
	private GlobalLoadingMoreView mLoadingMoreView;

	Filter filter;
	private PremiumListView mPremiumListView;
	
	private int mediaFilterId;
	private int mEditionGridType;
	private int mEditionId;
	private int mPublisherId;
	private int mMediaId;
	private int mFeaturedAction;
	private int mRandomizeFeatured;
	
	private String mEditionName;
	
	/**
	 * Copied in setPurchaseTracker, extended by setPurchaseTrackerName, and passed as a string
	 * extra to the detail screen.
	 */
	private JSONArray mPurchaseTracker;
	
	/**
	 * The list the adapter was built on. Code changes it only in place (clear and addAll, then
	 * notifyDataSetChanged), so the adapter keeps seeing the same instance.
	 */
	static ArrayList<EditionProductModel> editionProductArrayList;

	private boolean mIsPhone = false;
	private boolean isStorePhone;
	private static StickyGridHeadersProductItems adapterStickyGridHeaders;
	
	
	private UserAuthView mUserAuthView;
	private String mUrl;
	private String mPurchaseTrackerName;
	private DatabasePersistentData.PersistentTable mCacheTable;
	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	private PaymentGateways gateways;
	private CustomDialogPaymentGatewaysList paymentGatewayDialog;
	private CustomDialogList customDialogList;
	private Offers offers;
	/**
	 * Item chosen in BuyButtonClick and used later by the offer and gateway steps; null marks a
	 * premium banner purchase in onShowOfferPrice.
	 */
	private EditionProductModel editionProductModel;
	public int mMediaType = -1;
	private int mStoreType = 1;
	private JSONArray mCategoryIds;
	private JSONArray mLanguageIds;
	private int recomendation_phone = 0;
	public JSONObject jsTag = null;
	String mTaskTag = "";
	private boolean mIsForceShowLoading = false;
	Dialog paymentDialog = null;
	private boolean isCheckRequest = true;
	private JSONObject singleEdition = new JSONObject();
	private BuffetManager buffetManager;

	private ArrayList<JSONObject> subscriptions = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> bundlings = new ArrayList<JSONObject>();
	
	private BannerStoreBuffetDialog bannerStoreBuffetDialog;
	
	private OwnItemManager ownItemManager = new OwnItemManager();
	
	/**
	 * Extra query text handed unchanged to requestItemProduct.
	 */
	private String additionalParams = "";
	
	/**
	 * Gateway list cached from the "payment_gateways" response and handed back to
	 * getAvaliableSupportPayment each time the gateway dialog opens.
	 */
	private JSONArray jsArrPaymentGateways;
	
	/**
	 * True while a point-balance request is running, so a second tap on the point gateway does not
	 * start another request.
	 */
	boolean isRequestScoopPoint;
	/**
	 * True from the moment scrolling asks for the next page until a non-empty page arrives. It
	 * makes checkResultResponseProduct append instead of replace, and it stops onScroll from
	 * firing again.
	 */
	private boolean isRequestLoadmore = false;
	ScoopPurchaseManager purchaseManager;
	private RequestItemsManager requestItemsManager;
	private int mediaTypeId;
	private int typeItemRequest;
	
	/**
	 * Both constructors run init, so a view created in code and one inflated from XML are set up
	 * the same way.
	 */
	public EditionGridView(Context context) {
		super(context);
		init();
	}

	public EditionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Rebuilds the array from its JSON text, so the put in setPurchaseTrackerName changes this
	 * copy and not the caller's array. If parsing fails, the field keeps its previous value.
	 */
	public void setPurchaseTracker(JSONArray array) {
		try {
			mPurchaseTracker = new JSONArray(array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires setPurchaseTracker to have run first, because mPurchaseTracker starts null and is
	 * never created anywhere else.
	 */
	public void setPurchaseTrackerName(String name) {
		mPurchaseTrackerName = name;
		mPurchaseTracker.put(mPurchaseTrackerName);
	}
	
	public void setIsForceShowLoading(boolean b) {
		mIsForceShowLoading = b;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public void setEditionName(String name) {
		mEditionName = name;
	}
	
	public void setEditionId(int editionId) {
		mEditionId = editionId;
	}
	
	public void setPublisherId(int publisherId) {
		mPublisherId = publisherId;
	}
	
	public void setCacheTable(DatabasePersistentData.PersistentTable cacheTable) {
		mCacheTable = cacheTable;
	}
	
	public void setMediaType(int iMediaType){
		mMediaType = iMediaType;
	}
	
	public void setJsTag(JSONObject tag){
		jsTag = tag;
	}
	
	public void setIsPhone(boolean bIsPhone) {
		mIsPhone = bIsPhone;
	}
	
	public void setStoreType(int iStoreType){
		mStoreType = iStoreType;
	}
	
	public void setMediaTypeId(int type_id){
		mediaTypeId = type_id;
	}
	
	public boolean isPhone() {
		return mIsPhone;
	}
	
	public void setStorePhone(boolean isStorePhone) {
		this.isStorePhone = isStorePhone;
	}

	public void setFeaturedAction(int action) {
		mFeaturedAction = action;
	}
	
	public void setRandomizeFeatured(int iRandomize) {
		mRandomizeFeatured = iRandomize;
	}
	
	public void setMediaId(int mediaId) {
		mMediaId = mediaId;
	}
	
	/**
	 * Despite the name, this sets the paging start offset; setLimit2 sets the page size. Both
	 * write static fields shared by all instances.
	 */
	public void setLimit1(int loadLimit1) {
		offset = loadLimit1;
	}
	
	public void setLimit2(int loadLimit2) {
		limit = loadLimit2;
	}
	
	/**
	 * Registers this view as the auth listener, so the onSignIn and onSignOut callbacks below come
	 * from this UserAuthView.
	 */
	public void setUserAuthView(UserAuthView userAuthView) {
		mUserAuthView = userAuthView;
		mUserAuthView.setUserAuthViewListener(this);
	}
	
	public void setPremiumListView(PremiumListView premiumListView){
		mPremiumListView = premiumListView;
	}
	
	public void setRecomendation_phone(int bIs) {
		recomendation_phone = bIs;
	}
	
	public void setAdditionalParams(String param){
		additionalParams = param;
	}
	
	public GlobalLoadingView getLoadingView(){
		return mLoadingView;
	}
	
	/**
	 * Returns the manager's task, not the taskStore field built in init.
	 */
	public TaskConnection getTaskStore() {
		return requestItemsManager.getTask();
	}
	
	public TaskConnection getTaskUserItems() {
		return ownItemManager.getTask();
	}
	
	public void setStatusRequestScoopPoint(boolean isRequest){
		isRequestScoopPoint = isRequest;
	}
	
	public boolean getStatusRequestScoopPoint(){
		return isRequestScoopPoint;
	}
	
	/**
	 * Each call replaces the previous ids. A null array leaves an empty JSON array rather than
	 * null.
	 */
	public void setCategoryIds(Integer[] ids) {
		mCategoryIds = new JSONArray();

		if(ids!= null){
			for(Integer id : ids) {
				mCategoryIds.put(id);
			}
		}
	}
	
	public void setLanguageIds(Integer[] ids) {
		mLanguageIds = new JSONArray();

		if(ids!= null){
			for(Integer id : ids) {
				mLanguageIds.put(id);
			}
		}
	}
	
	/**
	 * For a featured grid on a tablet, the touch listener consumes only ACTION_MOVE events, so the
	 * grid cannot be dragged while taps still reach the items. mIsPhone is read at call time, so
	 * setIsPhone must run before this to change the result.
	 */
	public void setEditionGridType(int editionGridType) {
		mEditionGridType = editionGridType;
		
		if (mEditionGridType == EDITION_GRID_TYPE_FEATURED && mIsPhone == false) {
			mGridView.setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return (event.getAction() == MotionEvent.ACTION_MOVE);
	            }
	        });
		}
	}
	
	
	public void setTypeRequestItem(int type){
		typeItemRequest = type;
	}
	
	
	
	/**
	 * Order matters here: the activity and buffetManager must exist before the adapter is built,
	 * and the list must be created before the adapter wraps it. The cast requires a context that
	 * is an Activity. The view also registers itself with AppDelegate for reload callbacks.
	 */
	private void init() {
		mActivity = (Activity) getContext();
		userAuth =  new Auth(getContext());
		 buffetManager = new BuffetManager(mActivity);
		
		editionProductArrayList = new ArrayList<EditionProductModel>();
		
		// A phone is a device whose screen size class is small or normal; large and xlarge screens
		// count as tablets.
		mIsPhone = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
						(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
		
		((AppDelegate) getContext().getApplicationContext()).viewUpdate = this;
		AppDelegate.setEditionGridview(this);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.store_element_edition_grid, this);
		
		
		mSwipeRefreshLayout  = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);		
	    mSwipeRefreshLayout.setColorScheme(R.color.loading_pull_color_pullrefresh_1,
	    		R.color.loading_pull_color_pullrefresh_2,
	    		R.color.loading_pull_color_pullrefresh_3,
	    		R.color.loading_pull_color_pullrefresh_4);		
	    	    
	    // A pull-to-refresh always restarts from the first page. It sends a request only when the
	    // version check both allows requests and has succeeded, or when the check feature is off.
	    // Otherwise it stops the spinner and, if the check succeeded, shows an update dialog.
	    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;

				boolean isForce = ClientVersionManager.getAllowedRequest(getContext());
				boolean isSuccessCheckVersion = ClientVersionManager.getSuccessCheckVersion(getContext());
				// && binds tighter than ||, so this reads as (allowed and checked) or feature
				// disabled.
				if (isForce && isSuccessCheckVersion || !Global.FEATURE_CLIENT_VERSION_CHECK){
					mSwipeRefreshLayout.setRefreshing(true);
					requestDataFromService("setOnRefreshListener");
				}else {
					if (isSuccessCheckVersion){
						setLoadingViewPostExecute();
						
						String titleDialog  = getContext().getString(R.string.update_available);
						String bodyDialog   = getContext().getString(R.string.install_message);
						String btnUpdate    = getContext().getString(R.string.install);
						String btnDismiss   = "";

						// On an unsupported OS the dialog swaps to not-supported text, with an
						// empty install label and only a dismiss button.
						if (!ClientVersionManager.getOsIsSupported(mActivity.getApplicationContext())){
							titleDialog  = mActivity.getString(R.string.os_version_not_supported_title);
							bodyDialog   = mActivity.getString(R.string.os_version_not_supported_body);
							btnUpdate    = "";
							btnDismiss   = getContext().getString(R.string.dismiss);
						}

						BackgroundRepeatActivity.showVersionUpdateAvailable(mActivity,
							titleDialog, bodyDialog, 
							btnUpdate, btnDismiss);
					}else {
						setLoadingViewPostExecute();
					}
				}
			}
	    
	    });
	        
		mLoadingView = ((GlobalLoadingView)findViewById(R.id.edition_loading_view));
		mLoadingMoreView = ((GlobalLoadingMoreView)findViewById(R.id.edition_loading_more_view));
		
		new Filter(mActivity);
		
		mGridView = (StoreGridView_StickyHeaders) findViewById(R.id.asset_grid);
		mGridView.setAreHeadersSticky(false);
		mGridView.setVerticalFadingEdgeEnabled(false);
		
		// The first adapter uses header mode, as the store grid does; loadData may replace it
		// later.
		adapterStickyGridHeaders = new StickyGridHeadersProductItems<EditionProductModel>(
				getContext(), editionProductArrayList,
				TYPE_GRID_USE_HEADER, R.layout.store_grid_item, mIsPhone,buffetManager);
		adapterStickyGridHeaders.setBuyButtonListener(this);
		mGridView.setAdapter(adapterStickyGridHeaders);
		// Paging is driven from scroll events; see ScroolLoadMoreManager.
		mGridView.setOnScrollListener(new ScroolLoadMoreManager());

		gateways =  new PaymentGateways(mActivity, this);
		paymentGatewayDialog = new CustomDialogPaymentGatewaysList(mActivity);
		customDialogList = new CustomDialogList(mActivity);
		offers = new Offers(mActivity);
		taskUserItems = new TaskConnection(mActivity);
		taskStore = new TaskConnection(mActivity);
		requestItemsManager = new RequestItemsManager(mActivity);
		purchaseManager = new ScoopPurchaseManager();
	}
	
	/**
	 * Empties the shared list, then builds a new adapter: header mode for STORE, no-header mode
	 * for SEARCH, ALSO_VIEWED and FEATURED. Any other value keeps the current adapter but still
	 * re-attaches it and its buy listener.
	 */
	public void changeStoreHeaderAdapterType(int typeRequestStore){
		editionProductArrayList.clear();
		Filter filter = new Filter(mActivity);
		int mediaType = filter.getFilterMediaType();
		
		if(typeRequestStore == EDITION_GRID_TYPE_STORE){			
			adapterStickyGridHeaders = new StickyGridHeadersProductItems<EditionProductModel>(
					getContext(), editionProductArrayList,
					TYPE_GRID_USE_HEADER, R.layout.store_grid_item, mIsPhone,buffetManager);		
		}else if(typeRequestStore == EDITION_GRID_TYPE_SEARCH ||
				 typeRequestStore == EDITION_GRID_TYPE_ALSO_VIEWED ||
				 typeRequestStore == EDITION_GRID_TYPE_FEATURED){
			adapterStickyGridHeaders = new StickyGridHeadersProductItems<EditionProductModel>(
					getContext(), editionProductArrayList,
					TYPE_GRID_NO_HEADER, R.layout.store_grid_item, mIsPhone,buffetManager);
		}
		
		adapterStickyGridHeaders.setBuyButtonListener(this);
		mGridView.setAdapter(adapterStickyGridHeaders);
	}
	
	/**
	 * Fills the grid from the local database using the saved filter. Media type 1 with the buffet
	 * store filter uses the magazine buffet query; every other case uses the plain media-type
	 * query. An empty result leaves the grid empty.
	 */
	public void loadDataFromFetch(){
		Filter filter = new Filter(getContext());
		int iMediaType = filter.getFilterMediaType();
		int filterStoreType = filter.getFilterStoreType();
		boolean isBuffetStore = filter.isFilterBuffetStore();
		JSONArray dataProduct = null;
		
		if (iMediaType == 1){
			if (isBuffetStore){
				dataProduct = EditionProductModel.getAllProductByMediaTypeMagazine(iMediaType, filterStoreType, isBuffetStore);
			}else {
				dataProduct = EditionProductModel.getAllProductByMediaType(iMediaType, filterStoreType);
			}
			
		}else {
			dataProduct = EditionProductModel.getAllProductByMediaType(iMediaType, filterStoreType);
		}
		
		
		ArrayList<EditionProductModel> resultStoreFromDB = EditionProductDatabaseParser.parsedArrayFromDatabaseFetch(dataProduct);
		if (Global.DEBUG_MODE) Log.i("", isBuffetStore + "loadDataFromFetch DB:"+ dataProduct);
		// Replaces the current contents rather than merging, so rows left over from an earlier
		// filter disappear.
		editionProductArrayList.clear();
			
		if(!resultStoreFromDB.isEmpty()){
			editionProductArrayList.addAll(resultStoreFromDB);
		}
		
		adapterStickyGridHeaders.notifyDataSetChanged();
		
	
	}
	
	/**
	 * Resets paging and empties the grid, so the next request fetches the first page.
	 */
	public void clearData(){
		offset = 0;
		editionProductArrayList.clear();
		adapterStickyGridHeaders.notifyDataSetChanged();
	}
	
	/**
	 * Hides every progress indicator this view controls: the full loader, the load-more footer,
	 * the swipe spinner and the gateway dialog's loader. It is called after each request ends,
	 * whether it succeeded or failed.
	 */
	private void setLoadingViewPostExecute() {
		if (mLoadingView != null) {
			mLoadingView.showViewWithParam(false, false);
		} 
		
		if(mLoadingMoreView != null){
			mLoadingMoreView.showViewWithParam(false, false);
		}
		
		if(mSwipeRefreshLayout != null){
			mSwipeRefreshLayout.setRefreshing(false);
		}
		
		if(paymentGatewayDialog != null) {
			paymentGatewayDialog.showLoadingViewWithParam(false, false);
		}
	}
	
	/**
	 * Delegates with position -1.
	 */
	public void updateState(String edition_code, int state, int progress) {
		updateState(edition_code, state, progress, -1);
	}
	
	/**
	 * Switches the per-edition views found by tags built from the edition code. State 0 shows the
	 * buy button only. State 2 with progress below 100 shows the progress bar, and a progress of 0
	 * leaves the bar's last value. State 3 shows the success image and refreshes ownership. Any
	 * other state, and state 2 at 100, changes nothing.
	 */
	public void updateState(String edition_code, int download_state, int progress, int position) {
		
		Util.log("edition_code = " + edition_code);
		Util.log("download_state = " + download_state);
		Util.log("position = " + position);
		Util.log("===========");
		
		switch (download_state) {
			case 0:
				findViewWithTag("btn + " + edition_code).setVisibility(View.VISIBLE);
				findViewWithTag("downloadButton + " + edition_code).setVisibility(View.GONE);
				findViewWithTag("progress + " + edition_code).setVisibility(View.GONE);
				findViewWithTag("image success + " + edition_code).setVisibility(View.GONE);
				break;
			case 2:
				if (progress < 100) {
					try {
						findViewWithTag("btn + " + edition_code).setVisibility(View.GONE);
					} catch (Exception e) {}
					
					try {
						findViewWithTag("downloadButton + " + edition_code).setVisibility(View.GONE);
					} catch (Exception e) {}
											
					try {
						ProgressBar downloadProgress = ((ProgressBar)findViewWithTag("progress + " + edition_code));
						downloadProgress.setVisibility(View.VISIBLE);
						if (progress != 0){
							downloadProgress.setProgress(progress);
						}
					} catch (Exception e) {}
					
					try {
						findViewWithTag("image success + " + edition_code).setVisibility(View.GONE);
					} catch (Exception e) {}
				}
				break;
			case 3:
				try {
					findViewWithTag("btn + " + edition_code).setVisibility(View.GONE);
				} catch (Exception e) {}
				
				try {
					findViewWithTag("downloadButton + " + edition_code).setVisibility(View.GONE);
				} catch (Exception e) {}
				
				try {
					findViewWithTag("progress + " + edition_code).setVisibility(View.GONE);
				} catch (Exception e) {
					Util.log("error absurd centang : " + e.getMessage());
				}
				
				try {
					findViewWithTag("image success + " + edition_code).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Util.log("error absurd centang : " + e.getMessage());
				}
				
				// A finished download changes what the user owns, so the grid's owned flags are
				// fetched again.
				updateAdapterData("updateState");
				
			
				break;
		}
	}
	
	/**
	 * When the grid is empty, the user's location is set first. The adapter type follows the
	 * argument, but the decision to prefill from the database follows mEditionGridType. Cached
	 * rows appear first and the service page replaces them when it arrives.
	 */
	public void loadData(int typeRequestStore, String callFrom) {
		if(adapterStickyGridHeaders.getCount()== 0){
			UserLocationManager.setLocationUser(mActivity);
		}
		changeStoreHeaderAdapterType(typeRequestStore);

		if(mEditionGridType !=EDITION_GRID_TYPE_SEARCH && mEditionGridType != EDITION_GRID_TYPE_ALSO_VIEWED){
			Log.i("", "mEditionGridType:"+mEditionGridType);
			loadDataFromFetch();
		}
		
		requestDataFromService("loadData :" + callFrom);
	}
	
	/**
	 * Sends the current offset along with the grid settings; this view is the listener, and the
	 * product page comes back through the "Store" branch of onTaskRequestSuccess.
	 */
	private void requestDataFromService(String callFrom) {
		Log.i("","requestDataFromService limit: " + limit + " offset :" + offset + " callFrom :"+ callFrom
				+ " mIsPhone :" + mIsPhone);
	    requestItemsManager.requestItemProduct(mUrl, additionalParams, mEditionGridType, offset, recomendation_phone, 
	    		isStorePhone,typeItemRequest,this);
	}
	
	/**
	 * A service response must hold an "items" array before it is processed. Without one, the first
	 * page of any grid except also-viewed shows an error dialog, and later pages are ignored. A
	 * database response skips the check. A non-empty result is appended during load-more and
	 * replaces the list otherwise; an empty result leaves the list unchanged.
	 */
	private void checkResultResponseProduct(boolean bIsFromService, JSONObject jsDataResult){
		JSONArray results = null;
		ArrayList<EditionProductModel> resultStore = new ArrayList<EditionProductModel>();
		if (bIsFromService) {
			try {
				results = jsDataResult.getJSONArray("items");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (!bIsFromService || results != null){

			resultStore = requestItemsManager.processResultStore(bIsFromService, jsDataResult,
					mCacheTable);
			
		}else if(bIsFromService && offset == 0 && mEditionGridType != EDITION_GRID_TYPE_ALSO_VIEWED){
			
			String errMessage = mActivity.getString(R.string.request_error_detail);
	 		String errTitle	= mActivity.getString(R.string.request_error_400_title);		
			showDialog(errTitle, errMessage);			
		}
		
		Logging.setLog(Logging.LOGTYPE.info, "", "checkResultResponseProduct: editionProductArrayList:" + editionProductArrayList.size() 
				+ " newEditionProductList:"+resultStore.size() + " countAdapter:" + adapterStickyGridHeaders + " isRequestLoadmore :" + isRequestLoadmore, null);
		
		if(!resultStore.isEmpty()){			
			if(isRequestLoadmore){
				// Paging example: 24 items on screen plus a 24-item page gives 48, and the flag is
				// cleared so the next scroll can request more.
				editionProductArrayList.addAll(resultStore);
				adapterStickyGridHeaders.notifyDataSetChanged();
				isRequestLoadmore = false;
			}else {
				editionProductArrayList.clear();
				editionProductArrayList.addAll(resultStore);
				adapterStickyGridHeaders.notifyDataSetChanged();				
			}
				
			
		}
		
		// Ownership marks depend on the user, so they are refreshed only for signed-in users.
		if(userAuth.isCredentialValid()){
			updateAdapterData("processResult");
		}
		
	}
	
	
	/**
	 * Does nothing unless the edition id is valid and access is granted. A downloaded item shows
	 * the loader and is opened from storage; otherwise the user is asked to wait for the download.
	 */
	@Override
	public void OpenItemListener(FrameLayout btnPrice,OpenMagazineModel magazineOpened) {
        if (Global.DEBUG_MODE){
            Logging.setLog(Logging.LOGTYPE.info, "OpenItem","---- magazineOpened getEditionId : "+magazineOpened.getEditionId(), null);
            Logging.setLog(Logging.LOGTYPE.info, "OpenItem","---- magazineOpened getAccessPermission : "+magazineOpened.getAccessPermission(), null);
            Logging.setLog(Logging.LOGTYPE.info, "OpenItem", "---- magazineOpened getThumbsPath : "+magazineOpened.getThumbsPath(), null);
        }

        if (magazineOpened.getEditionId() == Global.ERROR_OPEN_ITEM || 
			magazineOpened.getAccessPermission() != Global.ACCESS_GRANTED)   {
			return;
        }

        try {
            OpenMagazineManager openMagazineManager = new  OpenMagazineManager(mActivity.getApplicationContext(),mActivity);
            boolean itemIsReadyReady = openMagazineManager.checkingDownloadStatus(magazineOpened.getEditionId(), magazineOpened.getThumbsPath());
			if (itemIsReadyReady){
				mLoadingView.showViewWithParam(true, false);
				openMagazineManager.checkingItemAvailableOnStorage(magazineOpened.getEditionId(), magazineOpened.getThumbsPath());
			} else {
				Toast.makeText(mActivity,getResources().getString(R.string.please_wait_until_downloading_success) , Toast.LENGTH_LONG).show();						
			}

        } catch (JSONException e) {
            e.printStackTrace();
        }
	    
	}
	
		
	@Override
	public void onItemAdapterClick(EditionProductModel productModel) {
		try {
		    Logging.setLog(Logging.LOGTYPE.info, "onItemAdapterClick", productModel.getJSONObject().toString(),null);
			
		    int edition_id = Integer.parseInt(productModel.getProductID());
			String edition_name = productModel.getProductName();
			googleAnalyticItemSelected(edition_name);
			userAuth.setClearGAUrlScheme(false);
			Intent intent = new Intent(mActivity, StoreDetailActivity.class);
			intent.putExtra("id", edition_id);
			intent.putExtra("edition_detail", productModel.getJSONObject().toString());
			intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
			mActivity.startActivityForResult(intent, 1);
		} catch (Exception e) {
			Util.log("###error onItemAdapterClick= " + e.getMessage());
		}
	}
	
	
	/**
	 * The dialog parameter hides the field of the same name. A fresh Auth picks up the current
	 * sign-in. When signed in, editionProductModel is cleared so onShowOfferPrice builds the
	 * banner placeholder, and the premium purchase starts; otherwise the sign-in view opens.
	 */
	@Override
	public void onBannerBuffetPurchaseListener(BannerStoreBuffetDialog bannerStoreBuffetDialog) {
		userAuth = new Auth(getContext());
		userAuth.getAuthorization();
		if (bannerStoreBuffetDialog != null){
			bannerStoreBuffetDialog.setEnableButtonPurchase(true);
			bannerStoreBuffetDialog.dismiss();
			if(userAuth.isCredentialValid()){
				bannerStoreBuffetDialog.setEnableButtonPurchase(false);
				editionProductModel = null;
				purchaseManager.purchaseScoopPremiumBanner(mActivity, this);
			}else {
				if (mUserAuthView != null){
					mUserAuthView.showAuthView(true, true);
				}
			}
		}
	}
	

	@Override
	public void onBannerBuffetViewPremiumListItem() {
		if (mPremiumListView != null){
			mPremiumListView.showView(true, true);
		}
	}

	
    /**
     * Stores the chosen item for the later purchase steps and saves its item type in preferences.
     * Only a signed-in user continues. Cafe-partnership users must register before buying a
     * non-buffet item; everyone else goes on to purchasePlan.
     */
    @Override
	public void BuyButtonClick(EditionProductModel editionModelParam,FrameLayout btnPrice) {
		boolean isValid = false;
		editionProductModel = editionModelParam;
		if (Global.DEBUG_MODE){
			Logging.setLog(Logging.LOGTYPE.info, "BuyButtonClick", "" +editionModelParam.getJSONObject(),null);
			Toast.makeText(getContext(), mPurchaseTracker.toString(), Toast.LENGTH_LONG).show();
		}
		SharedPreferences pref = mActivity.getSharedPreferences("com.torberio.scoop", 0); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Prefs.Item.Type", editionModelParam.getItemTypeId());	 // Storing integer
		editor.commit(); // commit changes
		
		String magazine_name = editionModelParam.getProductName();
		// The campaign event is sent only for sessions that came from a URL scheme, and the flag
		// is then cleared through EditionGridViewStore's auth.
		final boolean isGA = userAuth.isGAFromUrlScheme();
		if(isGA){
			googleAnalyticBuyButtonClick(userAuth, magazine_name); 	
			EditionGridViewStore.userAuth.setClearGAUrlScheme(false);
		}
		
		if(userAuth.isCredentialValid()){
			isValid = true;
		}
		
		if(isValid){
			
			if(userAuth.isCafePartnership() && !editionModelParam.isBuffet()){		
				mUserAuthView.showRegisterView(true, true);				
			}else {
				purchasePlan(editionModelParam);
			}

		}else {
			if(mUserAuthView!= null){
				mUserAuthView.showAuthView(true, true);
			}
		}
	}
	
	
	/**
	 * Clears the load-more flag before purchasing. Offers for the item come back to
	 * onShowOfferPrice, because this view is passed as the listener.
	 */
	public void purchasePlan(EditionProductModel editionProduct) {
		isRequestLoadmore = false;
		Logging.setLog(Logging.LOGTYPE.debug, "", "purchasePlan editionProduct:"+ editionProduct.getJSONObject(), null);
		purchaseManager.purchaseItem(editionProduct, mActivity, this);
	}
	
	/**
	 * Closes the banner dialog if one is open. When no grid item was chosen, it builds a
	 * placeholder model marked as buffet and banner with product id "0", so the offer dialog and
	 * the later gateway steps have a model to read.
	 */
	@Override
	public void onShowOfferPrice(ArrayList<DisplayOfferModel> offerItemsEditionModel) {
		Logging.setLog(Logging.LOGTYPE.debug, "=== offers ===",
				"EditionGridView onShowOfferPrice offer response=" + offerItemsEditionModel.size() , null);

		if (bannerStoreBuffetDialog != null){
			bannerStoreBuffetDialog.setEnableButtonPurchase(true);
			bannerStoreBuffetDialog.dismiss();
		}
		
		// no selected item means the premium banner purchase
		if (editionProductModel == null){
			editionProductModel = new EditionProductModel();
			editionProductModel.setProductID("0");
			editionProductModel.setOfferID(Integer.parseInt("43103"));
			editionProductModel.setBuffet(true);
			editionProductModel.setIS_banner(true);
		}
		
		OfferDialog offerDialog = new OfferDialog(getContext(), offerItemsEditionModel,editionProductModel.isBuffet(),editionProductModel.getProductName(), this);
		offerDialog.show();
	}

	
	/**
	 * The gateway dialog opens only if a supported gateway list is available. Each gateway row is
	 * bound to the chosen offer, and picking a row calls onPaymentAdapterClick.
	 */
	@Override
	public void onClickPriceOffer(DisplayOfferModel searchOffer) {
		String title = (mActivity.getResources().getString(R.string.payment_method));
		paymentGatewayDialog.setTitle(title);
		jsArrPaymentGateways = gateways.getAvaliableSupportPayment(mActivity, jsArrPaymentGateways);
		if (jsArrPaymentGateways != null) {
			Logging.setLog(Logging.LOGTYPE.info, "", "onClickPriceOffer jsArrPaymentGateways="
					+ jsArrPaymentGateways.toString() + "offer_id:" + searchOffer.getOfferId(), null);
			PaymentGatewaysAdapter paymentAdapter = new PaymentGatewaysAdapter(mActivity, jsArrPaymentGateways,searchOffer);
			paymentAdapter.setPaymentGatewayListener(this);
			paymentGatewayDialog.setListAdapter(paymentAdapter);
			paymentGatewayDialog.show();
		}
	}
		
	
	/**
	 * Like onClickPriceOffer, but it removes gateway id 9, which is the point-payment path in
	 * onPaymentAdapterClick. For example, ids 1, 9 and 15 become 1 and 15. If a JSON error occurs,
	 * the entries copied before it are still shown.
	 */
	@Override
	public void onClickPriceOfferPremium(DisplayOfferModel searchOffer) {
		String title = (mActivity.getResources().getString(R.string.payment_method));
		paymentGatewayDialog.setTitle(title);
		jsArrPaymentGateways = gateways.getAvaliableSupportPayment(mActivity, jsArrPaymentGateways);

		Logging.setLog(Logging.LOGTYPE.info, "js payment gateway data"," onClickPriceOffer jsArrPaymentGateways="
					+ jsArrPaymentGateways.toString() + " offer_id:" + searchOffer.getOfferId(), null);

		JSONArray jsonArray = new JSONArray();
			
		try {
			for (int i=0; i<jsArrPaymentGateways.length(); i++){
				JSONObject jsobj = jsArrPaymentGateways.getJSONObject(i);
				if(jsobj.getInt("id")!= 9){
					jsonArray.put(jsobj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		PaymentGatewaysAdapter paymentAdapter = new PaymentGatewaysAdapter(mActivity, jsonArray, searchOffer);
		paymentAdapter.setPaymentGatewayListener(this);
		paymentGatewayDialog.setListAdapter(paymentAdapter);
		paymentGatewayDialog.show();
	
	}
	
	/**
	 * Names the offer after editionProductModel, so a buy or banner step must have set it. Gateway
	 * 9 first fetches the point balance unless a fetch is already running; for example, 50 points
	 * against a price of 75 shows the point dialog, while 80 points goes to checkout. Every other
	 * gateway shows the loader and goes to checkout at once.
	 */
	@Override
	public void onPaymentAdapterClick(final DisplayOfferModel displayOfferModel) {
		int paymentGatewayCode = displayOfferModel.getPaymentGatewayID();
		
		int price_point = Integer.parseInt(displayOfferModel.getPricePoint());
		
		displayOfferModel.setProductName(editionProductModel.getProductName());

		if (paymentGatewayCode  == 9) {
			final int price_point_final = price_point;
			if(!getStatusRequestScoopPoint()) {
				ScoopPointManager.requestScoopPoints(mActivity, userAuth,
					new ScoopPointManager.ScoopPointListener() {
						@Override
						public void onUpdateUserPointFinish(String scoopPointString) {
							setStatusRequestScoopPoint(false);
							paymentGatewayDialog.showLoadingViewWithParam(false,false);

							int scoopPoint = Integer.parseInt(scoopPointString);
							if (scoopPoint < price_point_final) {
								// user tidak cukup memiliki point, munculkan dialog.

								ScoopPointDialog shareDialog = new ScoopPointDialog(mActivity, scoopPointString, price_point_final+"");
								shareDialog.show();
							} else {
								// user cukup, maka lanjutkan proses pembelian.					        		
								if (paymentGatewayDialog != null) {
									paymentGatewayDialog.showLoadingViewWithParam(true, true);
								}
								purchaseManager.requestCheckoutOrder(mActivity, displayOfferModel, EditionGridView.this);
							}
						}
	
						@Override
						public void onPreRequest() {
							setStatusRequestScoopPoint(true);
							paymentGatewayDialog.showLoadingViewWithParam(true, true);
						}
	
					});
			}
		} else {
			if (paymentGatewayDialog != null) {
				paymentGatewayDialog.showLoadingViewWithParam(true, true);
			}

			if(paymentGatewayCode == 15 || paymentGatewayCode == 2){
				purchaseManager.requestCheckoutOrder(mActivity, displayOfferModel, this);
			}
			else {
				purchaseManager.requestCheckoutOrder(mActivity, displayOfferModel, this);
			}
		}
	}	
	
	
	/**
	 * Runs before a task starts; the list dialog's loader is shown as well as the grid's.
	 */
	@Override
	public void onPreExecute() {	
	    if(mLoadingLoadmore){  
			mLoadingMoreView.showViewWithParam(true, true);
		}else {
			mLoadingView.showViewWithParam(true, true);
		}
		
		if (customDialogList != null) {
			customDialogList.showViewWithParam(true, true);
		}
	}
	
	/**
	 * Hides all loaders, then dispatches on the tag. For any tag it tries to read order_id and
	 * payment_gateway_id and saves the order id in preferences; keys that are missing leave zeros.
	 * "2" runs the payment, "Retrieve offers" parses offers, "payment_gateways" caches gateways,
	 * "1" handles checkout, and "Store" merges a product page.
	 */
	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
	    Log.i("","edition_grid_view onTaskRequestSuccess:tag:"+tag +"  response" + response);
		mLoadingView.showViewWithParam(false, false);
		setLoadingViewPostExecute();
		if (customDialogList != null) {
			customDialogList.showViewWithParam(false, false);
		}
		
		if(tag != null){
		    Logging.setLog(Logging.LOGTYPE.info, "tag payment", "tag payment=" + tag.toString(), null);
		    int orderId = 0;
		    int gateway_id =0;

		    try {
		        orderId = response.getInt("order_id");
		        gateway_id = response.getInt("payment_gateway_id");
                SharedPreferences preferences = mActivity.getSharedPreferences("com.torberio.scoop", 0); // 0 - for private mode
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("order_id_iab", orderId );
                edit.commit(); // commit changes
                
	        } catch(org.json.JSONException e){
                e.toString();
	        } catch (Exception e) {
				e.printStackTrace();
			}

    		if(tag.equals("2")){
    	      	String  ga_item_name = "";
        		String  ga_item_sku= "";
        		String  ga_currency_code= "";
        		String  ga_final_price= "";
        		String  ga_payment_gateway_name = "";
        		String  ga_order_id = "";
        		JSONObject jsPaymentData = new JSONObject();
        		JSONArray jsPaymentLines = new JSONArray();
        		JSONArray jsItems = new JSONArray();
        		JSONObject jsPaymentItem = new JSONObject();
        		try {        		    
        			jsPaymentLines = response.getJSONArray("order_lines");
                    jsPaymentData = jsPaymentLines.getJSONObject(0);
    	            jsItems = jsPaymentData.getJSONArray("items");
    	            jsPaymentItem = jsItems.getJSONObject(0);
        		    ga_order_id = response.getString("order_id");
    	        } catch (JSONException e) {
    				e.printStackTrace();
    			}
        		
        		// The host activity must implement PurchaseListener, because it receives the
        		// payment result together with this view.
        		Payments paymentConfirmation	= new Payments(mActivity);
        		
        		paymentConfirmation.setPurchaseListener((PurchaseListener)mActivity);
        		paymentConfirmation.setPaymentData(response);
        		paymentConfirmation.setPaymentsListener(this);
        		
        		// Gateway 15 saves the order details in preferences before paying and gateway 3
        		// pays directly; any other gateway id runs no payment here.
        		if (gateway_id == 15){
                    SharedPreferences pref = mActivity.getSharedPreferences("com.torberio.scoop", 0); // 0 - for private mode
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putString("Prefs.Order.Id", "" + ga_order_id);
                    ed.putString("Prefs.Payment.Gateway.Name", ga_payment_gateway_name);
                    ed.putString("Prefs.Item.Name", ga_item_name);
                    ed.putString("Prefs.Final.Price", ga_final_price);
                    ed.putString("Prefs.SKU", ga_item_sku);
                    ed.putString("Prefs.Currency.Code", ga_currency_code);
                    ed.commit();
        			paymentConfirmation.executePayments(paymentConfirmation.getUrlPayments(15), paymentConfirmation.getRequestPayments(response), "15");	
        		}
        		else if (gateway_id == 3){
        			paymentConfirmation.executePayments(paymentConfirmation.getUrlPayments(3), paymentConfirmation.getRequestPayments(response), "3");
        		} 
    		} else if(tag.equals("Retrieve offers")){
    			purchaseManager.processOffer(response, mActivity, this);
    		} else if(tag.equals("payment_gateways")){
    			JSONObject jsObject = gateways.processResponsePaymentGateways(tag, response);
    			Logging.setLog(Logging.LOGTYPE.info, "payment_gateway", "jsArrGateways=" + jsObject, null);
    			try {
					jsArrPaymentGateways = jsObject.getJSONArray("payment_gateways");
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		} else if (tag.equals("1")) { //Tag.CHECKOUT_ORDER
				// After checkout, the gateway and list dialogs close before the purchase manager
				// processes the order.
				customDialogList.showViewWithParam(false, true);
				
				if (customDialogList != null) {
					customDialogList.dismiss();
				}
				
				if(paymentGatewayDialog !=null){
					paymentGatewayDialog.dismiss();
				}
				Log.i("","edition_grid_view CHECKOUT_ORDER response:"+response);
				purchaseManager.processCheckout(mActivity, response, this);
			} else if(tag.equals("Store")) {
				setLoadingViewPostExecute();
				checkResultResponseProduct(true, response);
				// The offset grows only after the page is merged, so the next request starts where
				// this one ended, for example 0 + 24 = 24.
				offset += limit;
    		}
		}
	}

	/**
	 * Hides loaders after a transport-level failure. Only a store request rejected with 401 or 403
	 * triggers a token refresh, which reloads the grid if it succeeds.
	 */
	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, final int responseCode) {
		Logging.setLog(Logging.LOGTYPE.info, "Edition failed load", "response code ="+responseCode, null);
		setLoadingViewPostExecute();
		if (customDialogList != null) {
			customDialogList.showViewWithParam(false, false);
		}
		tag.equals("payment_gateways");
		if(tag.equals("Store")){
			if (responseCode == 401 || responseCode == 403) {
				requestRefreshToken();
			} else if(tag.equals("Retrieve offers")){
				showDialog(mActivity.getString(R.string.no_result), mActivity.getString(R.string.no_result));
			}
		}
	}

	/**
	 * Reads response_code from the body. 401 and 403 refresh the token and close the purchase
	 * dialogs. Other codes show a no-result dialog for offers and the server's user_message for
	 * checkout or payment. A body without response_code shows nothing.
	 */
	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		setLoadingViewPostExecute();

		if(tag != null){
			tag.equals("payment_gateways");
		}
		
		try {
			int responseCode = response.getInt("response_code");
			if (responseCode == 401 || responseCode ==403) {
				requestRefreshToken();
				if (customDialogList != null) {
					customDialogList.dismiss();
				}
				
				if(paymentGatewayDialog !=null){
					paymentGatewayDialog.dismiss();
				}
			} else if(tag.equals("Retrieve offers")){
				showDialog(mActivity.getString(R.string.no_result), mActivity.getString(R.string.no_result));
			}else if(tag.equals("1")  || tag.equals("2")) {
				showDialog(mActivity.getString(R.string.information), response.getString("user_message"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		

	}
	
	@Override
	public void onPreExecutePayments() {
		mLoadingView.showViewWithParam(true, true);
	}

	/**
	 * Reads the product id, offer id and offer type from the first item of the first order line;
	 * if parsing fails, they stay 0. Offer type 4 counts as a buffet, which sets purchase type 2
	 * and skips the download. Other purchases start a download and show a toast. Ownership is then
	 * refreshed.
	 */
	@Override
	public void onPaymentSuccess(Object tag, JSONObject jsData) {
		setLoadingViewPostExecute();
		Logging.setLog(Logging.LOGTYPE.info, "payment success response", "payment response=" + jsData, null);
		int produtID = 0;
		int offer_id  = 0;
		int itemPurchaseType = 1;
		int offer_type_id = 0;
		
		JSONObject jsTemp = new JSONObject();

		boolean isBuffetPUrchase = false;
		
		try {

            produtID = jsData.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
            offer_id = jsData.getJSONArray("order_lines").getJSONObject(0).getInt("offer_id");
            offer_type_id = jsData.getJSONArray("order_lines").getJSONObject(0).getInt("offer_type_id");
			
			String payment_gateway_name = jsData.getString("payment_gateway_name");
            
            jsTemp.put("id", produtID);
            jsTemp.put("offer_id", offer_id);
            jsTemp.put("offer_type_id", offer_type_id);
            jsTemp.put("payment_gateway_name", payment_gateway_name);

            // The item id is added to the response because the download call receives this whole
            // object.
            jsData.put("id", produtID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
	   // offer type 4 is a buffet purchase
	   if (offer_type_id == 4){
           isBuffetPUrchase = true;
       }
       
       if(isBuffetPUrchase){
              itemPurchaseType = 2;
       }
		
		// The temporary purchase row lives only inside this method: it is inserted, read back for
		// the log, and deleted after the download has been started.
		PurchaseTemporaryModel.insertPurchaseTemporary(jsTemp);
        Log.i("","paymentCEKsukses EditionGrid: "+ jsTemp + " isBuffetPurchase:"+isBuffetPUrchase);					
		JSONObject jsPurchase = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
	    Logging.setLog(Logging.LOGTYPE.info, "", "paymentCEKsukses EditionGrid  LOG download  getPurchaseTemporary: "+ jsPurchase, null);					
	    
		if (!isBuffetPUrchase){
			AppDelegate application = ((AppDelegate)mActivity.getApplicationContext());
			application.downloadEdition(jsData, mActivity, null, offer_id, itemPurchaseType);
			
			try {
				Toast.makeText(mActivity.getApplicationContext(), String.format(mActivity.getApplicationContext().getString(R.string.downloading_magazine), 
						jsData.getJSONArray("order_lines").getJSONObject(0).getString("name")), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		PurchaseTemporaryModel.deletePurchaseTemporary(produtID);
	
		
		updateAdapterData(EditionGridView.class.getName() + " " +"onPaymentSuccess");
	}

	/**
	 * A failed payment only hides loaders and logs; no dialog is shown.
	 */
	@Override
	public void onPaymentFailed(Object tag, JSONObject jsData) {
		setLoadingViewPostExecute();
		Logging.setLog(Logging.LOGTYPE.info, "payment failed tag", tag.toString(), null);
		Logging.setLog(Logging.LOGTYPE.info, "payment failed response", "response=" + jsData, null);
	}
	
	/**
	 * Tells the listener, refreshes ownership for the new user, and asks cafe-partnership users
	 * for their email.
	 */
	@Override
	public void onSignInSuccess() {
		if (mListener != null) {
			mListener.onSignInFromEditionGridSuccess();
		}
		
		if(editionProductArrayList !=null){
			updateAdapterData("onSignInSuccess at" + EditionGridView.class.getName());
		}
		
		Auth auth = new Auth(getContext());
		if(auth.isCafePartnership() && auth.isCredentialValid()){
			ScoopPartnerShipManager scoopPartnerShipManager = new ScoopPartnerShipManager();
			ScoopPartnerShipManager.showInputEmailUserCafeDialog(getContext());	
		}
		
	}

	@Override
	public void onSignInFailed() {
		if (mListener != null) {
			mListener.onSignInFromEditionGridFailed();
		}
		
	}

	/**
	 * A grid refresh happens only when the host is StoreActivity.
	 */
	@Override
	public void onSignOutSuccess() {
		if (mActivity instanceof StoreActivity) {
			((StoreActivity) mActivity).refreshGridView();
		}		
	}

	@Override
	public void onSignOutFailed() {
		
	}
	
	/**
	 * Does nothing for a signed-out user. It runs both ownership overlays, each of which works on
	 * a copy of the list and swaps its contents when its request succeeds.
	 */
	public void updateAdapterData(String callFrom){
		if(editionProductArrayList != null && userAuth.isCredentialValid()){
			Log.i("","updateAdapterData callFrom: " + callFrom);
			updateStoreByUserOwnItems();				
			updateStoreByUserOwnBuffet();
		}
	}
	
	
	/**
	 * Static, so it uses the shared activity and auth. On success, the buffet manager updates a
	 * copy of the list; a null or empty result leaves the grid as it is. The full loader is shown
	 * while the request runs and hidden on both outcomes.
	 */
	private static void updateStoreByUserOwnBuffet(){
		BuffetManager buffetManager = new BuffetManager(mActivity);
		buffetManager.requestOwnedBuffet(Integer.valueOf(userAuth.getUserId()), userAuth.getAuthorization());
		buffetManager.setUserOwnedBuffetListener(new BuffetManager.UserOwnedBuffetListener() {	
			@Override
			public void onUserOwnedBuffetSuccess(Object tag, int responseCode, ArrayList<BuffetModel> arrBuffet) {
				Logging.setLog(Logging.LOGTYPE.info, "", "user_owned_buffet success updateItemAdapterData", null);
			
				if(editionProductArrayList != null){
					ArrayList<EditionProductModel> restulEditionList = new ArrayList<EditionProductModel>(editionProductArrayList);			
					restulEditionList = BuffetManager.processUpdateStoreByOwnedBuffetItem(restulEditionList,mActivity);
					
					if(restulEditionList!= null){
						if(!restulEditionList.isEmpty()){
							editionProductArrayList.clear();
							editionProductArrayList.addAll(restulEditionList);
							adapterStickyGridHeaders.notifyDataSetChanged();
						}
					}else {
						Logging.setLog(Logging.LOGTYPE.error, "", "onUserOwnedBuffetSuccess restulEditionList is null", null);
					}
				}
				
				if (mLoadingView != null){
					mLoadingView.showViewWithParam(false, false);
				}
			}

			@Override
			public void onUserOwnedBuffetFailed(Object tag, int responseCode, JSONObject response) {
				if (mLoadingView != null){
					mLoadingView.showViewWithParam(false, false);
				}
			}

			@Override
			public void PreExecute() {
				if (mLoadingView != null){
					mLoadingView.showViewWithParam(true, true);
				}
				
			}
		});   
	}
	
	
	//owned_items
	private static void updateStoreByUserOwnItems(){
		
		JSONArray arrayItemsIds =  new JSONArray();

		if(editionProductArrayList.isEmpty() || editionProductArrayList.get(0) == null){
			return;
		}
		
		for(int i = 0; i<editionProductArrayList.size();i++){
			Logging.setLog(Logging.LOGTYPE.info, "", "owned_items param detail item:"+ editionProductArrayList.get(i).getProductID(), null);
			int itemId = Integer.parseInt(editionProductArrayList.get(i).getProductID());
			arrayItemsIds.put(itemId);
		}
			
		OwnItemManager.requestUpdateStoreByUserOwnItems(userAuth,arrayItemsIds,limit, mActivity, new TaskConnection.TaskConnectionListener() {		
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
			
				if(editionProductArrayList != null){
					ArrayList<EditionProductModel> editionOwnItemLst = new ArrayList<EditionProductModel>(editionProductArrayList);		
					editionOwnItemLst =  OwnItemManager.processUpdateStoreByUserOwnItems(editionOwnItemLst,response);
					// The grid changes only when processing returns a non-empty list, so a failed
					// parse keeps the current items.
					if(editionOwnItemLst!= null && !editionOwnItemLst.isEmpty()){
						editionProductArrayList.clear();
						editionProductArrayList.addAll(editionOwnItemLst);
						adapterStickyGridHeaders.notifyDataSetChanged();
					}
				
				}
				
				if (mLoadingView != null){
					mLoadingView.showViewWithParam(false, false);
				}
				
				
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				Logging.setLog(Logging.LOGTYPE.info, "user_owned_items onTaskRequestFailed",	"user_owned_items=" + response.toString(), null);
				
				if (mLoadingView != null){
					mLoadingView.showViewWithParam(false, false);
				}
			}
			

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int responseCode) {
				Logging.setLog(Logging.LOGTYPE.info, "user_owned_items fail error code",
						"user_owned_items error code=" + responseCode, null);

				if (mLoadingView != null){
					mLoadingView.showViewWithParam(false, false);
				}
			}

			@Override
			public void onPreExecute() {
				if (mLoadingView != null){
					mLoadingView.showViewWithParam(true, true);
				}
			}
		});
	
	}

	/**
	 * Adapter changes must happen on the UI thread, so the refresh is posted to the activity; if
	 * posting fails, the error is logged.
	 */
	@Override
	public void viewReload() {
	    try {
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAdapterData("viewReload");
                }
            });
        } catch ( Exception ex ) {
            Logging.setLog(Logging.LOGTYPE.error, "", "edition gridview view reload.", ex);
        }
	}
	
	private void closePackageListView(){
			if (packageGridLoadingView != null) {
				packageGridLoadingView.showViewWithParam(false, true);
			}
	}
	
	private GlobalLoadingView packageLoadingView;
    private GlobalLoadingView packageGridLoadingView;


	/**
	 * Requests a new access token with the refresh_token grant, the numeric user id and the stored
	 * refresh token, sending an empty email. Success saves the token and reloads the store grid
	 * from page one. A rejected refresh clears all credentials, closes any open Facebook session
	 * and asks the user to sign in again.
	 */
	private void requestRefreshToken() {
		String email = "";
		Task task = new Task(getContext());
		task.setUrl(Global.AUTH_URL_CAS);
		task.setHeader("application/x-www-form-urlencoded");
		task.setNeedCacheControl(true);
		task.setRequest(userAuth.getRequestRefreshToken("refresh_token",
					email, Integer.parseInt(userAuth.getUserId()),
					userAuth.getRefreshToken()));
		task.setTaskListener(new Task.TaskListener() {


				@Override
				public void onRequestSuccess(Object tag, JSONObject response) {
					// On success the new token is saved and the store grid reloads from the
					// first page.
					userAuth.saveToken(response);
					offset = 0;
					isRequestLoadmore = false;
					loadData(EDITION_GRID_TYPE_STORE,"requestRefreshToken");
				}

				@Override
				public void onRequestFailed(Object tag, JSONObject response) {
					userAuth.clearAuthCredentialCache();
					userAuth.removeAllToken();
					
			        Session session = Session.getActiveSession();
			        if (session != null && !session.isClosed()) {
			        	Logging.setLog(Logging.LOGTYPE.info, "logout fb", "close and clear token", null);
			            session.closeAndClearTokenInformation();
			        }
			        
			        showDialog(getContext().getString(R.string.request_error_400_title), getContext().getString(R.string.you_have_to_signin_to_continue));
				}

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onKeyPairError() {
					
				}
				
				@Override
				public void onConnectionFailedWithErrorCode(Object tag,
						int responseCode) {
					showDialog(getContext().getString(R.string.request_error),
						Util.generateMessageFromHttpResponseCode(getContext(), responseCode));
				}
		});
	
		task.executeRequest();
	}

	// GOOGLE ANALYTICS
	public static synchronized Tracker getTracker(Global.TrackerName trackerId,HashMap<Global.TrackerName, Tracker>  mTrackers, Context ctx) {

		if(!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
			Tracker t = null;
			if(trackerId == Global.TrackerName.APP_TRACKER) {
				t = analytics.newTracker("UA-XXXXXXXX-X");
			} else if(trackerId == Global.TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.analytics); 
			} else {
				t = analytics.newTracker(R.xml.analytics);
			}
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	/**
	 * Combines campaign and source into one value, for example campaign "spring" and source "mail"
	 * give "spring - mail", and sends it with the magazine name under a fixed campaign label.
	 */
	public void googleAnalyticBuyButtonClick(Auth userAuth, String magazineName) {

		final String utm_source = userAuth.getUtmSourceFromUrlScheme();
		final String utm_campaign = userAuth.getUtmCampaignFromUrlScheme(); 

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("utm_campaign",  "Campaigns");
		parameter.put("utm_source", utm_campaign + " - "+utm_source);
		parameter.put("magazine_name", magazineName);

		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
		AppDelegate application = (AppDelegate) EditionGridViewStore.mActivity.getApplication();
		Tracker t = application.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
		GAnalyticsUtil.logEventWithGANew(getContext(), "utm_campaign", parameter, t);
	}

	/**
	 * Logs a product selection with a fixed location label stored under the edition_id key.
	 */
	public void googleAnalyticItemSelected(String edition_name){
		String edition_id = "Homepage > Product Image";
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("edition_id", edition_id);
		parameter.put("edition_name",edition_name);
		
		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
		Tracker t =getTracker(Global.TrackerName.APP_TRACKER, mTrackers, getContext());
		GAnalyticsUtil.logEventWithGANew(mActivity, "Product Selection", parameter, t);
	}

	public void setEditionGridViewListener(EditionGridViewListener listener) {
		mListener = listener;
	}
	
	/**
	 * Orders offers by descending type id, for example type 4 before type 1.
	 */
	class CategoryCompare implements  Comparator<DisplayOfferModel>{
		@Override
		public int compare(DisplayOfferModel o1,DisplayOfferModel o2) {

			return o1.getOfferTypeId() > o2.getOfferTypeId() ? -1 : 1 ;		
		}
	}
	
	public enum EditionState {PRICE_STATE, FREE_STATE, DOWNLOADING_STATE, LOCK_STATE, FINISH_STATE,PAUSE_STATE};
	
	/**
	 * Receives the sign-in results forwarded from onSignInSuccess and onSignInFailed.
	 */
	public interface EditionGridViewListener {
		public void onSignInFromEditionGridSuccess();
		public void onSignInFromEditionGridFailed();
	}
	
	/**
	 * Loads the next page once the visible items reach past two thirds of the total. For example,
	 * with 24 items, first visible 10 and 7 visible, 17 is greater than 16, so a load starts.
	 * There is no paging before the first page has arrived, for also-viewed grids, or on the store
	 * phone layout.
	 */
	public class ScroolLoadMoreManager implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (offset !=  0 && !isRequestLoadmore && (firstVisibleItem + visibleItemCount > totalItemCount / 1.5) &&
					mEditionGridType != EDITION_GRID_TYPE_ALSO_VIEWED && !isStorePhone) {
			    // The flag is set before the version check, so at most one scroll-triggered
			    // request runs until a page arrives.
			    isRequestLoadmore = true;
		        if(ClientVersionManager.getAllowedRequest(mActivity.getApplicationContext()) || !Global.FEATURE_CLIENT_VERSION_CHECK) {
	                requestDataFromService("OnScrollListener");
		        }
		    }
		}

	}
}
