/*
 * Shows a grid of store editions filtered by one of several search modes, and offers suggestions
 * while the user types a query. onCreate reads either a deep-link URI or the intent extras to
 * choose the mode, its ids and the navigation title, and sets up the purchase tracker. onResume
 * then calls search(), which resets the grid's filters, builds the request URL and parameters for
 * the current mode, and reloads the grid. Typing is debounced through mHandler, and its suggestion
 * request reports back to the TaskConnection callbacks at the end of the class. A Facebook session
 * callback exchanges the session's access token for app credentials through requestForAuth.
 */
package com.torberio.scoop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.FBAppEventUtil;
import com.torberio.scoop.component.FlurryUtil;
import com.torberio.scoop.component.GAnalyticsUtil;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.NavigationBarView;
import com.torberio.scoop.element.PurchaseActivity;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.search.adapter.SuggestAdapter;
import com.torberio.scoop.store.element.EditionGridView;
import com.torberio.scoop.task.Task;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.user.element.UserAuthView;
import com.torberio.scoop.view.CustomButton;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for editor actions, view clicks, the Facebook session and both
 * request-callback styles, so suggestion responses and tab buttons all come back to methods of
 * this class.
 */
public class SearchActivity extends PurchaseActivity implements
		TextView.OnEditorActionListener, PurchaseActivity.PurchaseActivityListener, Task.TaskListener,
		View.OnClickListener, Session.StatusCallback, TaskConnection.TaskConnectionListener {

	private TextView mSearchBy;
	/**
	 * Query input used by the general mode; most other modes hide it and show the navigation bar
	 * instead.
	 */
	private EditText mSearchText;

    // Suggestion
    private SuggestAdapter mSuggestAdapter;

    /**
     * Made visible after a suggestion response is parsed, and hidden on empty text, request
     * failure, item pick and every search().
     */
    private ListView mSuggestListView;

	/**
	 * Starts as general; onCreate may switch it to back issues by feature flags, or to any mode
	 * taken from the extras or deep link.
	 */
	private Integer mSearchType = SearchActivity.SEARCH_TYPE_GENERAL;
	/**
	 * brandId, vendorId and releaseDate come from the extras and are used only to build the
	 * back-issue and publisher query strings in search().
	 */
	private int brandId;
	private int vendorId;
	private String releaseDate;
	private NavigationBarView mNavigationBarView;
	private EditionGridView mGridView;

    private UiLifecycleHelper uiHelper;
	public static final Integer SEARCH_TYPE_GENERAL = 1;
	public static final Integer SEARCH_TYPE_BACK_ISSUES = 2;
	public static final Integer SEARCH_TYPE_PUBLISHERS = 3;
	public static final Integer SEARCH_TYPE_FEATURED = 4;
	public static final Integer SEARCH_TYPE_FAVORITES = 5;
	public static final Integer SEARCH_TYPE_ALSO_VIEWED = 6;
	
	public static final Integer SEARCH_TYPE_BRAND_ID = 8;
	
	
	public static final Integer RECOMMENDATION_TAG = 9;
	public static final Integer BACK_BUTTON_TAG = 11;
	public static final Integer SEARCH_TYPE_CAMPAIGN = 7;

	/**
	 * Supplies the Authorization value for suggestion requests sent from mHandler.
	 */
	private Auth auth;

	private int mPublisherId;
	private int mEditionId;
	private int mMediaId;
	private String mSearchQuery;
	private RelativeLayout mBackButtonLayout;
	private ImageButton btnBack;
	private CustomButton btnRecommendation;
	/**
	 * Short code handed to the grid together with mPurchaseTracker; it stays "SS" unless a mode
	 * branch in onCreate sets another.
	 */
	private String mPurchaseTrackerName;
	/**
	 * Built in onCreate from a deep link, from the "purchase_tracker" extra, or as an empty array,
	 * and then passed to the grid.
	 */
	private JSONArray mPurchaseTracker;

	/**
	 * Holds the campaign id for the campaign mode or the brand id string for the brand mode;
	 * search() puts it into the URL or the parameters.
	 */
	private String payload;
	
	private UserAuthView mUserAuthView ;
	private FrameLayout mFrame;

    /**
     * Each keystroke replaces the pending message, so typing "a", "ab", "abc" within 500 ms sends
     * one request for "abc", 500 ms after the last key.
     */
    private static final int MESSAGE_TEXT_CHANGED = 0;
    private static final int AUTOCOMPLETE_DELAY = 500;
    // Requests search suggestions once typing has paused
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        if(msg.what == MESSAGE_TEXT_CHANGED){

            // The message object is the text captured in afterTextChanged, not the live field
            // value.
            String strSearch = (String)msg.obj;
            String url;
            try {
                // URL-encodes the query before substitution, so "red car" is sent as "red+car".
                url = Global.COR_SEARCH_SUGGESTION_URL.replace("{query}", URLEncoder.encode(strSearch, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the raw text is inserted instead.
                url = Global.COR_SEARCH_SUGGESTION_URL.replace("{query}", strSearch);
                e.printStackTrace();
            }
            TaskConnection taskConnection = new TaskConnection(SearchActivity.this);
            taskConnection.setRequestMethod("GET");
            taskConnection.setUrl(url);
            // GET with an empty body; the server reads the query from the URL and requires the
            // user's Authorization header.
            taskConnection.setRequest("");
            taskConnection.setNeedAuthorization(true);
            taskConnection.setAuthorizationValue(auth.getAuthorization());
            // Routes the response to onTaskRequestSuccess / onTaskRequestFailed /
            // onTaskConnectionFailedWithErrorCode below.
            taskConnection.setTaskConnectionListener(SearchActivity.this);
            taskConnection.executeRequest();

        }
        }
    };
	/**
	 * Set when the Facebook login response reports code 201, so the profile update view opens
	 * instead of the normal sign-in flow.
	 */
	private boolean openUpdateProfileView = false;
	
	/**
	 * Filled from the open Facebook session in call() before loginWithFacebook() reads it into the
	 * request.
	 */
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created before uiHelper.onCreate so the Facebook lifecycle helper can forward session
        // changes to call().
        uiHelper = new UiLifecycleHelper(this,this);

		
		auth = new Auth(SearchActivity.this);
		
		
		
        uiHelper.onCreate(savedInstanceState);  

        Uri uriData = getIntent().getData();
         Bundle bundle = getIntent().getExtras();
			// A deep link always starts the tracker as ["QR"]; otherwise the tracker is parsed
			// from the extras or left empty when there are none.
			if(uriData != null){
				mPurchaseTracker = new JSONArray();
				mPurchaseTracker.put("QR");
			}
		else{
				if(bundle!=null){
				try {
					// The extra holds a JSON array as a string; a parse error is only printed.
					mPurchaseTracker = new JSONArray(
							bundle.getString("purchase_tracker"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}else{
					mPurchaseTracker = new JSONArray();
			}
		}
		
		// With previous issues enabled and recommendations off, back issues becomes the default
		// mode; extras can still override it below.
		if(Global.FEATURE_ENABLE_PREVIOUS_ISSUE && !Global.FEATURE_ENABLE_RECOMMENDATION){
			mSearchType = SEARCH_TYPE_BACK_ISSUES;
		}
			mPurchaseTrackerName = "SS";
		setContentView(R.layout.search_activity_main);
		
		mGridView = (EditionGridView) findViewById(R.id.search_grid_view);
		// Clears any earlier data before the adapter type is set; the phone check then decides
		// whether to lock portrait.
		mGridView.clearData();
		mGridView.changeStoreHeaderAdapterType(3);
		mIsPhone = mGridView.isPhone();

		if (mIsPhone) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        mFrame = (FrameLayout)findViewById(R.id.frame);
        mUserAuthView = (UserAuthView)findViewById(R.id.user_auth_view);
		mSearchBy = (TextView) findViewById(R.id.search_by);
		mSearchText = (EditText) findViewById(R.id.search_edition);
		mGridView.setUserAuthView(mUserAuthView);
		mSearchBy.setVisibility(View.GONE);

		mSearchText.setOnEditorActionListener(this);
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Util.log("Editable: " + s);
				// Non-empty text schedules a debounced suggestion request; any earlier pending one
				// is dropped first.
				if (s.length() > 0) {
                    String strSearch = s.toString();
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    Message msg = Message.obtain(mHandler, MESSAGE_TEXT_CHANGED, strSearch);
                    mHandler.sendMessageDelayed(msg, AUTOCOMPLETE_DELAY);
				}
				else{
                    // Clearing the field cancels a pending request and hides the list, so no
                    // suggestions show for empty input.
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mSuggestListView.setVisibility(View.GONE);
                }
			}
		});

		mNavigationBarView = (NavigationBarView) findViewById(R.id.navigation_bar_view);
		mNavigationBarView.setVisibility(View.GONE);

		mBackButtonLayout = (RelativeLayout) mNavigationBarView
				.findViewById(R.id.btn_back_layout);
		mBackButtonLayout.setOnClickListener(this);
		// Both the layout and the button get the same tag so onClick treats either as the back
		// action.
		mBackButtonLayout.setTag(BACK_BUTTON_TAG);

		btnBack = (ImageButton) mNavigationBarView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBack.setTag(BACK_BUTTON_TAG);

        // Suggestion
        mSuggestListView = (ListView) findViewById(R.id.suggestion_list);
        // Starts with no items; suggestion responses fill it.
        mSuggestAdapter = new SuggestAdapter(SearchActivity.this,new String[0]);
        mSuggestListView.setAdapter(mSuggestAdapter);
        mSuggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires afterTextChanged and schedules a new suggestion request, so the
                // message is removed before searching to keep the list from popping up again.
                mSearchText.setText(mSuggestAdapter.getItem(position));
                mSearchText.setSelection(mSearchText.length());
                mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                mSuggestListView.setVisibility(View.GONE);
                search();
            }
        });
        mSuggestListView.setVisibility(View.GONE);

		// Deep-link path: query parameters become a fresh extras bundle that the shared setup code
		// below reads as if it came from an Intent.
		if(uriData != null){
			try {
				String id = uriData.getQueryParameter("id");
				uriData.getQueryParameter("alt_url");
				String utmSource = uriData.getQueryParameter("utm_source");
				String utmCampaign = uriData.getQueryParameter("utm_campaign");
				Auth auth = new Auth(SearchActivity.this);
				// Records this instance's identity so onStop clears the URL-scheme analytics data
				// only when it was set here.
				auth.setActivityIdForClearGAnalytic(toString());
				auth.setGAFromUrlScheme(true);
				auth.setUtmSourceFromUrlScheme(utmSource);
				auth.setUtmCampaignFromUrlScheme(utmCampaign);
				String name = uriData.getQueryParameter("title");
				if(name != null){
					name = URLDecoder.decode(name);
				}
				// Replaces any intent extras, so a deep link's mode always wins.
				bundle = new Bundle();
				
				String host = uriData.getHost();
				// Each host maps to a mode plus an id; an unknown host leaves the bundle empty, so
				// search_type reads 0 and the default mode stays.
				if(host.equals("media")){
					bundle.putInt("search_type", SEARCH_TYPE_FAVORITES); // will load media id
					bundle.putInt("media_id", Integer.parseInt(id));
					bundle.putString("media_name", name);
				} else if(host.equals("publisher")){
					bundle.putInt("search_type", SearchActivity.SEARCH_TYPE_PUBLISHERS); // will load publisher id
					bundle.putInt("publisher_id", Integer.parseInt(id));
					bundle.putString("publisher_name", name);
				} else if(host.equals("custom")){
					bundle.putInt("search_type", SearchActivity.SEARCH_TYPE_GENERAL);
					bundle.putInt("store_type", Integer.parseInt(id));
				}
			} catch (Exception e) {
				// A non-numeric or missing id, or a missing host, ends up here; onCreate returns
				// early, so the rest of the view setup and the tracker hand-off are skipped.
				showDialog(getString(R.string.invalid_url),
						getString(R.string.invalid_url));
				return;
			}
		}

		// getInt returns 0 for a missing key, so 0 means "no mode given".
		if (bundle != null && bundle.getInt("search_type") != 0) {
			String value = "";
			mSearchType = bundle.getInt("search_type");
			mSearchQuery = bundle.getString("search_query");
			brandId = bundle.getInt("brand_id");
			// Falls back to publisher_id when vendor_id is absent: extras {publisher_id: 7} give
			// vendorId 7.
			vendorId = bundle.getInt("vendor_id", bundle.getInt("publisher_id"));
			releaseDate = bundle.getString("release_date");
			if (mSearchType == SEARCH_TYPE_PUBLISHERS) {
				mPublisherId = bundle.getInt("publisher_id");
				mSearchText.setVisibility(View.GONE);
				mNavigationBarView.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				value = bundle.getString("publisher_name");
				// The name is formatted into the "published by" string only when present;
				// otherwise the generic title is used below.
				if (value != null && !value.equals("")) {
					String message = getString(R.string.nav_bar_published_by);
					value = String.format(message, value);
				}
				mPurchaseTrackerName = "PGL";
			} else if (mSearchType == SEARCH_TYPE_BACK_ISSUES) {
				mEditionId = bundle.getInt("edition_id");
				mSearchText.setVisibility(View.GONE);
				mNavigationBarView.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				value = bundle.getString("name");
				if (value != null && !value.equals("")) {
					String message = getString(R.string.magazine_back_issues);
					value = String.format(message, value);
				} else {
					value = getString(R.string.back_issue);
				}
				mPurchaseTrackerName = "BIGL";
			}
			else if (mSearchType == SEARCH_TYPE_FAVORITES) {
				mMediaId = bundle.getInt("media_id");
				mSearchText.setVisibility(View.GONE);
				mNavigationBarView.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				value = bundle.getString("media_name");
				mPurchaseTrackerName = "FAL";
			} else if(mSearchType == SEARCH_TYPE_FEATURED){
				//For featured
				mPurchaseTrackerName = "FAL";
			}
			else if(mSearchType == SEARCH_TYPE_CAMPAIGN)
			{
				mSearchText.setVisibility(View.GONE);
				mNavigationBarView.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				value = bundle.getString("name");
				payload = bundle.getString("payload");
			}else if(mSearchType == SEARCH_TYPE_BRAND_ID)
			{
				mSearchText.setVisibility(View.GONE);
				mNavigationBarView.setVisibility(View.VISIBLE);
				// Brand mode has a fixed title, and its brand id is read as a string into payload
				// for the query in search().
				value = "Feature";
				payload = bundle.getString("brand_id");
			}
			
			
			// A non-zero store type switches to the navigation-bar layout and tells the grid which
			// store to show.
			int storeType = bundle.getInt("store_type");
			if (storeType != 0) {		
				mSearchText.setVisibility(View.GONE);
				mNavigationBarView.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				mGridView.setStoreType(storeType);

			}

			// On phones, every mode except publishers and campaign shows the Recommendation / Back
			// Issue tab bar, and the current mode picks the selected tab.
			if(mIsPhone && mSearchType != SEARCH_TYPE_PUBLISHERS 
					&& mSearchType != SEARCH_TYPE_CAMPAIGN){
				LinearLayout linearBar = (LinearLayout) (findViewById(R.id.linear_bar));
				linearBar.setVisibility(View.VISIBLE);
				btnRecommendation = (CustomButton) (findViewById(R.id.recommendation_bar));
				btnRecommendation.setTag(RECOMMENDATION_TAG);
				btnRecommendation.setOnClickListener(this);
				btnRecommendation.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_headermenu));
				btnBackIssue = (CustomButton) (findViewById(R.id.back_issue_bar));
				// The tag is the SEARCH_TYPE_BACK_ISSUES constant itself, which onClick compares
				// against.
				btnBackIssue.setTag(SEARCH_TYPE_BACK_ISSUES);
				btnBackIssue.setOnClickListener(this);
				btnBackIssue.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_headermenu));
				mSearchText.setVisibility(View.GONE);
				mNavigationBarView.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				// On phones the magazine name overrides the title chosen by the mode branches
				// above.
				value = bundle.getString("magazine_name");
				if(mSearchType == SEARCH_TYPE_ALSO_VIEWED){
					mEditionId = bundle.getInt("edition_id");
					btnRecommendation.setSelected(true);
					btnBackIssue.setSelected(false);
					mPurchaseTrackerName = "RL";
				} else if(mSearchType == SEARCH_TYPE_BACK_ISSUES){
					btnRecommendation.setSelected(false);
					btnBackIssue.setSelected(true);
					mPurchaseTrackerName = "BIGL";
				}
				if(!Global.FEATURE_ENABLE_RECOMMENDATION)
				{
					btnRecommendation.setVisibility(View.GONE);
				}
				if(!Global.FEATURE_ENABLE_PREVIOUS_ISSUE)
				{
					btnBackIssue.setVisibility(View.GONE);
				}
					
			}

			// Any mode that produced no title falls back to the default navigation text and shows
			// the back button.
			if (value == null || value.equals("")) {
				value = getString(R.string.text_navigation_bar);
				btnBack.setVisibility(View.VISIBLE);
			}
			mNavigationBarView.setText(value);

			
			
			// A push payload carries a title and/or message; either one present is enough to show
			// the dialog.
			String titlePush_value = bundle.getString("titlePush");
			String alertMessagePush_value = bundle.getString("alertMessagePush");
			if(titlePush_value != null || alertMessagePush_value != null )
			{
				showDialog(titlePush_value,
						alertMessagePush_value);				
			}
			

		}
		if (mSearchType != SEARCH_TYPE_GENERAL) {
			getWindow().setSoftInputMode(3);
		}

		// Done last so that whatever tracker name a mode branch chose reaches the grid.
		mGridView.setPurchaseTracker(mPurchaseTracker);
		mGridView.setPurchaseTrackerName(mPurchaseTrackerName);

	}



	/**
	 * Resets the grid's publisher, edition and type first so that filters from a previous mode do
	 * not carry over, then sets URL and parameters for mSearchType and reloads from the first
	 * page.
	 */
	private void search() {
		Util.hideKeyboard(this, mSearchText);
        mSuggestListView.setVisibility(View.GONE);
		mGridView.setPublisherId(0);
		mGridView.setEditionName(null);
		mGridView.setEditionId(0);
		mGridView.setEditionGridType(EditionGridView.EDITION_GRID_TYPE_SEARCH);
		mSearchBy.setVisibility(View.GONE);
		
		if (mSearchType == SEARCH_TYPE_GENERAL) {
			Logging.setLog(Logging.LOGTYPE.info, "search general" , "search general", null);
			// Trimmed text is used both as the grid's edition name and as the query.
			String searchString = mSearchText.getText().toString().trim();
			mGridView.setEditionName(searchString);

			String url = "";
			try {
				// The trailing "&" lets further parameters follow the query: "red car" becomes
				// "red+car&".
				url = Global.COR_SEARCH_ITEMS_URL.replace("{query}", URLEncoder
						.encode(searchString, "utf-8")
						+ "&");
			} catch (UnsupportedEncodingException e) {
				url = Global.COR_SEARCH_ITEMS_URL.replace("{query}",
						searchString.replace(" ", "+") + "&");
				e.printStackTrace();
			}
			mGridView.setUrl(url);
			mGridView.setAdditionalParams("&order=-release_date");
			mGridView.setEditionGridType(EditionGridView.EDITION_GRID_TYPE_SEARCH);

			//Setting Google Analytics
			HashMap<String,String> trackParam = new HashMap<String,String>();
			trackParam.put("action_id", "Searchbar > Search name");
			trackParam.put("label_key", searchString);
			HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
			AppDelegate applicationQr = (AppDelegate) getApplication();
			Tracker t = AppDelegate.getTracker(
					Global.TrackerName.APP_TRACKER, mTrackers);

			GAnalyticsUtil.logEventWithGANew(SearchActivity.this, "Search", trackParam, t);			
			
			
			HashMap<String, String> event = new HashMap<String, String>();
			event.put("search_string", searchString);
			FBAppEventUtil fTracker = new FBAppEventUtil();
			
			fTracker.startSessionWithFBAppEvent(SearchActivity.this);
			fTracker.logEventWithFBAppEvent(SearchActivity.this, "Typing Search", event);
			
			mGridView.setTypeRequestItem(4);

		} else if (mSearchType == SEARCH_TYPE_PUBLISHERS) {

			mGridView.setPublisherId(mPublisherId);
			mGridView
					.setUrl(Global.COR_RETRIEVE_ITEM_URL + "?");
			// Publisher mode filters by vendor: vendorId 7 yields
			// "vendor_id=7&order=-release_date" after the "?" URL.
			mGridView.setAdditionalParams("vendor_id=" + vendorId
					+ "&order=-release_date");
			mGridView
					.setTypeRequestItem(6);

		} else if (mSearchType == SEARCH_TYPE_BACK_ISSUES) {
			Log.i("", "------> Search Activity SEARCH_TYPE_BACK_ISSUES");
			
			
			mGridView.setEditionGridType(EditionGridView.EDITION_GRID_TYPE_SEARCH);
			mGridView.setEditionId(mEditionId);
			mGridView.setUrl(Global.COR_RETRIEVE_ITEM_URL + "?");
			// Back issues are editions of the same brand released before releaseDate, newest
			// first.
			mGridView.setAdditionalParams("brand_id=" + brandId + "&release_date__lt=" + releaseDate + "&order=-release_date");
			mGridView
					.setTypeRequestItem(3);
		} else if (mSearchType == SEARCH_TYPE_ALSO_VIEWED) {
			mGridView.setEditionId(mEditionId);
			// Recommendations use the current edition id in the path and need no extra parameters.
			mGridView.setUrl(Global.COR_RETRIEVE_ITEM_RECOMMENDATIONS_URL
					.replace("{item_id}", String.valueOf(mEditionId)));
			mGridView.setAdditionalParams("");
			mGridView.setTypeRequestItem(2);
		}
		else if(mSearchType == SEARCH_TYPE_CAMPAIGN)
		{
			// The campaign id stored in payload fills the path placeholder.
			mGridView.setUrl(Global.COR_INDIVIDUAL_CAMPAIGN_ITEMS.replace("{campaign_id}", payload));
			mGridView.setAdditionalParams("platform_id=2");

		}
		else if(mSearchType == SEARCH_TYPE_BRAND_ID)
		{
			mGridView.setTypeRequestItem(5);			
			mGridView
			.setUrl(Global.COR_RETRIEVE_ITEM_URL + "?");
			mGridView.setAdditionalParams("brand_id=" + payload + "&order=-release_date");
		}
		else if(mSearchType == SEARCH_TYPE_FAVORITES)
		{
			// the media id is a brand id
			mGridView.setTypeRequestItem(5);
			mGridView.setUrl(Global.COR_RETRIEVE_ITEM_URL + "?");
			mGridView.setAdditionalParams("brand_id=" + mMediaId + "&order=-release_date");
		}
		// Clearing the data and resetting the limit make each search start from an empty grid and
		// the first page.
		mGridView.clearData();
		mGridView.setLimit1(0);
		mGridView.loadData(EditionGridView.EDITION_GRID_TYPE_SEARCH, "Search Activity");

	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryUtil.startSessionWithFlurry(SearchActivity.this, "Search");
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// A new Auth reads the same stored flags set during the deep-link handling in onCreate.
		Auth auth = new Auth(SearchActivity.this);
		boolean isClearUrlScheme = auth.isClearGAUrlScheme();
		boolean isGAFromUrlScheme = auth.isGAFromUrlScheme();
		
		String setActivityIdForClear = auth.getActivityIdForClearGAnalytic();
		// URL-scheme analytics data is cleared only if this very instance set it and clearing is
		// allowed, so another activity's deep-link data is left alone.
		if(setActivityIdForClear != null
				&& isClearUrlScheme 
				&& setActivityIdForClear.equalsIgnoreCase(toString())
				&& isGAFromUrlScheme){
			auth.setActivityIdForClearGAnalytic(null);
			auth.setGAFromUrlScheme(false);
			auth.setUtmSourceFromUrlScheme(null);
			auth.setUtmCampaignFromUrlScheme(null);
		}
		// Re-arms clearing for the next stop regardless of the outcome above.
		auth.setClearGAUrlScheme(true);
		
		
		FlurryUtil.endSessionWithFlurry(SearchActivity.this, "Search");
	}



 
	/**
	 * Asks the grid to refresh its adapter with its current data, without a new request.
	 */
	private void updateGridItem() {
		mGridView.updateAdapterData("Search Activity");

	}
	

	
	@Override
	protected void onPause() 
	{        
	     super.onPause();
	     AppEventsLogger.deactivateApp(this, getString(R.string.SCOOP_FEATURE_FB_APPLICATION_ID));
	}    
	

	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers the grid with the parent purchase activity on each resume.
		super.setEditionGridView(new EditionGridView[] { mGridView });
		uiHelper.onResume();
		fixBackgroundRepeat(mFrame);
        try {
            AppEventsLogger.activateApp(this, getString(R.string.SCOOP_FEATURE_FB_APPLICATION_ID));
            Settings.setAppVersion(getString(R.string.scoop_version_name));
        } catch (Exception ex) {
            Logging.setLog(Logging.LOGTYPE.error, "" , "Facebook Mobile App Install Ads", ex);
        }

		// Reloads results on every resume, using whatever mode was last chosen, including a tab
		// picked before leaving.
		search();


        


		
	}

    @Override
    public void onBackPressed() {
        // Result 1 is the value onActivityResult in this class treats specially, so a caller using
        // the same convention can tell a back exit.
        setResult(1);
        finish();
    }

    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Runs only for Done or an Enter key-down; the IME search action is excluded by the first
		// test.
		if (actionId != EditorInfo.IME_ACTION_SEARCH
				&& (actionId == EditorInfo.IME_ACTION_DONE
				|| event != null
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

			// Blank or whitespace-only text shows an error and leaves the event unconsumed.
			if (v.getText().toString().trim().equals("")) {
				showDialog(getString(R.string.search_error),
						getString(R.string.please_enter_your_search_criteria));
				return false;
			}
			// Typing a query always switches back to the general mode, even from a tab mode.
			mSearchType = SEARCH_TYPE_GENERAL;
            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            mSuggestListView.setVisibility(View.GONE);
			search();
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child result of 1 bypasses the parent handler; the Facebook helper still gets every
		// result.
		if(resultCode != 1)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	    try {
	        // Errors from the Facebook helper are ignored so the result handling never fails here.
	        uiHelper.onActivityResult(requestCode, resultCode, data);
	    } catch (Exception ex) {
	    }
    }

	@Override
	public void PurchaseOnResponse(int requestCode, JSONObject response) {

		super.PurchaseOnResponse(requestCode, response);
	}

	@Override
	public void onPreRequestDownloadPermission() {
	}

	@Override
	public void onDownloadPermissionSuccess(JSONObject data) {
	}

	@Override
	public void onPreExecute() {
	}


	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {

        // Any request failure empties and hides the suggestion list.
        mSuggestAdapter.clear();
        mSuggestAdapter.notifyDataSetChanged();
        mSuggestListView.setVisibility(View.GONE);

	}

	@Override
	public void onRequestSuccess(Object tag, JSONObject response) {
        mSuggestAdapter.clear();

        try {
            // This callback expects {"response": {"code": "200", "data": [...]}}; any other code
            // leaves the list cleared but unchanged in visibility.
            if(response.getJSONObject("response").getString("code").equals("200")){
                JSONArray arrValue =  response.getJSONObject("response").getJSONArray("data");
                for(int i= 0; i< arrValue.length() ; i++){
                    mSuggestAdapter.add(arrValue.getString(i));
                }

                mSuggestListView.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSuggestAdapter.notifyDataSetChanged();
    }

	@Override
	public void onRequestFailed(Object tag, JSONObject response) {
        mSuggestAdapter.clear();
        mSuggestAdapter.notifyDataSetChanged();
        mSuggestListView.setVisibility(View.GONE);
	}

	@Override
	public void onKeyPairError() {
	}

	private CustomButton btnBackIssue;
	@Override
	public void onClick(View se) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = 5 * (metrics.density);
		// Reference comparison works because the tags were set from these same Integer constants
		// in onCreate.
		if(se.getTag()== SEARCH_TYPE_BACK_ISSUES){
			mSearchType = SEARCH_TYPE_BACK_ISSUES;
			btnRecommendation.setSelected(false);
			btnBackIssue.setSelected(true);
			search();
		}
		else if(se.getTag() == RECOMMENDATION_TAG){
			mSearchType = SEARCH_TYPE_ALSO_VIEWED;
			btnRecommendation.setSelected(true);
			btnBackIssue.setSelected(false);
			search();
		}
		else if(se.getTag() == BACK_BUTTON_TAG){
			setResult(1);			
			finish();
		}
	}
	
	
	
	
	
	

    @Override
    public void call(Session session, SessionState state, Exception exception) {
    	Logging.setLog(Logging.LOGTYPE.debug, "state fb store" , "state=" + state.toString(), null);
    	SharedPreferences pref = getSharedPreferences("com.torberio.scoop",  0);
		pref.edit();
		Auth auth = new Auth(SearchActivity.this);
		if(auth.isCredentialValid()){
	
		}else{
			if (session.isOpened() && !auth.isCredentialValid()) {
				if (session != null && session.getState().isOpened()) {
					Log.i("sessionTokenDueDate", session
							.getExpirationDate().toLocaleString());
					Log.i("sessionApplication", session.getApplicationId());
					
					
					// The token must be stored before loginWithFacebook(), which reads it into the
					// request.
					token = session.getAccessToken();
				}
				loginWithFacebook();
				
			}else if(state.equals(SessionState.OPENING)){
			}else {
					// Reached for closed or failed session states, so the user's auth view is
					// logged out as well.
					mUserAuthView.logout();
				
				if (session != null && !session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
			}
		}

    }


    
    /**
     * Builds the exchange request from the stored Facebook token, this app's client id and a fixed
     * space-separated scope list.
     */
    private void loginWithFacebook(){
    	
    	
    	Session cekSession = Session.getActiveSession();
		Calendar expDate = Calendar.getInstance();
		
		JSONObject jsonRequest = new JSONObject();
		JSONArray actionsArray = new JSONArray();
		String scope = "can_read_write_public_ext can_read_write_public_cafe_partnership";
		try {
			jsonRequest.put("fb_access_token", token);
			jsonRequest.put("client_id", RequestInfo.getApp_id(getApplicationContext()));
			jsonRequest.put("scope", scope);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		

		requestForAuth(jsonRequest);
	}
	/**
	 * Posts the Facebook token to the login endpoint with its own listener, separate from the
	 * suggestion callbacks, showing the grid's loading view during the call.
	 */
	private void requestForAuth(JSONObject jsonRequest){
		TaskConnection task = new TaskConnection(SearchActivity.this);
		final Auth mAuth = new Auth(SearchActivity.this);

		task.setRequest(jsonRequest.toString());
		task.setUrl(Global.LOGIN_FB_CAS);
		task.setNeedAuthorization(true);
		task.setAuthorizationValue(mAuth.getAuthorization());
		task.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {		
			
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject data) {
				// Stays 0 if the field is missing, which then takes the normal sign-in path.
				int response_code = 0;
				try {
					response_code = data.getInt("response_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (response_code == 201) {
					openUpdateProfileView = true;
				}
				// Credentials and token are saved before the UI changes, so the views that open
				// next see the signed-in state.
				mAuth.saveAuthCredentialToCache(data);
				mAuth.saveToken(data);
				
				
				
				
				// Records that this account is connected through Facebook.
				SharedPreferences pref = getSharedPreferences("com.torberio.scoop",  0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("pref.fbconnect", true);
				editor.commit();	
				
				
				mGridView.getLoadingView().showViewWithParam(false, true);
				mUserAuthView.showAuthView(false, true);
				
				// The flag is reset before the profile view opens so a later login takes the
				// normal path.
				if(openUpdateProfileView){
					openUpdateProfileView = false;
					mUserAuthView.showUpdateProfileView();
				}else{
					mGridView.onSignInSuccess();
				}
				
				
			}
			
			@Override
			public void onTaskRequestFailed(Object tag, JSONObject data) {
				String message = "";
				try {
					// Uses the server's user message when present, otherwise a parse-error text.
					message = data.getString("user_message");
				} catch (JSONException e) {
					message = "Error while parsing response";
					e.printStackTrace();
				}			
				mGridView.getLoadingView().showViewWithParam(false, true);
				showDialog(SearchActivity.this.getBaseContext().getString(R.string.connection_error),
						message);
				
			}
			
			@Override
			public void onPreExecute() {
				// Loading view is shown here and hidden in each of the three outcome callbacks.
				mGridView.getLoadingView().showViewWithParam(true, true);
				
			}
			
			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
				
				mGridView.getLoadingView().showViewWithParam(false, true);
				showDialog(getString(R.string.connection_error),
						Util.generateMessageFromHttpResponseCode(SearchActivity.this, errorCode));
			}

		});
		task.executeRequest();
	}

    /**
     * Suggestion request could not connect: empty and hide the list.
     */
    @Override
    public void onTaskConnectionFailedWithErrorCode(Object o, int i) {
        mSuggestAdapter.clear();
        mSuggestAdapter.notifyDataSetChanged();
        mSuggestListView.setVisibility(View.GONE);
    }

    @Override
    public void onTaskRequestSuccess(Object o, JSONObject jsonObject) {
        mSuggestAdapter.clear();

        try {

            // The suggestion endpoint answers {"suggestions": [...]}; a missing array throws,
            // which leaves the list cleared but unchanged in visibility.
            JSONArray arrValue =  jsonObject.getJSONArray("suggestions");
            for(int i= 0; i< arrValue.length() ; i++){
                mSuggestAdapter.add(arrValue.getString(i));
            }

            mSuggestListView.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            e.printStackTrace();
        }
        mSuggestAdapter.notifyDataSetChanged();

    }

    @Override
    public void onTaskRequestFailed(Object o, JSONObject jsonObject) {
        // A failed suggestion response hides the list so stale items are not shown.
        mSuggestAdapter.clear();
        mSuggestAdapter.notifyDataSetChanged();
        mSuggestListView.setVisibility(View.GONE);
    }

}
