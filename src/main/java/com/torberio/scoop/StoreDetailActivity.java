/*
 * Shows the detail page of one store item and runs its purchase flow. The item id comes from
 * intent extras or from a deep-link URI. loadEditionDetail fetches the item and
 * onTaskRequestSuccess routes every response by its tag string. The "Store Detail" response fills
 * mEditionDetail, releaseDate and the static storeDetailModel. After that the detail view is
 * shown, refreshed with ownership data for signed-in users, and the recommendation or back-issue
 * grid is reloaded. A buy click goes through a sign-in check, then offers (onShowOfferPrice), a
 * payment gateway dialog (onPaymentAdapterClick), checkout and payment responses, and ends in
 * onPaymentSuccess, which downloads the item and refreshes the views. Facebook session changes
 * arrive in call() and are exchanged for app credentials by requestForAuth.
 */
package com.torberio.scoop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.scoop.adapter.OfferAdapter.OfferListener;
import com.torberio.scoop.adapter.PaymentGatewaysAdapter;
import com.torberio.scoop.adapter.PaymentGatewaysAdapter.PaymentGatewayListener;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.application.AppDelegate.ViewUpdate;
import com.torberio.scoop.component.FlurryUtil;
import com.torberio.scoop.component.GAnalyticsUtil;
import com.torberio.scoop.component.ShareHelper;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Global.TrackerName;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.config.Logging.LOGTYPE;
import com.torberio.scoop.cor.Offers;
import com.torberio.scoop.cor.PaymentGateways;
import com.torberio.scoop.cor.Payments;
import com.torberio.scoop.cor.Payments.PaymentsListener;
import com.torberio.scoop.dialog.BannerStoreBuffetDialog;
import com.torberio.scoop.dialog.OfferDialog;
import com.torberio.scoop.dialog.ScoopPointDialog;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.element.PurchaseActivity;
import com.torberio.scoop.element.PurchaseActivity.PurchaseActivityListener;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.manager.BuffetManager.UserOwnedBuffetListener;
import com.torberio.scoop.manager.OpenMagazineManager;
import com.torberio.scoop.manager.OwnItemManager;
import com.torberio.scoop.manager.ScoopPartnerShipManager;
import com.torberio.scoop.manager.ScoopPointManager;
import com.torberio.scoop.manager.ScoopPurchaseManager;
import com.torberio.scoop.manager.ScoopPurchaseManager.ShowOfferPriceListener;
import com.torberio.scoop.manager.UserLocationManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.BuffetModel;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.OpenMagazineModel;
import com.torberio.scoop.model.PurchaseTemporaryModel;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.model.StoreDetailModel;
import com.torberio.scoop.parser.StoreDetailParserResponse;
import com.torberio.scoop.store.element.EditionGridView;
import com.torberio.scoop.store.element.EditionGridView.EditionGridViewListener;
import com.torberio.scoop.store.element.StoreDetailDescriptionView;
import com.torberio.scoop.store.element.StoreDetailDescriptionView.BuyButtonDetailListener;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.task.TaskConnection.TaskConnectionListener;
import com.torberio.scoop.user.element.UserAuthView;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomDialogList;
import com.torberio.scoop.view.CustomDialogPaymentGatewaysList;
import com.torberio.scoop.view.CustomScrollView;
import com.torberio.scoop.view.CustomScrollView.CustomScrollViewListener;
import com.torberio.scoop.view.CustomTextView;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class StoreDetailActivity.
 */
public class StoreDetailActivity extends PurchaseActivity 
								 implements UserAuthView.UserAuthViewListener,
								 			OnClickListener,			
								 			PurchaseActivityListener,
								 			EditionGridViewListener,
								 			ViewUpdate,									 			
								 			CustomScrollViewListener,
								 			StatusCallback,
								 			TaskConnectionListener,
								 			PaymentGatewayListener,
								 			PaymentsListener,
								 			BuyButtonDetailListener,
								 			OfferListener,
								 			ShowOfferPriceListener {

	/** The m auth view. */
	private UserAuthView mAuthView;
	
	/** The m detail view. */
	private StoreDetailDescriptionView mStoreDetailView;
	
	/** The m loading view. */
	private GlobalLoadingView mLoadingView;
			
	/** The m title. */
	private CustomTextView mTitle;
	/**
	 * Phone title view; the tablet branch binds mTitle to the same R.id.title, and setTitle picks
	 * one of the two by mIsPhone.
	 */
	private CustomTextView titleTextView;
	private CustomScrollView scrollView;
	private CustomScrollViewListener scrollListener;
	private Button btnScrollMore;
	private RelativeLayout mBackToStoreLayout;
	private ImageButton shareButton;
	private ImageButton btnBack;
	private CustomButton btnRecommendation;
	
	/**
	 * Grid under the description. loadDetailGrid fills it with recommendations or earlier issues,
	 * depending on the tag it is given.
	 */
	private EditionGridView mEditionGridView;

	/** The m back to store button. */
	private ImageButton mBackToStoreButton;
	
	/** The m frame. */
	private FrameLayout mFrame;
	 
	/** The url data. */
	private Uri urlData;
	
	/**
	 * Item id from the "id" extra or the "id" query parameter. It is used for the detail request
	 * and the grid requests, and it is matched against edition_id in onDownloadPermissionSuccess.
	 */
	private int mEditionId;

	/**
	 * Raw JSON of the item. It is set first from the "edition_detail" extra and replaced by the
	 * "Store Detail" response. The title, the brand id for back issues, the vendor for publisher
	 * search and the share text are all read from it.
	 */
	private JSONObject mEditionDetail;
		
	/** The Constant PUBLISHER_TAG. */
	private static final Integer PUBLISHER_TAG = 1;
	
	/** The Constant BACK_ISSUE_TAG. */
	private static final Integer BACK_ISSUE_TAG = 2;
	
	/** The Constant BACK_TO_STORE_BUTTON_TAG. */
	private static final Integer BACK_TO_STORE_BUTTON_TAG = 3;	
	
	/** The Constant RECOMMENDATION_TAG. */
	private static final Integer RECOMMENDATION_TAG = 4;
	
	/** The Constant SHARE_BUTTON_TAG. */
	private static final Integer SHARE_BUTTON_TAG = 5;
	
	/** The Constant BACK_TAG. */
	private static final Integer BACK_TAG = 6;
	
	/** The Constant ALSO_VIEWED_SEE_MORE_TAG. */
	private static final Integer ALSO_VIEWED_SEE_MORE_TAG = 7;
	 
	private final String ANALYTIC_RECOMMENDATION_TYPE = "Recommendation";
	
	private final String ANALYTIC_BACK_ISSUE_TYPE = "Back Issue";
	
	private final String ANALYTIC_SEE_MORE = "See More Recommendation";
	
	/** The m auth. */
	private static Auth userAuth;
	
	/** The gateways. */
	private PaymentGateways gateways;
		
	/** The custom dialog list. */
	private CustomDialogList customDialogList;
	
	/** The js arr gateways. */
	private JSONArray jsArrGateways = null; 
	
	/** The js feature. */
	private JSONObject jsFeature;
	
	/** The offers. */
	private Offers offers;
	
	/** The purchase manager. */
	private ScoopPurchaseManager purchaseManager;
	
	/** The jsSingle edition. */
	private JSONObject jsSingleEdition = new JSONObject();
	
	/** The jsSubscription promo. */
	private JSONObject jsSubscriptionPromo = new JSONObject();
	
	/** The js array subscription. */
	private ArrayList<JSONObject> jsArraySubscription = new ArrayList<JSONObject>();
	
	/** The js array bundling. */
	private ArrayList<JSONObject> jsArrayBundling = new ArrayList<JSONObject>();
	
	/** The is banner_default_value. */
	private boolean isBanner_default_value = false;
	
	/** Whether the last click started the share flow. */
	private boolean isShareIntent = false;
	
	/** The txt publisher link. */
	private CustomTextView txtPublisherLink;
	
	/** The publisher text view. */
	private TextView publisherTextView;
	
	/** The published date. */
	private TextView publishedDate;
	
	/** The paymentgateway dialog. */
	private CustomDialogPaymentGatewaysList paymentgatewayDialog;
	
	/** The gridview_loading. */
	private GlobalLoadingView packageGridLoadingView;
	 
	/** The txt recommendation. */
	private CustomTextView txtRecommendation;
	
	/** The v line. */
	private View vLine;
	
	/** The txt previous issue. */
	private CustomTextView txtPreviousIssue;
	
	/** The txt more recommendation. */
	private CustomTextView txtMoreRecommendation;
	 
	/** The status request scoop point. */
	private boolean isRequestScoopPoint;
		
	/**
	 * Passed to the detail view on every processDetail call; the owned-buffet requests build their
	 * own BuffetManager instances instead.
	 */
	private BuffetManager buffetManager;
	
	private BannerStoreBuffetDialog bannerStoreBuffetDialog;

	/**
	 * Facebook lifecycle helper built with this activity as StatusCallback, so session state
	 * changes are delivered to call(); onCreate and onActivityResult are forwarded to it.
	 */
	private UiLifecycleHelper uiHelper;	
	/**
	 * Facebook access token captured in call() when a session opens, then sent as fb_access_token
	 * by loginWithFacebook.
	 */
	private String token;
	/**
	 * Set when the Facebook login response carries response_code 201; the success handler then
	 * shows the update-profile view instead of calling onSignInSuccess, and clears the flag.
	 */
	private boolean openUpdateProfileView;
	/**
	 * Ordered list of screen labels for purchase attribution. It may start with labels from the
	 * caller's extra or with "QR" for a deep link, always ends with "SD" after onCreate, and is
	 * passed to the grid and to SearchActivity.
	 */
	private JSONArray mPurchaseTracker;
	private String mPurchaseTrackerName = "SD";
	/**
	 * Tab the grid currently shows. loadDetailGrid overwrites it, so the reloads after sign-in,
	 * after the detail response and after a login result keep the tab the user picked.
	 */
	private Integer detailGridTag = RECOMMENDATION_TAG;
	/**
	 * Static, so it is shared by every instance of this activity. It is set by the "Store Detail"
	 * response and by BuyButtonClickOnDetail, and read by the offer and payment callbacks;
	 * updateStoreDetail does nothing while it is null.
	 */
	static private StoreDetailModel storeDetailModel;
	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Clears the model left by an earlier detail page, so updateStoreDetail and the offer
		// dialog cannot use another item's data before this item's response arrives.
		storeDetailModel = null;
        userAuth = new Auth(this);  
		// The helper needs this onCreate call before the Facebook session can report state changes
		// to call().
		uiHelper = new UiLifecycleHelper(this, this);
		buffetManager = new BuffetManager(getApplicationContext());
		uiHelper.onCreate(savedInstanceState); 
		AppDelegate application = (AppDelegate) StoreDetailActivity.this.getApplicationContext();
		// Registers this instance with the application object, so code outside this class can
		// reach the open detail page.
		application.setStoreDetailActivity(this);
		
		openUpdateProfileView = false;

        // set boolean for layout tablet checking
		int screenSize = getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Normal and small screen layouts count as phones; large and xlarge fall through to the
		// tablet branch of initView and setTitle. For example, a tablet reporting
		// SCREENLAYOUT_SIZE_LARGE gives mIsPhone false.
		mIsPhone = (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
		
		// Non-null data means the page was opened from a URI, and the id and campaign values are
		// read from its query; otherwise everything comes from the extras bundle.
		urlData = getIntent().getData();
		Bundle bundle = getIntent().getExtras();
        
		UserLocationManager.setLocationUser (getApplicationContext());
		if(urlData == null) {		
			
			// Facebook launches carry only the id, with no cached detail, so the title stays empty
			// until the network response arrives.
			if(getIntent().hasExtra("open_from_facebook")) {				
				if (Global.DEBUG_MODE) {
					Log.v("", "open from facebook");
				}
				// Bundle.getInt returns 0 when "id" is absent, and that 0 is then requested as the
				// item id.
				mEditionId = bundle.getInt("id");
				mPurchaseTracker = new JSONArray();
			} else {
				// Without extras there is no id to load, so the method returns before initView. No
				// views are bound and no request is sent; only the error dialog shows.
				if (bundle == null) {
					mPurchaseTracker = new JSONArray();
					// the app will crash if we continue for invalid edition data
					showDialog(getString(R.string.invalid_edition), this.getString(R.string.cannot_load_edition_detail));
					return;
				} else {
					mEditionId = bundle.getInt("id");			
					mPurchaseTracker = new JSONArray();
					try {
						// Cached detail lets the title show before the network detail arrives. A
						// missing or bad edition_detail leaves mEditionDetail null. A missing
						// purchase_tracker leaves mPurchaseTracker empty.
						mEditionDetail = new JSONObject(bundle.getString("edition_detail"));
						Log.i("", "mEditionDetail_1:"+mEditionDetail);
						mPurchaseTracker = new JSONArray(bundle.getString("purchase_tracker"));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						// purchase_tracker is empty
						e.printStackTrace();
					}
					
					// Push notification payloads can carry a title and message; if either one is
					// present it is shown in a dialog over the detail page.
					String titlePush = bundle.getString("titlePush");
					String alertMessagePush = bundle.getString("alertMessagePush");
					if(titlePush != null || alertMessagePush != null){
						showDialog(titlePush, alertMessagePush);					
					}
				}
			}
		} else {
			try {
				mPurchaseTracker = new JSONArray();
				// "QR" marks a deep-link launch; "SD" is appended after it further down, giving
				// ["QR","SD"].
				mPurchaseTracker.put("QR");
				
				// A missing or non-numeric id, e.g. "?id=abc", throws here. The catch below shows
				// the invalid-edition dialog and returns before any view is built.
				mEditionId = Integer.parseInt(urlData.getQueryParameter("id"));
				String utmSource = urlData.getQueryParameter("utm_source");
				String utmCampaign = urlData.getQueryParameter("utm_campaign");
				
				String title = urlData.getQueryParameter("utm_content");
			    // This flag makes the back button and onBackPressed open StoreActivity with
			    // CLEAR_TOP instead of just finishing, because a deep link may have no store
			    // screen beneath it.
			    userAuth.setDetailPageFromUrlScheme(true);
				
				if (title != null) {
					// The one-argument URLDecoder.decode turns the encoded utm_content into the
					// readable magazine name used in the analytics event.
					title = URLDecoder.decode(title);
				}
			    HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("utm_campaign", "Campaigns");
				// The campaign and source are joined into one value, e.g. utm_campaign=spring and
				// utm_source=mail give "spring - mail"; a missing parameter appears as "null".
				parameter.put("utm_source", utmCampaign + " - " + utmSource);
				parameter.put("magazine_name", title);
				
				HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>(); 
				AppDelegate application2 = (AppDelegate) getApplication();
				Tracker t = AppDelegate.getTracker(TrackerName.APP_TRACKER,mTrackers);
				GAnalyticsUtil.logEventWithGANew(this, "utm_campaign", parameter, t);
				
				// Sends a screen view that carries the campaign parameters parsed from the full
				// deep-link URI.
				t.send(new HitBuilders.ScreenViewBuilder()
		        .setCampaignParamsFromUrl(urlData.toString())
		        .build());
			} catch (Exception e) {
				// apps will crash if not catch wrong edition id. when loading data
				// notify user and close current page
				showDialog(getString(R.string.invalid_edition), this.getString(R.string.cannot_load_edition_detail));
				return;
			}
		}
		
		// Every path that reaches this line ends the tracker with this page's label "SD".
		mPurchaseTracker.put(mPurchaseTrackerName);
		
		// initView binds the views that setTitle, loadEditionDetail callbacks and loadDetailGrid
		// use, so it has to run before them.
		initView();
		
		// Shows the cached title at once; the "Store Detail" response sets it again from fresh
		// data.
		if(mEditionDetail != null)
			setTitle(mEditionDetail);
		// only previous issues enabled, default detailGridTag = back issues
		if(Global.FEATURE_ENABLE_PREVIOUS_ISSUE && !Global.FEATURE_ENABLE_RECOMMENDATION)
			detailGridTag = BACK_ISSUE_TAG;
		// The detail response reloads the grid a second time, after mEditionDetail and releaseDate
		// hold the fetched values.
		loadEditionDetail(mEditionId);
		if(Global.FEATURE_ENABLE_PREVIOUS_ISSUE)
			loadDetailGrid(mEditionId, detailGridTag);
		
		// The description view sends buy and open clicks back through BuyButtonDetailListener;
		// registering in the superclass routes purchase results to this activity.
		mStoreDetailView.setBuyButtonListener(this);
		setPurchaseActivityListener(this);
	}
	
	private void initView() {
		setContentView(R.layout.store_detail_activity_main);
		
		titleTextView = (CustomTextView) findViewById(R.id.title);
		
		AppDelegate application = (AppDelegate) getApplicationContext();
		// Makes this activity the application's ViewUpdate target, so viewReload calls from
		// elsewhere reach it.
		application.viewUpdate = this;
				
		mFrame = (FrameLayout) findViewById(R.id.frame);
				
		// View
		mStoreDetailView = (StoreDetailDescriptionView) findViewById(R.id.store_detail_view);
		mStoreDetailView.setActivity(this);
		
		// auth View
		mAuthView = (UserAuthView) findViewById(R.id.user_auth_view);
		mAuthView.setUserAuthViewListener(this);				
		
		mLoadingView = (GlobalLoadingView) findViewById(R.id.loading_detail);	
				
		mEditionGridView = (EditionGridView) findViewById(R.id.edition_grid_view);		
		
		// make sure we clear all of content if this is not first time we come here
		mEditionGridView.clearData();
		mEditionGridView.changeStoreHeaderAdapterType(1);
		mEditionGridView.setIsPhone(mIsPhone); 
		mEditionGridView.setUserAuthView(mAuthView);
		mEditionGridView.setEditionGridViewListener(this);
		
		publisherTextView=(TextView)findViewById(R.id.txtPublisher_link);
		publisherTextView.setOnClickListener(this);
		// onClick dispatches on these tags with ==. That works because each view stores the very
		// Integer constant it is later compared with.
		publisherTextView.setTag(PUBLISHER_TAG);
		publishedDate=(TextView)findViewById(R.id.txtPublished_date_content);
		
		txtPreviousIssue = (CustomTextView) findViewById(R.id.txt_previous_issue);
		txtPreviousIssue.setOnClickListener(this);
		txtPreviousIssue.setTag(BACK_ISSUE_TAG);
		
		txtRecommendation = (CustomTextView) findViewById(R.id.txt_recommendation);		
		txtRecommendation.setOnClickListener(this);		
		txtRecommendation.setTag(RECOMMENDATION_TAG);
		// The recommendation tab starts selected, matching the default detailGridTag.
		txtRecommendation.setSelected(true);
		
		mBackToStoreLayout=(RelativeLayout)findViewById(R.id.back_to_store_layout);
		mBackToStoreLayout.setOnClickListener(this);
		// The layout and the phone back button share BACK_TO_STORE_BUTTON_TAG, so both leave
		// through the same branch in onClick.
		mBackToStoreLayout.setTag(BACK_TO_STORE_BUTTON_TAG);
				
		// Phones get the see-more link, a scroll view with a scroll-more button and the share
		// button from the phone layout. Tablets get a left-aligned title and a different share
		// button id.
		if(mIsPhone) {			
			// see more
			txtMoreRecommendation = (CustomTextView) findViewById(R.id.txt_recommendation_more);
			txtMoreRecommendation.setOnClickListener(this);		
			txtMoreRecommendation.setTag(ALSO_VIEWED_SEE_MORE_TAG);
			
			btnBack = (ImageButton) findViewById(R.id.back_to_store);				
			btnBack.setOnClickListener(this);
			btnBack.setTag(BACK_TO_STORE_BUTTON_TAG);						
			
			// RL
			mEditionGridView.setPurchaseTracker(mPurchaseTracker);
			mEditionGridView.setPurchaseTrackerName("RL");			
			mEditionGridView.clearFocus();
			
			int devHeight; 
			Display display = getWindowManager().getDefaultDisplay(); 
			
			devHeight = display.getHeight();
			// The scroll-more button jumps down half the display height, e.g. 1920 px tall gives a
			// scroll to y = 960.
			final int height = devHeight / 2;
				
			scrollView = (CustomScrollView) findViewById(R.id.scroll_view);			
			scrollView.setCustomScrollListener(this); 
			scrollView.scrollTo(0, 0);
			
			btnScrollMore = (Button) findViewById(R.id.btn_scroll_more);
			btnScrollMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollView.smoothScrollTo(0, height);
					// The button hides after scrolling; onCustomScrollChanged shows it again only
					// when the view is back at the top.
					btnScrollMore.setVisibility(Button.INVISIBLE);
				}
			});
			
			shareButton = (ImageButton)findViewById(R.id.btn_share_fb);
			shareButton.setTag(SHARE_BUTTON_TAG);
			shareButton.setOnClickListener(this);
			
			// The share button is shown only when the buffet purchase feature flag is on.
			if(!Global.FEATURE_ENABLE_PURCHASE_BUFFET) shareButton.setVisibility(View.GONE);
			
			// With neither list enabled there is nothing to see more of, so the link is hidden.
			if(!Global.FEATURE_ENABLE_PREVIOUS_ISSUE && !Global.FEATURE_ENABLE_RECOMMENDATION) 
				txtMoreRecommendation.setVisibility(View.GONE);

		} else {			
			// detail product title
			mTitle = (CustomTextView) findViewById(R.id.title);			
			mTitle.setGravity(Gravity.LEFT);
			mTitle.setPadding(20, 0, 0, 0);			
			
			// RL
			mEditionGridView.setPurchaseTracker(mPurchaseTracker);
			mEditionGridView.setPurchaseTrackerName("RL");
				
			mBackToStoreButton = (ImageButton) findViewById(R.id.back_to_store);
			
			mBackToStoreButton.setOnClickListener(this);
			mBackToStoreButton.setTag(BACK_TO_STORE_BUTTON_TAG);
			
			shareButton = (ImageButton) findViewById(R.id.share_button);
			shareButton.setTag(SHARE_BUTTON_TAG);
			shareButton.setOnClickListener(this);
			
			if(!Global.FEATURE_ENABLE_PURCHASE_BUFFET) shareButton.setVisibility(View.GONE);
		}		

		// Dialogs and purchase helpers are built once per initView and reused for every purchase
		// attempt on this page. PaymentGateways gets this activity as both context and listener.
		paymentgatewayDialog = new CustomDialogPaymentGatewaysList(this);
		customDialogList = new CustomDialogList(this);
		gateways = new PaymentGateways(this, this);
		offers = new Offers(this);
		purchaseManager = new ScoopPurchaseManager();
				
		// Each disabled feature hides its tab together with the divider beside it.
		if(!Global.FEATURE_ENABLE_RECOMMENDATION) {
			View vLine2 = findViewById(R.id.vertical_devider_recommendation);
			txtRecommendation.setVisibility(View.GONE);
			vLine2.setVisibility(View.GONE);
		}
		
		if(!Global.FEATURE_ENABLE_PREVIOUS_ISSUE) {
			vLine = findViewById(R.id.vertical_line_previous_issues);
			txtPreviousIssue.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
		}
		
		Log.i("", "detail_wl:"+Global.FEATURE_ENABLE_PREVIOUS_ISSUE+"--"+Global.FEATURE_ENABLE_RECOMMENDATION);
		// With both tabs hidden, the dividers around the tab row are hidden too.
		if(!Global.FEATURE_ENABLE_PREVIOUS_ISSUE && !Global.FEATURE_ENABLE_RECOMMENDATION) {
			View horizontal_line = findViewById(R.id.divider_description);
			View recom_back_issue_separator = findViewById(R.id.divider_recommendation);
			recom_back_issue_separator.setVisibility(View.GONE);
			horizontal_line.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the status request scoop point.
	 *
	 * @param isRequest the new status request scoop point
	 */
	public void setStatusRequestScoopPoint(boolean isRequest) {
		// Guard for the scoop point request: onPreRequest sets it and onUpdateUserPointFinish
		// clears it, so repeated taps on that gateway are ignored while a request runs.
		this.isRequestScoopPoint = isRequest;
	}
	
	/**
	 * Gets the status request scoop point.
	 *
	 * @return the status request scoop point
	 */
	public boolean getStatusRequestScoopPoint() {
		return this.isRequestScoopPoint;
	}
		
	/**
	 * On start.
	 */
	@Override	
	public void onStart() {
		super.onStart();
		// onStop detaches the description view, so it is attached again each time the page becomes
		// visible.
		if(mStoreDetailView != null)
			mStoreDetailView.setActivity(StoreDetailActivity.this);
		FlurryUtil.startSessionWithFlurry(this, "StoreDetail");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//log fb
		AppEventsLogger.deactivateApp(this, getString(R.string.SCOOP_FEATURE_FB_APPLICATION_ID));
	}
	
	@Override	
	protected void onResume() {
		super.onResume();
		if(storeDetailModel != null)
			Log.i("", "detail_resume : "+storeDetailModel.getProductID()+" mEditionId "+mEditionId);
	}
	
	/**
	 * On stop.
	 */
	@Override	
	protected void onStop() {
		super.onStop();
		// After a URL-scheme launch, the clear flag is set only when the activity recorded for
		// clearing is this instance, matched by its toString.
		boolean isUrlScheme = userAuth.isGAFromUrlScheme();
		String currentActivity = userAuth.getActivityIdForClearGAnalytic();
		
		if(isUrlScheme && currentActivity.equalsIgnoreCase(this.toString()))
			userAuth.setClearGAUrlScheme(true);
						
		FlurryUtil.endSessionWithFlurry(this, "StoreDetail");
		
		// Detaches the activity from the description view while the page is not visible.
		if(mStoreDetailView != null)
			mStoreDetailView.removeActivity();		
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		Util.log("iab - detail onActivityResult("+requestCode+","+resultCode+","+data);
 		// Result code 1 bypasses the superclass handling; every other code goes to
 		// PurchaseActivity first.
 		if(resultCode != 1) {
 			super.onActivityResult(requestCode, resultCode, data);
 		}
        // The Facebook session and lifecycle helper receive every result. Any exception from these
        // two calls is swallowed, so the result handling still finishes.
        try {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			uiHelper.onActivityResult(requestCode, resultCode, data);
		} catch (Exception ex) {}	
	}
	
	private int getTextInActiveColor() {
		return getResources().getColor(R.color.global_color_theme);
	}
	
	private int getTextActiveColor() {
		return getResources().getColor(R.color.text_recommendation_backissues_inactive);
	}
	
	private int getDividerBackgroundActiveColor() {
		return getResources().getColor(R.color.global_color_theme);
	}
	
	private int getDividerBackgroundInActiveColor() {
		return getResources().getColor(R.color.global_color_theme);
	}
	/**
	 * Sets the background text color.
	 *
	 * @param tag the new background text color
	 */
	private void setBackgroundTextColor(Object tag) {
		// The chosen tab gets getTextInActiveColor, the theme color, and the other tab gets
		// getTextActiveColor; any other tag leaves both colors unchanged.
		if(tag.equals(BACK_ISSUE_TAG)) {
			txtRecommendation.setTextColor(getTextActiveColor());
			txtPreviousIssue.setTextColor(getTextInActiveColor());		 			
		}
		else if(tag.equals(RECOMMENDATION_TAG)) {
			txtRecommendation.setTextColor(getTextInActiveColor());
			txtPreviousIssue.setTextColor(getTextActiveColor());
		}
	}

	@Override
	public void PurchaseOnResponse(int responseCode, JSONObject jsData) {
		// Hides the page loading view before the superclass handles the purchase response.
		mLoadingView.showViewWithParam(false, true);
		super.PurchaseOnResponse(responseCode, jsData);
	}
	
	
	@Override
	public void onPreRequestDownloadPermission() {
	}
	
	@Override
	public void onSignInFromEditionGridSuccess() {
		// Sign-in started from the grid's auth view is handled the same as sign-in from this page.
		onSignInSuccess();
	}
	
	@Override
	public void onSignInFromEditionGridFailed() {	
		
	}
	
	public void shareEmail(String desc, String descForTwitter, String magazineName, String cover, String urlImage) {
		// Builds a ShareHelper from the given texts and images and starts sharing at once.
		ShareHelper shareHelper =new ShareHelper(StoreDetailActivity.this, magazineName, desc, descForTwitter, cover, urlImage);
    	shareHelper.share();		
	}
		
	// for VIEW UPDATE
	/**
	 * View reload.
	 */
	@Override	
	public void viewReload() {		
		try{
			// The caller may not be on the UI thread, so the update is posted to it; an exception
			// while posting is only logged.
			runOnUiThread(new Runnable() {
				public void run() {
					setBuyButtonToBought();
				}
			});
		} catch (Exception e) {
			Logging.setLog(LOGTYPE.error, "", "scoop view reload.", e);
		}
	}
	
	private void setBuyButtonToBought () {
	}
			
	private void closePackageListView() {
		if(packageGridLoadingView != null)
			packageGridLoadingView.showViewWithParam(false, true);
	}

	@Override
	public void onCustomScrollChanged(int l, int t, int oldl, int oldt) {	
		// t is the new vertical offset. The scroll-more button is visible only at the very top;
		// only the phone layout registers this listener.
		if(t==0)
			btnScrollMore.setVisibility(Button.VISIBLE);
		else
			btnScrollMore.setVisibility(Button.INVISIBLE);
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
        // Facebook session callback. It returns at once when app credentials are already valid. An
        // opened session has its token exchanged through loginWithFacebook. Any other state except
        // OPENING clears the saved connect flag and closes the session.
        Logging.setLog(LOGTYPE.debug, "state fb store", "state="+state.toString(), null);
		SharedPreferences pref = getSharedPreferences("com.torberio.scoop", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		Auth auth = new Auth(StoreDetailActivity.this);
		if (auth.isCredentialValid()) {
			// already signed in, nothing to do
			return;
		}

		final Session currentSession;		

		// The session's access token is stored before loginWithFacebook, which reads it from the
		// field.
		if(session.isOpened() && !auth.isCredentialValid()) {
			currentSession = session;				
			if (currentSession != null && currentSession.getState().isOpened()) {
				token = currentSession.getAccessToken();
			}
			loginWithFacebook();
		} else {
			// OPENING is a transient state, so the session is left alone until it opens or fails.
			if(!state.equals(SessionState.OPENING)) {				
				editor.putBoolean("pref.fbconnect", false);
				editor.commit();
				if (session != null && !session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
			}
		}
	}
	
	/**
	 * Load edition detail.
	 *
	 * @param item_id the item_id
	 */
	private void loadEditionDetail (int item_id) {
		// Sends an authorized GET for this item. The URL is built by substituting {item_id} and
		// appending the expand parameters, e.g. id 123 gives the template with 123 followed by
		// "expand=display_offers,ext&display_offer_plid=2". The reply comes back to
		// onTaskRequestSuccess with tag "Store Detail".
		Logging.setLog(LOGTYPE.info, "", "loadEditionDetail:"+item_id, null);
		 // start the TaskConnection
		TaskConnection taskConnection = new TaskConnection(this);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(userAuth.getAuthorization());
		taskConnection.setTaskConnectionListener(this);
		taskConnection.setUrl(Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}", String.valueOf(item_id))+"expand=display_offers,ext&display_offer_plid=2");
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		taskConnection.setTag("Store Detail");
		taskConnection.executeRequest();
	}	
	
	/**
	 * Shows the detail of the loaded item.
	 *
	 * @param storeDetailModel the item detail
	 * @param callfrom the caller name
	 */
	private void processDetail(StoreDetailModel storeDetailModel, String callfrom) {
		// Displays the model in the description view. callfrom only names the caller and is passed
		// on as is; the country code lookup's return value is not used here.
		DeviceInfo.getCountryCode(this);
		mStoreDetailView.setDetail(true, storeDetailModel, buffetManager, callfrom);
	}
	
	private void loadDetailGrid (int id, Integer tag) {		
		// Running grid tasks are cancelled so a slow earlier response cannot fill the grid after
		// it is cleared. Any exception, such as no store task yet, is only logged.
		mEditionGridView.clearData();
		try { 
	        if(mEditionGridView.getTaskStore().getStatus().equals(AsyncTask.Status.RUNNING)) { 
	        	mEditionGridView.getTaskStore().cancel(true); 
	        }
	        if(mEditionGridView.getTaskUserItems() != null && mEditionGridView.getTaskUserItems().getStatus().equals(AsyncTask.Status.RUNNING))
        		mEditionGridView.getTaskUserItems().cancel(true);	        
	     } catch (Exception e) {
	    	 Logging.setLog(LOGTYPE.error, "error async task", "task store = null", null);
	     }

		String url = "";
		
		if(mIsPhone) {
			mEditionGridView.setStorePhone(true);
			mEditionGridView.setRecomendation_phone(0);
		}
		
		// The recommendation tab uses the item recommendations endpoint with request type 2 and no
		// extra parameters.
		if(tag.equals(RECOMMENDATION_TAG)) {
			url = Global.COR_RETRIEVE_ITEM_RECOMMENDATIONS_URL.replace("{item_id}", String.valueOf(id));
			mEditionGridView.setAdditionalParams("");
			mEditionGridView.setTypeRequestItem(2);
		} else if(tag.equals(BACK_ISSUE_TAG)) {
			// Back issues query same-brand items released before this one, newest first. For
			// example, brand 12 and releaseDate R give
			// brand_id=12&release_date__lt=R&order=-release_date. A missing brand leaves
			// brand_id=0.
			setBackgroundTextColor(BACK_ISSUE_TAG);
			int brand_id = 0;
			try {
				brand_id= mEditionDetail.getJSONObject("brand").getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("", "mEditionDetail_brandId:"+mEditionDetail);
			
			url = Global.COR_RETRIEVE_ITEM_URL + "?";
			mEditionGridView.setAdditionalParams("brand_id="+brand_id+"&release_date__lt="+releaseDate+"&order=-release_date");
			mEditionGridView.setTypeRequestItem(3);
		}
		
		// Remembers the tab; any tag other than the two known ones keeps an empty URL.
		detailGridTag = tag;
		
		mEditionGridView.clearData();
		mEditionGridView.setLimit1(0);		
		mEditionGridView.setEditionId(mEditionId);
		mEditionGridView.setUrl(url);	
		mEditionGridView.setEditionGridType(EditionGridView.EDITION_GRID_TYPE_ALSO_VIEWED);
		mEditionGridView.loadData(EditionGridView.EDITION_GRID_TYPE_ALSO_VIEWED, "Store Detail");
	}
	
	private void updateGridItem() {
		mEditionGridView.updateAdapterData("StoreDetail");
	}
	
	@Override
	public void BuyButtonClickOnDetail(StoreDetailModel storeDetailModel, FrameLayout btnPrice) {
		// The clicked model is stored in the static field, because the offer dialog and
		// onPaymentAdapterClick read the product name and buffet state from it.
		StoreDetailActivity.storeDetailModel = storeDetailModel;
		
		SharedPreferences pref = getSharedPreferences("com.torberio.scoop", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The item type id is kept in shared preferences under "Prefs.Item.Type" for later
		// purchase steps to read.
		editor.putInt("Prefs.Item.Type", storeDetailModel.getItem_type_id());		
		editor.commit();
		
		boolean isUrlScheme = userAuth.isGAFromUrlScheme();
		String urlScheme_utm_source = userAuth.getUtmSourceFromUrlScheme();
		String urlScheme_utm_campaign = userAuth.getUtmCampaignFromUrlScheme();
		String title = storeDetailModel.getProductName();
		
		// For deep-link sessions, the buy click is logged with the stored campaign values and the
		// clear flag is reset to false.
		if(isUrlScheme) {
		    HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("utm_campaign", "Campaigns");
			parameter.put("utm_source", urlScheme_utm_campaign + " - " + urlScheme_utm_source);
			parameter.put("magazine_name", title);
			
			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
			AppDelegate application = (AppDelegate) getApplication();
			Tracker t = AppDelegate.getTracker(TrackerName.APP_TRACKER,mTrackers);
			GAnalyticsUtil.logEventWithGANew(this, "utm_campaign", parameter, t);
			
			userAuth.setClearGAUrlScheme(false);
		}
		
		// Signed-in cafe partnership users cannot buy non-buffet items here and get the register
		// view; all other signed-in users start the purchase. Signed-out users get the sign-in
		// view and must tap buy again afterwards.
		if(userAuth.isCredentialValid()) {
			if(userAuth.isCafePartnership() && !storeDetailModel.isBuffet()) {
				mAuthView.showRegisterView(true, true);
			} else {
                purchasePlan(storeDetailModel);
			}
		} else { // not yet login
			if(mAuthView != null)
				mAuthView.showAuthView(true, true);
		}
		
	}
	
	/**
	 * Purchase plan.
	 *
	 * @param storeDetailModel the item to purchase
	 */
	public void purchasePlan(StoreDetailModel storeDetailModel) {
        Logging.setLog(LOGTYPE.debug, "", "purchasePlan editionProduct:"+storeDetailModel.getJSONObject(), null);
        // Starts the purchase with this activity as context and listener. The offers answer
        // reaches onTaskRequestSuccess with tag "Retrieve offers", and processOffer then calls
        // onShowOfferPrice.
        purchaseManager.purchaseItem(storeDetailModel, this, this);
	}

	@Override
	public void onShowOfferPrice(ArrayList<DisplayOfferModel> arrayListOffer) {
    	Logging.setLog(LOGTYPE.debug, "=== offers ===","StoreDetailActivity onShowOfferPrice offer response="+arrayListOffer.size(), null);
        OfferDialog offerDialog = null;
        // Without a stored model, the dialog opens with isBuffet false and an empty product name.
        boolean isBuffet = false;
        String product_name = "";
        
        if(storeDetailModel != null) {
        	isBuffet = storeDetailModel.isBuffet();
        	product_name = storeDetailModel.getProductName();
        }
        
        // This activity is the dialog's OfferListener, so the chosen offer comes back to
        // onClickPriceOffer or onClickPriceOfferPremium.
        offerDialog= new OfferDialog(StoreDetailActivity.this, arrayListOffer, isBuffet, product_name, this);
		offerDialog.show();
	}
	
	@Override
	public void onClickPriceOffer(DisplayOfferModel offerObj) {
		// The current gateway array is passed in and replaced by what the call returns. The
		// payment dialog opens only when the result is non-null; otherwise the tap does nothing.
		jsArrGateways = gateways.getAvaliableSupportPayment(this, jsArrGateways);
		paymentgatewayDialog.setTitle(this.getResources().getString(R.string.payment_method));
		if(jsArrGateways != null) {
			Logging.setLog(LOGTYPE.info, ""," onClickPriceOffer jsArrPaymentGateways="+jsArrGateways.toString()+ " offer_id:"+offerObj.getOfferId(), null);
			PaymentGatewaysAdapter payment_adapter = new PaymentGatewaysAdapter(this, jsArrGateways, offerObj);
			payment_adapter.setPaymentGatewayListener(StoreDetailActivity.this);
			paymentgatewayDialog.setListAdapter(payment_adapter);
			paymentgatewayDialog.show();
		}
	}
	
	@Override
	public void onClickPriceOfferPremium(DisplayOfferModel offerObj) {
		paymentgatewayDialog.setTitle(this.getResources().getString(R.string.payment_method));
		jsArrGateways = gateways.getAvaliableSupportPayment(this, jsArrGateways);
		Logging.setLog(LOGTYPE.info, "js payment gateway data"," onClickPriceOffer jsArrPaymentGateways="+jsArrGateways.toString()+ " offer_id:"+offerObj.getOfferId(), null);
		// all gateways except scoop point (id 9)
		JSONArray jsArrGatewaysPremium = new JSONArray();
		try {
			for(int i=0; i<jsArrGateways.length(); i++) {
				JSONObject jsobj = jsArrGateways.getJSONObject(i);
				if(jsobj.getInt("id") != 9) {
					jsArrGatewaysPremium.put(jsobj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// Picking a gateway in this adapter calls onPaymentAdapterClick with the offer carrying
		// the chosen gateway id.
		PaymentGatewaysAdapter payment_adapter = new PaymentGatewaysAdapter(this, jsArrGatewaysPremium, offerObj);
		payment_adapter.setPaymentGatewayListener(StoreDetailActivity.this);
		paymentgatewayDialog.setListAdapter(payment_adapter);
		paymentgatewayDialog.show();
	}
	
	@Override
	public void onPaymentAdapterClick(DisplayOfferModel offerObj) {
		int payment_gateway_id = offerObj.getPaymentGatewayID();
		// The price point must be a whole-number string; a value such as "10.5" throws
		// NumberFormatException. storeDetailModel must be set by then for the product name.
		final int price_final = Integer.parseInt(offerObj.getPricePoint());
		offerObj.setProductName(storeDetailModel.getProductName());
				
		// Gateway 9 pays with scoop points. The balance is fetched first and compared with the
		// price: 50 points for a price of 75 opens the ScoopPointDialog, while 100 points starts
		// checkout. A tap while a balance request is running is ignored.
		if(payment_gateway_id == 9) {
			if(!getStatusRequestScoopPoint()) {
				ScoopPointManager.requestScoopPoints(StoreDetailActivity.this, userAuth, new ScoopPointManager.ScoopPointListener() {
					
					@Override
					public void onPreRequest() {
						setStatusRequestScoopPoint(true);
						paymentgatewayDialog.showLoadingViewWithParam(true, true);
					}
					
					@Override
					public void onUpdateUserPointFinish(String responseScoopPoint) {
						setStatusRequestScoopPoint(false);
						paymentgatewayDialog.showLoadingViewWithParam(false, false);
				        if(Integer.parseInt(responseScoopPoint) < price_final) {
					          ScoopPointDialog dialogScoop = new ScoopPointDialog(StoreDetailActivity.this, responseScoopPoint, String.valueOf(price_final));
					          dialogScoop.show();			
							
				        } else {
							if(paymentgatewayDialog != null)
								paymentgatewayDialog.showLoadingViewWithParam(true, true);
					       	purchaseManager.requestCheckoutOrder(StoreDetailActivity.this, offerObj, StoreDetailActivity.this); 
				        }						        
					}
				});
			}
		} else {
			// Every other gateway goes straight to checkout, with the dialog's loading view
			// covering the wait.
			if(paymentgatewayDialog != null)
				paymentgatewayDialog.showLoadingViewWithParam(true, true);
			purchaseManager.requestCheckoutOrder(this, offerObj, this);
		}

	}
		
	/**
	 * Sets the loading view post execute.
	 */
	private void setLoadingViewPostExecute() {
		// Hides the page loader and both dialogs' loaders; every success and failure path of the
		// task callbacks calls it.
		if(mLoadingView != null)
			mLoadingView.showView(false, false);
		if(customDialogList != null)
			customDialogList.showViewWithParam(false, false);
		if(paymentgatewayDialog != null)
			paymentgatewayDialog.showLoadingViewWithParam(false, false);
	}
	
	@Override
	public void onPreExecute() {
		// Shows the loaders when a request that uses this activity as listener starts.
		mLoadingView.showViewWithParam(true, true);
		if(customDialogList != null)
			customDialogList.showViewWithParam(true, true);
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject jsData) {
		// Responses are told apart by the tag set on their request; unknown tags only hide the
		// loaders.
		setLoadingViewPostExecute();
		Auth auth = new Auth(this);
		if (tag != null) { 
			 // Keeps the gateway list so the next getAvaliableSupportPayment call receives it.
			 if (tag.equals("payment_gateways")) {
				 Logging.setLog(LOGTYPE.info, "payment_gateway", "jsArrPaymentGateways="+jsData, null);
				 JSONObject jsObject = gateways.processResponsePaymentGateways(tag, jsData);
				 try {
					 jsArrGateways = jsObject.getJSONArray("payment_gateways");
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
			 } else if(tag.equals("Store Detail")) {
				 // The fresh JSON replaces the cached extra, and release_date is stored for the
				 // back-issue query and the see-more search.
				 mEditionDetail = jsData;				 
				 
				 try {
					releaseDate = jsData.getString("release_date");
				} catch (JSONException e) {
					e.printStackTrace();
				}				 
				 
				 if(mEditionDetail != null)
						setTitle(mEditionDetail);

				 Log.i("", "COR STORE DETAIL TAG:"+jsData);
				 // The parsed model goes into the static field. Signed-in users get
				 // updateStoreDetail, whose ownership requests end in processDetail; guests see
				 // the parsed model directly.
				 storeDetailModel = StoreDetailParserResponse.parserStoreDetailJSON(jsData, this);
				 Logging.setLog(LOGTYPE.info, "", "loadEditionDetail response:"+storeDetailModel.getProductID(),null);

				if(auth.isCredentialValid()) {
					updateStoreDetail(" COR_STORE_DETAIL_TAG ");
				}else {
					processDetail(storeDetailModel, "Responsse Detail");
				}					 
	    		
	    		// The grid is reloaded now that the brand and release date come from this
	    		// response.
	    		if(Global.FEATURE_ENABLE_PREVIOUS_ISSUE)
					loadDetailGrid(mEditionId, detailGridTag);
	    		
			 } else if(tag.equals("Retrieve offers")) {
				 purchaseManager.processOffer(jsData, this, this);
			 } else if(tag.equals("2")) {
				JSONObject tempJSON = new JSONObject();	
				String order_id = "";
				String payment_gateway_name="";
				String payment_gateway_id="";
				String total_amount="";
				String currency_code = "";
				String item_id = ""; 
				String item_name = "";
				try {
					JSONObject jsItems = jsData.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0); //just get first items
					order_id = jsData.getString("order_id");
					payment_gateway_name = jsData.getString("payment_gateway_name");
					payment_gateway_id = jsData.getString("payment_gateway_id");
					total_amount = jsData.getString("total_amount");
					currency_code = jsData.getString("currency_code");
					item_id = jsItems.getString("id");
					item_name = jsItems.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				int paymentID = 0;
				try {
					paymentID = jsData.getInt("payment_gateway_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The Payments object reports back to this activity through both its purchase and
				// payments listeners.
				Payments payments = new Payments(this);
				payments.setPurchaseListener(this);
		        payments.setPaymentData(jsData);
		        payments.setPaymentsListener(this);
				// For gateway 15, the order details are written to shared preferences before the
				// payment request runs. Gateway 3 runs the request directly, and any other gateway
				// id sends nothing.
				if(paymentID  == 15) {
	                int orderIdBright = 0;
	                
	            	try {
	            		orderIdBright = jsData.getInt("order_id");
	            	}catch (JSONException e) {
	            		e.printStackTrace();
	            	}
	            	SharedPreferences pref = getSharedPreferences("com.torberio.scoop", MODE_PRIVATE);
	    			SharedPreferences.Editor editor = pref.edit();
	    			editor.putInt("order_id_iab", orderIdBright);	
	    			editor.putString("Prefs.Order.Id", order_id);
	    			editor.putString("Prefs.Payment.Gateway.Name", payment_gateway_name);
	    			editor.putString("Prefs.Item.Name", item_name);
	    			editor.putString("Prefs.Final.Price", total_amount);
	    			editor.putString("Prefs.SKU", item_id);
	    			editor.putString("Prefs.Currency.Code", currency_code);
	    			editor.commit();		    			
	    			payments.executePayments(payments.getUrlPayments(15),payments.getRequestPayments(jsData),"15");
	                
	            }else if (paymentID  == 3) {
					payments.executePayments(payments.getUrlPayments(3),payments.getRequestPayments(jsData),"3");
					
				} 
				
			} else if(tag.equals("1")) { //checkout
				// Tag "1" is the checkout answer: the dialogs close and processCheckout continues
				// the order, which leads to a tag "2" or payment response.
				customDialogList.showViewWithParam(false, true);
				if(customDialogList != null)
					customDialogList.dismiss();
				if(paymentgatewayDialog != null)
					paymentgatewayDialog.dismiss();
					
				purchaseManager.processCheckout(this, jsData, this);
			 } 
		}
			
	}
	/**
	 * release_date from the last detail response. It is the upper bound of the back-issue query
	 * and is sent to SearchActivity; it stays null until that response arrives.
	 */
	private String releaseDate;
	
	private void setTitle(JSONObject jsonObject) {
		// Tablets write to mTitle, phones to titleTextView; a missing product name key leaves the
		// title as it was.
		try {
			if (!mIsPhone) {
				mTitle.setText(jsonObject.getString(EditionProductModel.kSCOOPFiledNameProductName));
			} else {				
				titleTextView.setText(jsonObject.getString(EditionProductModel.kSCOOPFiledNameProductName));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		// A connection-level failure only hides the loaders and closes the dialogs; no message is
		// shown here.
		setLoadingViewPostExecute();
		if(customDialogList != null)
			customDialogList.dismiss();
		if(paymentgatewayDialog != null)
			paymentgatewayDialog.dismiss();
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject jsData) {
		// Failed offer requests show a no-result dialog; checkout and payment failures show the
		// server's user_message. All failures then close the loaders and dialogs.
		if(tag.equals("Retrieve offers")) {
			showDialog(getString(R.string.no_result), getString(R.string.no_result));
		}
		
		if(tag.equals("1") || tag.equals("2")) {
			try {
				showDialog(getString(R.string.information), jsData.getString("user_message"));
			}catch (JSONException e) {
				e.printStackTrace(); 
			}
		}
		setLoadingViewPostExecute();
		if(customDialogList != null)
			customDialogList.dismiss();
		if(paymentgatewayDialog != null)
			paymentgatewayDialog.dismiss();
	}
	
	@Override
	public void onPreExecutePayments() {
		// Covers the page while a payment request runs.
		mLoadingView.showViewWithParam(true, true);
	}

	@Override
	public void onPaymentSuccess(Object tag, JSONObject jsData) {
		setLoadingViewPostExecute();
		Logging.setLog(LOGTYPE.info, "payment success tag", tag.toString(), null);
		Logging.setLog(LOGTYPE.info, "payment success response", "payment response="+jsData, null);
		int id = 0;
		int offerId = 0;
		int offerTypeId = 0;
		
		String pay_gateway_name= "";
		JSONObject tempPurchase = new JSONObject();
		
		try {
			// The item id, offer id and offer type come from the first order line. The id is also
			// added at the top level of jsData, which is then handed to downloadEdition.
			id = jsData.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
			offerId = jsData.getJSONArray("order_lines").getJSONObject(0).getInt("offer_id");
			offerTypeId = jsData.getJSONArray("order_lines").getJSONObject(0).getInt("offer_type_id");
			
			pay_gateway_name = jsData.getString("payment_gateway_name");
			
			tempPurchase.put("id", id);
			tempPurchase.put("offer_id", offerId);
			tempPurchase.put("offer_type_id", offerTypeId);
			tempPurchase.put("payment_gateway_name", pay_gateway_name);
			
			jsData.put("id", id);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		boolean isBuffetPurchase = false;		
		// Offer type 4 marks a buffet purchase, giving purchase type 2; everything else is type 1.
		if(offerTypeId == 4) {
			isBuffetPurchase = true;
		}
		
		int itemPurchaseType = 1;
		
		if(isBuffetPurchase) {
			itemPurchaseType = 2;
		}		
		
		// A temporary purchase record is stored and read back for the log around the download
		// call, then deleted afterwards.
		PurchaseTemporaryModel.insertPurchaseTemporary(tempPurchase);
		JSONObject purchaseTemporary = PurchaseTemporaryModel.getPurchaseTemporary(id);
		
		Logging.setLog(LOGTYPE.info, "", "paymentCEKsukses StoreDetail  LOG download  getPurchaseTemporary: "+purchaseTemporary+" isBuffetPurchase : "+isBuffetPurchase, null);
		// Only non-buffet purchases start a download and a toast naming the first order line. A
		// buffet purchase, offer type 4, only refreshes the views below.
		if (!isBuffetPurchase) {
	        AppDelegate application = (AppDelegate) getApplicationContext();  
	        application.downloadEdition(jsData, this, null, offerId, itemPurchaseType);
			try {
				Toast.makeText(getApplicationContext(), String.format(getApplicationContext().getString(R.string.downloading_magazine), jsData.getJSONArray("order_lines").getJSONObject(0).getString("name")), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		PurchaseTemporaryModel.deletePurchaseTemporary(id);
		
        // The store grid and this page are refreshed so ownership changes show on both.
        AppDelegate.updateEditionGridView();
		updateStoreDetail("Detail on payment success");
		
	}

	@Override
	public void onPaymentFailed(Object tag, JSONObject jsData) {
		setLoadingViewPostExecute();
	}
	
	@Override
	public void onDownloadPermissionSuccess(JSONObject jsData) {
		try {
			// Only the first entry of response.data is checked. The store grid refreshes only when
			// it concerns this page's item; an exception from the store screen reference is
			// caught.
			JSONArray arrResponseData = jsData.getJSONObject("response").getJSONArray("data");
			int responseDataSize = 0;
			if(arrResponseData != null) {
				responseDataSize = arrResponseData.length();
				if(responseDataSize > 0) {
					JSONObject jsFirstData = arrResponseData.getJSONObject(0);
					int editionId = jsFirstData.getInt("edition_id");
					
					if(editionId == mEditionId) {
						try {
							StoreActivity.instance.mEditionGridViewStore.updateItemAdapterData("Store Detail onDownloadPermissionSuccess");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}										
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
	@Override
	public void onSignInSuccess() {
		// A fresh BuffetManager requests the owned buffets, the grid reloads in the current tab,
		// and the detail is refreshed with ownership data.
		BuffetManager buffetManager = new BuffetManager(this);
		buffetManager.requestOwnedBuffet(Integer.valueOf(userAuth.getUserId()), userAuth.getAuthorization());
		if(Global.FEATURE_ENABLE_PREVIOUS_ISSUE)
			loadDetailGrid(mEditionId, detailGridTag);
				
		updateStoreDetail("Detail onSignInSuccess");
		
		Auth auth = new Auth(this);
		// Cafe partnership users are then asked for their email.
		if (auth.isCafePartnership() && auth.isCredentialValid()) {
			new ScoopPartnerShipManager();
			ScoopPartnerShipManager.showInputEmailUserCafeDialog(this);	
		}		
	}
	
	@Override
	public void onSignInFailed() {
	}
	
	@Override
	public void onSignOutSuccess() {
	}
	
	@Override
	public void onSignOutFailed() {
	}	
	
	/** capabilities detail start **/
	@Override
	public void OpenItemOnDetail(FrameLayout btnPrice, OpenMagazineModel magazineOpened) {
		
		if (Global.DEBUG_MODE) {
			Logging.setLog(LOGTYPE.info, "OpenItem", "---- magazineOpened getEditionId : "+magazineOpened.getEditionId(), null);
			Logging.setLog(LOGTYPE.info, "OpenItem", "---- magazineOpened getAccessPermission : "+magazineOpened.getAccessPermission(), null);
			Logging.setLog(LOGTYPE.info, "OpenItem", "---- magazineOpened getThumbsPath : "+magazineOpened.getThumbsPath(), null);
		}		
		
		// Nothing happens unless the edition id is valid and access is granted. A finished
		// download shows the loader and checks storage; an unfinished one only shows a toast
		// asking the user to wait.
		if(magazineOpened.getEditionId() != Global.ERROR_OPEN_ITEM && magazineOpened.getAccessPermission() == Global.ACCESS_GRANTED) {
			boolean isDownloadCompleted=false;
			try {
				OpenMagazineManager openMagazineManager = new OpenMagazineManager(getApplicationContext(), this);
				isDownloadCompleted = openMagazineManager.checkingDownloadStatus(magazineOpened.getEditionId(),magazineOpened.getThumbsPath());
				if(isDownloadCompleted) { //checking item availablity in the storage
					mLoadingView.showViewWithParam(true, false);
					OpenMagazineManager.checkingItemAvailableOnStorage(magazineOpened.getEditionId(), magazineOpened.getThumbsPath());
				} else {
					Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.please_wait_until_downloading_success), Toast.LENGTH_LONG).show();
				}
	        } catch (JSONException e) {
				e.printStackTrace();
			}
		}				

	}

	public void updateStoreDetail(String callFrom) {
		// Does nothing until a model exists. Otherwise two independent requests run; each calls
		// processDetail when it answers, so the view can be set twice and the last answer is what
		// stays shown.
		Log.i("", "updateStoreDetail :"+callFrom+"storeDetailModel :"+storeDetailModel);
		if(storeDetailModel != null) { 
			updateStoreByUserOwnItems();		
			updateStoreByUserOwnBuffet();
		}

	}
	
	private void updateStoreByUserOwnBuffet() {
		   BuffetManager buffetManager = new BuffetManager(this);
		   // Requests the user's buffets; the listener set next handles the result.
		   buffetManager.requestOwnedBuffet(Integer.valueOf(userAuth.getUserId()), userAuth.getAuthorization());
		   
		   buffetManager.setUserOwnedBuffetListener(new UserOwnedBuffetListener() {
			
			@Override
			public void onUserOwnedBuffetSuccess(Object tag, int responseCode, ArrayList<BuffetModel> arrBuffet) { 
				Logging.setLog(LOGTYPE.info, "", "updateStoreByUserOwnBuffet success", null);

				
				if(storeDetailModel != null) {
					// Processing works on a new model built from the current one. A null result
					// falls back to the unchanged model, and a failed request also shows the
					// unchanged model.
					StoreDetailModel newStoreDetailModel = new StoreDetailModel(storeDetailModel);
					
					StoreDetailModel newModelUpdate = BuffetManager.processUpdateStoreByOwnedBuffetItem(newStoreDetailModel, StoreDetailActivity.this);
					if(newModelUpdate != null) {
						processDetail(newModelUpdate, "Response own buffet");
					} else {
						processDetail(storeDetailModel, "Response own buffet null");
						Logging.setLog(LOGTYPE.error, "onUserOwnedBuffetSuccess", "onUserOwnedBuffetSuccess restulEditionList is null", null);
					}
				} else {
					Log.i("", "StoreDetailActivity storeDetailModel IS NULL");
				}

			}

			@Override
			public void onUserOwnedBuffetFailed(Object tag, int responseCode, JSONObject jsData) { 
				processDetail(storeDetailModel, "Response own buffet failed");
			}
			
			@Override
			public void PreExecute() {
				
			} 
		});
	}
	
	private void updateStoreByUserOwnItems() {
		JSONArray arrayItemsIds = new JSONArray();
		// Sends this item's product id as a one-element list so the response tells whether the
		// user owns it.
		arrayItemsIds.put(storeDetailModel.getProductID());		

		OwnItemManager.requestUpdateStoreByUserOwnItems(userAuth, arrayItemsIds, 24, this, new TaskConnectionListener() {
			
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject jsData) {
				StoreDetailModel newStoreDetailModel = new StoreDetailModel(storeDetailModel);
				
				if(storeDetailModel != null) {
					// The ownership answer is applied to the stored model. A null result, a failed
					// request or a connection error each show the unchanged model instead.
					newStoreDetailModel = OwnItemManager.processUpdateStoreByUserOwnItemsDetail(storeDetailModel, jsData);		
					Logging.setLog(LOGTYPE.info, "", "user_owned_items success updateStoreByUserOwnItems success =" +jsData.toString()+" newStoreDetailModel :"+newStoreDetailModel.getJSONObject(), null);
					
					if(newStoreDetailModel != null) {
						processDetail(newStoreDetailModel, "Response user own items");
					} else {
						processDetail(storeDetailModel, "Response user own items null");
					}						
				} else {
					Log.i("", "StoreDetailActivity storeDetailModel IS NULL");
				}				 	
			}
			
			@Override
			public void onTaskRequestFailed(Object tag, JSONObject jsData) {
				StoreDetailModel newStoreDetailModel = storeDetailModel;
				processDetail(newStoreDetailModel, "Request user own items failed");
				
				Logging.setLog(LOGTYPE.info, "user_owned_items onTaskRequestFailed", "user_owned_items=" +jsData.toString(), null);
			}
			
			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
				Logging.setLog(LOGTYPE.info, "user_owned_items fail error code", "user_owned_items error code="+responseCode, null);
				processDetail(storeDetailModel, "user own items onTaskConnectionFailedWithErrorCode");	
			}
			
			@Override
			public void onPreExecute() {
			}
		});
	}
	
	
	/**
	 * On click.
	 *
	 * @param v the v
	 */
	@Override	
	public void onClick(View v) {
		// The SearchActivity intent is built before the branches fill its extras. After the
		// branches, it is started with request code 1 unless the share branch ran or a tab was
		// switched.
		isShareIntent = false;
		Intent intent = new Intent(this,SearchActivity.class);
		Log.i("", "onClick :"+v.getTag());
		
		// Publisher link: logs the event and searches the vendor's items by id and name. A JSON
		// error leaves some extras unset, and the search still opens.
		if(v.getTag() == PUBLISHER_TAG) {
			try {
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("publisher_id", "Product Detail > Publisher");
				parameter.put("publisher_name", mEditionDetail.getJSONObject("vendor").getString("name"));
				
				HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
				AppDelegate application = (AppDelegate) getApplication();
				Tracker t = AppDelegate.getTracker(TrackerName.APP_TRACKER,mTrackers);
				GAnalyticsUtil.logEventWithGANew(this, "Publisher", parameter, t);
				intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
			        intent.putExtra("vendor_id", mEditionDetail.getJSONObject("vendor").getInt("id"));
			        intent.putExtra("search_query", mEditionDetail.getJSONObject("vendor").getString("name"));
			        intent.putExtra("search_type", SearchActivity.SEARCH_TYPE_PUBLISHERS);
			        intent.putExtra("publisher_name", mEditionDetail.getJSONObject("vendor").getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if(v.getTag() == BACK_ISSUE_TAG) {
			if(mIsPhone) {
				mEditionGridView.setStorePhone(true);
				mEditionGridView.setRecomendation_phone(0);
			}
			
			// Switches the tab color and reloads the grid with earlier issues of the same brand.
			setBackgroundTextColor(v.getTag());
			loadDetailGrid(mEditionId, BACK_ISSUE_TAG);
			
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("detail id", "Homepage > Product Detail");
			parameter.put("detail type", "Back Issue");
			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
			AppDelegate application = (AppDelegate) getApplication();
			Tracker t = AppDelegate.getTracker(TrackerName.APP_TRACKER,mTrackers);
			GAnalyticsUtil.logEventWithGANew(this, "Product Detail Page", parameter, t);
		} else if(v.getTag() == ALSO_VIEWED_SEE_MORE_TAG) { 			
			try {
				Logging.setLog(LOGTYPE.info, "See more tag", "edition detail = "+mEditionDetail.toString(), null);
				
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("detail id", "Homepage > Product Detail");
				parameter.put("detail type", "See More Recommendation");
				HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
				AppDelegate application = (AppDelegate) getApplication();
				Tracker t = AppDelegate.getTracker(TrackerName.APP_TRACKER,mTrackers);
				GAnalyticsUtil.logEventWithGANew(this, "Product Detail Page", parameter, t);
				
				// The see-more search type follows the tab shown: the recommendation tab searches
				// also-viewed items, otherwise back issues. Brand, release date and name let
				// SearchActivity run the same query.
				Integer intent_search_type = detailGridTag == RECOMMENDATION_TAG ? SearchActivity.SEARCH_TYPE_ALSO_VIEWED : SearchActivity.SEARCH_TYPE_BACK_ISSUES;
				
				intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
				intent.putExtra("edition_id", mEditionDetail.getInt("id"));
				intent.putExtra("brand_id", mEditionDetail.getJSONObject("brand").getInt("id"));
				intent.putExtra("search_type", intent_search_type);
				intent.putExtra("magazine_name", mEditionDetail.getString("name"));
				intent.putExtra("release_date", releaseDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		} else if(v.getTag() == RECOMMENDATION_TAG) {
			if(mIsPhone) {
				mEditionGridView.setStorePhone(true);
				mEditionGridView.setRecomendation_phone(0);				
			}
			
			// Logs the tab switch and reloads the grid with recommendations.
			setBackgroundTextColor(v.getTag());
			
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("detail id", "Homepage > Product Detail");
			parameter.put("detail type", "Recommendation");
			HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
			AppDelegate application = (AppDelegate) getApplication();
			Tracker t = AppDelegate.getTracker(TrackerName.APP_TRACKER,mTrackers);
			GAnalyticsUtil.logEventWithGANew(this, "Product Detail Page", parameter, t);
			
			loadDetailGrid(mEditionId, RECOMMENDATION_TAG);
			
		} else if(v.getTag() == BACK_TO_STORE_BUTTON_TAG) {		
			Auth auth = new Auth(StoreDetailActivity.this);
			// Deep-link sessions clear the flag and open StoreActivity with CLEAR_TOP; other
			// sessions finish with result 1. Both return before the intent launch below.
			boolean isUrlScheme = auth.isDetailPageFromUrlScheme();
			
			if(isUrlScheme) {
				auth.setDetailPageFromUrlScheme(false);
				Intent colseProductIntent = new Intent(this, StoreActivity.class);
				colseProductIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				colseProductIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(colseProductIntent);						
				finish();				
				return;
			} else {
				setResult(1);
				finish();
				return;
			}
			
		} else if(v.getTag() == SHARE_BUTTON_TAG) {
			Log.i("", "SHARE_BUTTON_TAG :"+SHARE_BUTTON_TAG);
			try {
                // Set before the JSON reads, so the launch below is skipped even when building the
                // share text fails.
                isShareIntent = true;
				// The cover URL joins media_base_url and thumb_image_highres. The Twitter text and
				// the share subject are formatted from string resources with the item name and app
				// name.
				String cover = mEditionDetail.getString("media_base_url")+mEditionDetail.getString("thumb_image_highres");
 
				String twitterText = String.format(getString(R.string.love_scoop_twittertab_share_magazine), mEditionDetail.getString("name"), getString(R.string.app_name),"android", getString(R.string.googleplay_scoop_link), getString(R.string.scoop_twitter));
				
				ShareHelper shareHelper =new ShareHelper(this, String.format(getString(R.string.love_scoop_subject_share_magazine), mEditionDetail.getString("name"), getString(R.string.app_name)), mEditionDetail.getString("description"), twitterText, cover, getString(R.string.SCOOP_FEATURE_FB_FAN_PAGE_URL));
				shareHelper.share();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Tab switches only reload the grid, so they start no activity.
		if(!isShareIntent) {
			if(v.getTag() == BACK_ISSUE_TAG || v.getTag() == RECOMMENDATION_TAG)
				;
			else
				startActivityForResult(intent, 1);		
		}
			
	}			

	
	private void loginWithFacebook() {
		// Builds the Facebook login body from the captured token, the app's client id, a fixed
		// scope string and the device id, then sends it through requestForAuth.
		JSONObject jsonRequest = new JSONObject();
		Session fbSession = Session.getActiveSession();
		Calendar calendar = Calendar.getInstance();	
		JSONArray scopePermission = new JSONArray();
		String scope = "can_read_write_public_ext can_read_write_public_cafe_partnership";

		try {
			jsonRequest.put("fb_access_token", token);
			jsonRequest.put("client_id", RequestInfo.getApp_id(getApplicationContext()));
			jsonRequest.put("scope", scope);
			jsonRequest.put("device_id", Auth.getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestForAuth(jsonRequest);

		return;
	}
	
	/**
	 * Posts the login body to the Facebook login endpoint with the current authorization header.
	 */
	private void requestForAuth(JSONObject jsonRequest) {
		TaskConnection task = new TaskConnection(this);
		final Auth mAuth = new Auth(this);
		task.setRequest(jsonRequest.toString());
		task.setUrl(Global.LOGIN_FB_CAS);
		task.setNeedAuthorization(true);
		task.setAuthorizationValue(mAuth.getAuthorization());
		final StoreDetailActivity activity = this;	
		
		 task.setTaskConnectionListener(new TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject jsData) {
				Log.i("session scoop", "login response received");
				int responseCode = 0;
				try {
					responseCode = jsData.getInt("response_code");					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Response code 201 marks a newly created account, which is sent to the
				// update-profile view instead of onSignInSuccess.
				if(responseCode == 201) {
					openUpdateProfileView = true;
				}
				//save auth credential to sqlite
				mAuth.saveAuthCredentialToCache(jsData);
				mAuth.saveToken(jsData);
				
				SharedPreferences pref = getSharedPreferences("com.torberio.scoop", MODE_PRIVATE);
		        SharedPreferences.Editor editor = pref.edit();
		        editor.putBoolean("pref.fbconnect", true);
		        editor.commit();   
		            
				notifyStoreShouldRefresh(true);
				mAuthView.showAuthView(false, true);

				if(Global.FEATURE_ENABLE_PREVIOUS_ISSUE)
					loadDetailGrid(mEditionId, detailGridTag);
				
				mLoadingView.showViewWithParam(false, true);
				
				if(openUpdateProfileView){
					openUpdateProfileView = false;
					mAuthView.showUpdateProfileView();
				}else {
					onSignInSuccess();
				}
				
				return;
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject jsData) {
				mLoadingView.showViewWithParam(false, true);

				// Falls back to a fixed message when the response has no user_message. Both
				// failure paths still reload the grid in its current tab.
				String errMsg = "Error while parsing response";
				try {
					errMsg = jsData.getString("user_message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showDialog(getBaseContext().getString(R.string.connection_error), errMsg);
				
				if(Global.FEATURE_ENABLE_PREVIOUS_ISSUE)
					loadDetailGrid(mEditionId, detailGridTag);
			}

			@Override
			public void onPreExecute() {
				mLoadingView.showViewWithParam(true, true);
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
				mLoadingView.showViewWithParam(false, true);
				showDialog(getString(R.string.connection_error),Util.generateMessageFromHttpResponseCode(activity, responseCode));	
			
				if(Global.FEATURE_ENABLE_PREVIOUS_ISSUE)
					loadDetailGrid(mEditionId, detailGridTag);
			}
			
		 });
		 task.executeRequest();
	}

	private void requestRefreshToken(boolean isHTTP) {
		// Sends a form-encoded refresh-token request. Success saves the new token. Rejection
		// clears the cached credentials and tokens, closes the Facebook session and asks the user
		// to sign in again.
		String scope = "can_read_write_public_ext can_read_write_public_cafe_partnership";
		
		String refresh_token = userAuth.getRefreshToken();
		TaskConnection task = new TaskConnection(getApplicationContext());
		task.setUrl(Global.AUTH_URL_CAS);
		task.setHeader("application/x-www-form-urlencoded");
		task.setRequest(userAuth.getRequestRefreshToken("refresh_token", scope, Integer.parseInt(userAuth.getUserId()), refresh_token));
		Logging.setLog(LOGTYPE.debug, "refresh token request", "requesting refresh token", null);
		task.setTaskConnectionListener(new TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject jsData) {
				userAuth.saveToken(jsData);
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject jsData) {
				Logging.setLog(LOGTYPE.warn, "Refresh failed", "response:"+jsData.toString(), null);
				// if refresh token failed, clear cached email and password
				userAuth.clearAuthCredentialCache();
				
				// remove token
				userAuth.removeAllToken();
				
				Session fbSession = Session.getActiveSession();
				if (!fbSession.isClosed()) {
					Logging.setLog(LOGTYPE.info, "logout fb", "close and clear token", null);
					fbSession.closeAndClearTokenInformation(); 
				}
				
				// invalid data
				showDialog(getString(R.string.request_error_400_title),getString(R.string.you_have_to_signin_to_continue));
			}

			@Override
			public void onPreExecute() {
				
			} 
			
			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int responseCode) {
				showDialog(getString(R.string.request_error), Util.generateMessageFromHttpResponseCode(StoreDetailActivity.this, responseCode));
			}
			
		});
		task.executeRequest();
	}
    
	@Override
	public void onBackPressed() {
		// Same exit as the back button: a deep-link session goes to StoreActivity with CLEAR_TOP,
		// otherwise it finishes with result 1.
		boolean isUrlScheme = userAuth.isDetailPageFromUrlScheme();
		if(isUrlScheme) {
			userAuth.setDetailPageFromUrlScheme(false);
			Intent colseProductIntent = new Intent(this, StoreActivity.class);
			colseProductIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			colseProductIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(colseProductIntent);						
			finish();
		} 
		else {
			setResult(1);
			finish();
		}
	}

	/**
	 * Orders offers by offer type id, highest first; for example, types 4 and 1 sort as 4 then 1.
	 */
	class CategoryCompare implements Comparator<DisplayOfferModel> {

		@Override
		public int compare(DisplayOfferModel o1, DisplayOfferModel o2) {
			return ((o1.getOfferTypeId() > o2.getOfferTypeId()) ? -1 : 1);
		}
	
	}	
}
