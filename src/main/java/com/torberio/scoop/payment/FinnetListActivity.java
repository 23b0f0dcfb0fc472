/*
 * Shows the user's transactions in two tabs, pending and successful, inside one list view. Each
 * tab is filled first from a local database cache and then from the server. loadData reads the
 * tab's cached table, shows it through processResult or the loading overlay, then calls
 * requestDataFromService, whose Task answers through the TaskListener callbacks. Paging state is
 * kept per tab in mLimit_1 and previousTotal (index 0 pending, 1 success), plus the shared
 * mLoading flag that onScroll reads. Pull-to-refresh, tab clicks and the search box each reset
 * those values before requesting again. requestPermissionDownload asks the server to allow
 * downloading one success entry and, on success, marks it complete in the cache and the adapter.
 */
package com.torberio.scoop.payment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.commonsware.cwac.ThumbnailAdapter;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.FlurryUtil;
import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.BackgroundRepeatActivity;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.store.element.EditionGridView;
import com.torberio.scoop.task.Task;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for several sources: the list requests it starts (TaskListener), the two
 * tab buttons and the back button (OnClickListener, told apart by view tag), the search field
 * (OnEditorActionListener), and endless paging (OnScrollListener).
 */
public class FinnetListActivity extends BackgroundRepeatActivity implements Task.TaskListener, View.OnClickListener,
	TrSuccessAdapter.FinnetDownloadListener, AbsListView.OnScrollListener, TextView.OnEditorActionListener {

	/**
	 * Tags are set on the buttons in onCreate and read back in onClick. onClick compares the tag
	 * it reads against these same objects, so each button's tag must be set from these fields.
	 */
	private static Integer PENDING_BUTTON_TAG = 2;
	private static Integer SUCCESS_BUTTON_TAG = 3;
	private static Integer BACK_BUTTON_TAG = 4;
	GlobalLoadingView mLoadingView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
		
	/**
	 * Set in requestDataFromService just before the request is built. A success-tab request is
	 * built and sent with this same Calendar, so both steps must see one value.
	 */
	private Calendar mCalDevice;
	private ImageButton btnBack;
	Button mPendingBtn, mSuccessBtn;
	ListView mTrPendingListView;
	TrPendingAdapter mTrPendingAdapter;
	/**
	 * Wraps mTrSuccessAdapter so cover thumbnails load into the views in IMAGE_ID. The success
	 * tab's list shows this wrapper, so success-tab changes are announced through it.
	 */
	ThumbnailAdapter thumbAdapter;
	TrSuccessAdapter mTrSuccessAdapter;	
    View footerView;
 	/**
 	 * Next server offset for each tab. An offset of 0 means the first page: processResult clears
 	 * the adapter first and rewrites the cache.
 	 */
 	private int mLimit_1[];
    /**
     * Page size sent as limit_2. The success-tab offset moves forward by this after each
     * successful response: 0, then 30, then 60.
     */
    private int mLimit_2 = 30;
    /**
     * Tab currently shown: 0 for pending, 1 for success. It is used to index mLimit_1 and
     * previousTotal.
     */
    private int TrStatusTab;
    /**
     * Adapter count per tab when the last page arrived. onScroll clears mLoading once the count
     * grows past it.
     */
    private int[] previousTotal;
    /**
     * True while a page is awaited, so onScroll does not send a second request.
     */
    private boolean mLoading;
    EditText mSearchText;
    FrameLayout frame;
    private EditionGridView mGridView[];
    
    /**
     * Adapter requirements for transaction library
     */
    private int IMAGE_ID[] = {R.id.imgCoverHistory};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finnet_activity_main);
		
		View articleView = findViewById(R.id.phone_frame);
        mIsPhone = articleView != null;
       	mIsPhone = (
       				(getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
       										== Configuration.SCREENLAYOUT_SIZE_NORMAL);
       	
       	Util.log("mIsPhone = " + mIsPhone);
		
		if(mIsPhone){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Starts out true so scrolling cannot page until the first rows raise the count past
		// previousTotal or a failure callback clears it.
		mLoading = true;
		TrStatusTab = 0;
		mLimit_1 = new int[2];
		mLimit_1[1] = mLimit_1[0] = 0;
		previousTotal = new int[2];
		previousTotal[1] = previousTotal[0] = 0;
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(R.color.loading_pull_color_pullrefresh_1, 
				   R.color.loading_pull_color_pullrefresh_2,
				   R.color.loading_pull_color_pullrefresh_3,
				   R.color.loading_pull_color_pullrefresh_4);
		
		// Refresh resets the pending tab's offset and count and asks the server for tab 0. Without
		// valid credentials it does nothing.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Auth auth = new Auth(FinnetListActivity.this);
				if(auth.isCredentialValid()){
					mSwipeRefreshLayout.setRefreshing(true);
					mLimit_1[0] = 0;
					previousTotal[0] = 0;
					mLoading = false;
					requestDataFromService(0);
				}
			}
		});
		
		frame = (FrameLayout)findViewById(R.id.frame);
		mLoadingView = (GlobalLoadingView)findViewById(R.id.global_loading_view);
		
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBack.setTag(BACK_BUTTON_TAG);
		
		mPendingBtn = (Button)findViewById(R.id.btn_trns_pending);
		mPendingBtn.setOnClickListener(this);
		mPendingBtn.setTag(PENDING_BUTTON_TAG);
		
		mSuccessBtn = (Button)findViewById(R.id.btn_trns_success);
		mSuccessBtn.setOnClickListener(this);
		mSuccessBtn.setTag(SUCCESS_BUTTON_TAG);
		
		mTrPendingListView = (ListView)findViewById(R.id.pending_transaction_list);
		mTrPendingListView.setOnScrollListener(this);
		mTrPendingAdapter = new TrPendingAdapter(this, new JSONArray());
		mTrPendingListView.setAdapter(mTrPendingAdapter);
		mTrSuccessAdapter = new TrSuccessAdapter(this, new JSONArray());
		mTrSuccessAdapter.setFinnetDownloadListener(this);
       
        footerView = getLayoutInflater().inflate(R.layout.footer_endless, null, true);
        
        AppDelegate application = (AppDelegate)getApplicationContext();
        // The thumbnail wrapper shares the application's image cache.
        thumbAdapter = new ThumbnailAdapter(this, mTrSuccessAdapter, application.getCache(), IMAGE_ID);	
       
        mSearchText = (EditText)findViewById(R.id.search_purchased);
        mSearchText.setOnEditorActionListener(this);
		// Without valid credentials no request is made. The tab buttons are disabled and the
		// search field is hidden.
		Auth auth = new Auth(this);
		if(auth.isCredentialValid()){
			loadData(TrStatusTab);
		} else {
			showDialog(getString(R.string.request_error_400_title), getString(R.string.you_have_to_signin_to_continue));
			setClickableButton(false);
			mSearchText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Session name must match the one ended in onStop.
		FlurryUtil.startSessionWithFlurry(this, "FinnetTransaction");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryUtil.endSessionWithFlurry(this, "FinnetTransaction");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		this.fixBackgroundRepeat(frame);
	}
	
	
	
	/**
	 * Loads the tab's whole cached table with no filter: finnet_temporary for 0,
	 * transaction_success otherwise. If the load throws, this returns null, and loadData treats
	 * null as no cached rows.
	 */
	private JSONObject loadFinnetTemporaryFromCache(int fTrStatusTab){
		
		try{
			String query = null;
			JSONObject response = DatabasePersistentData.loadData(
				this, 
		 		(fTrStatusTab == 0)?DatabasePersistentData.PersistentTable.finnet_temporary:DatabasePersistentData.PersistentTable.transaction_success,
		 		query,
		 		null);
			return response;
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Cached rows appear at once; with none, the loading overlay is shown instead. The server is
	 * then always asked. Because the offset is still 0, the server's rows replace the cached ones.
	 * Example: 5 cached pending rows show, the server returns 7, and processResult clears the list
	 * and adds those 7.
	 */
	public void loadData(int fTrStatusTab){
		JSONObject response = loadFinnetTemporaryFromCache(fTrStatusTab);
		JSONArray jsArrFinnetTemporary = null;
		try {
			// A null response throws here and is caught by the second catch, leaving the array
			// null.
			jsArrFinnetTemporary = response.getJSONObject("response").getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(jsArrFinnetTemporary != null && jsArrFinnetTemporary.length() > 0){			
			processResult(false, response, fTrStatusTab);
		} else {
			this.onBeforeExecute();
		}
		requestDataFromService(fTrStatusTab);
	}
	
	/**
	 * Adds the rows in response.data to the tab's adapter, clearing the adapter first when the
	 * tab's offset is 0. Success rows take download_status and download_percentage from
	 * Util.getDownloadStatus, looked up by code. Only server responses rewrite the cache.
	 */
	private void processResult(boolean isFromService, JSONObject response, int fTrStatusTab){
		JSONArray jsArrFinnetTemporary = null;
		try {
			jsArrFinnetTemporary = response.getJSONObject("response").getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(jsArrFinnetTemporary != null){
			if(mLimit_1[fTrStatusTab] == 0){
				if(fTrStatusTab == 0){
					mTrPendingAdapter.clear();
				} else {
					mTrSuccessAdapter.clear();
				}
			}
			if(jsArrFinnetTemporary.length() > 0){
				Util.log("- jsArrFinnetTemporary.length(): " + jsArrFinnetTemporary.length());
				for(int i = 0; i < jsArrFinnetTemporary.length(); i++){
					try {
						JSONObject jsEdition = jsArrFinnetTemporary.getJSONObject(i);
						
						if(fTrStatusTab == 0){
							mTrPendingAdapter.add(jsEdition);
						} else {
                            // A row with no code, or one whose status lookup fails, is skipped by
                            // the catch below; the rest of the page is still added.
                            JSONObject jsData = Util.getDownloadStatus(getApplicationContext(), jsEdition.getString("code"));
                            jsEdition.put("download_status", jsData.get("download_status"));
                            jsEdition.put("download_percentage", jsData.get("download_percentage"));
                            
							mTrSuccessAdapter.add(jsEdition);
						}
					} catch (Exception e) {
						Util.log("error add data=" + e.getMessage());
					}
				}
			}
		} else {
			if(isFromService){ //ini untuk mengentisipasi klo dari pertama sudah kosong, maka akan tampil msg box kosong, namun bila sebelumnya sudah ada isi, tidak ada msg box.
				if(mLimit_1[fTrStatusTab] == 0){
					if(fTrStatusTab == 0){
						mTrPendingAdapter.clear();
					} else {
						mTrSuccessAdapter.clear();
					}
				}
				if((fTrStatusTab == 0 && mTrPendingAdapter.getCount() == 0) || (fTrStatusTab == 1 && mTrSuccessAdapter.getCount() == 0)){
					showDialog(getString(R.string.request_error_400_title), "No Transaction found");
				}
			}
		}
		
		try {
			// Only a first-page server answer replaces the cache table. Old rows are deleted
			// before the new ones are inserted, so the cache holds just the first page.
			if(isFromService && jsArrFinnetTemporary != null && mLimit_1[fTrStatusTab] == 0){
				DatabasePersistentData.deleteData(
						this, 
						(fTrStatusTab == 0)?DatabasePersistentData.PersistentTable.finnet_temporary:DatabasePersistentData.PersistentTable.transaction_success,  
						null);
				DatabasePersistentData.insertData(
						this, 
						 (fTrStatusTab == 0)?DatabasePersistentData.PersistentTable.finnet_temporary:DatabasePersistentData.PersistentTable.transaction_success,  
						jsArrFinnetTemporary, null);
			}
		} catch (Exception e) {
			Util.log("error insert cache=" + e.getMessage());
		}
		
		// The success list is displayed through thumbAdapter, so that wrapper is the one notified.
		if(fTrStatusTab == 0){
			mTrPendingAdapter.notifyDataSetChanged();
		} else {
			thumbAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Builds the body with offset limit_1 and page size limit_2. The success tab also adds the
	 * trimmed search text when it is not empty, writing the trimmed text back into the field with
	 * the cursor at the end. Pending requests use the plain builder; success requests use the
	 * service-name builder with mCalDevice, which requestDataFromService sets first.
	 */
	private String getRequest(int fTrStatusTab){
		JSONObject data = new JSONObject();
		
		try {
			data.put("limit_1", mLimit_1[fTrStatusTab]);
			data.put("limit_2", mLimit_2);
			if(fTrStatusTab == 1){
				String strSearch = mSearchText.getText().toString().trim();
				mSearchText.setText(strSearch);
				mSearchText.setSelection(mSearchText.length());
				if(!strSearch.equals("")){
					data.put("search_string", strSearch);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		JSONObject request = data;
		
		String requestString;

		if(fTrStatusTab == 0){
			requestString = JSONRequestBuilder.buildRequest(this, request);
		} else {
			requestString = JSONRequestBuilder.buildRequest(this, request, Global.SERVICE_NAME.ShowUserLibrary, mCalDevice);
		}
		return requestString;
	}
	
	private void requestDataFromService(int fTrStatusTab){
		Task task = new Task(this);
		task.setUrl((fTrStatusTab == 0)?Global.TEMPORARY_LIBRARIES_URL:Global.SHOW_USER_LIBRARY_URL);
		// Must come before getRequest, which passes this Calendar to the request builder.
		mCalDevice = Calendar.getInstance();
		task.setRequest(getRequest(fTrStatusTab));
		if(fTrStatusTab == 1){
			task.setIsUsePairKey(true);
			task.setCalDevice(mCalDevice);
			task.setServiceName(Global.SERVICE_NAME.ShowUserLibrary);
		}
		task.setTaskListener(this);
		// The tag records the tab and offset as they were when the request was sent. Callbacks use
		// these values even if the user has switched tabs since.
		HashMap<String, Integer> hTag = new HashMap<String, Integer>();
		hTag.put("TrStatusTab", fTrStatusTab);
		hTag.put("mLimit_1", mLimit_1[fTrStatusTab]);
		task.setTag(hTag);
		task.executeRequest();
	}

	/**
	 * Left empty; loadData and search show the overlay themselves.
	 */
	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
		// Clearing mLoading lets the next scroll try the page again.
		onAfterExecute();
		mLoading = false;
	}

	@Override
	public void onRequestSuccess(Object tag, JSONObject response) {
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> hTag = (HashMap<String, Integer>)tag;
        int fTrStatusTab = 0;
        int fMLimit_1 = 0;
        
        fTrStatusTab = hTag.get("TrStatusTab");
        fMLimit_1 = hTag.get("mLimit_1");
		
		onAfterExecute();
		// Restores the offset this request was sent with, so processResult clears the list only
		// for a first-page answer. Only the success tab then moves forward. Example: sent at 30,
		// processed at 30, next request at 60. The pending offset stays 0, so onScroll never pages
		// the pending tab.
		mLimit_1[fTrStatusTab] = fMLimit_1;
		processResult(true, response, fTrStatusTab);
		if(fTrStatusTab != 0){
			mLimit_1[fTrStatusTab] = fMLimit_1 + mLimit_2; //ini bila sudah masa request berikutnya, barulah di ganti di sini.
		}
	}

	@Override
	public void onRequestFailed(Object tag, JSONObject response) {
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> hTag = (HashMap<String, Integer>)tag;
        int fTrStatusTab = 0;
        int fMLimit_1 = 0;
        
        fTrStatusTab = hTag.get("TrStatusTab");
        fMLimit_1 = hTag.get("mLimit_1");
		
        int code = 0;
		onAfterExecute();
		
		try {
			// The code stays 0 when the response or its body cannot be read.
			code = response.getJSONObject("response").getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A 400 is treated as no data. At offset 0 it empties the cache table and the list. For
		// the success tab it also hides the footer, ending further paging. Any other code, or one
		// that cannot be read and stays 0, lets paging try again.
		if(code == 400){			
			if(fMLimit_1 == 0){
				try {
					DatabasePersistentData.deleteData(
				           this, 
				           (fTrStatusTab == 0)?DatabasePersistentData.PersistentTable.finnet_temporary:DatabasePersistentData.PersistentTable.transaction_success,  
				           null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(fTrStatusTab == 0){
					mTrPendingAdapter.clear();
					mTrPendingAdapter.notifyDataSetChanged();
				} else {
					mTrSuccessAdapter.clear();
					thumbAdapter.notifyDataSetChanged();
				}
				showDialog(getString(R.string.request_error_400_title), "No Transaction found");
			}
			if(fTrStatusTab == 1){
				footerView.setVisibility(View.GONE);
			}
		} else {
			mLoading = false;
		}
	}

	@Override
	public void onKeyPairError() {
		onAfterExecute();
		mLoading = false;
	}

	/**
	 * Background color of the selected tab button.
	 */
	private int getBackgroundActiveColor(){
		return getResources().getColor(R.color.global_color_theme);
	}
	
	/**
	 * Background color of the unselected tab button.
	 */
	private int getBackgroundInActiveColor(){
		return getResources().getColor(R.color.top_menu_color);
	}
	
	/**
	 * Switching tabs resets that tab's offset and count, recolors both buttons, puts the tab's
	 * adapter on the list (the pending adapter or the thumbnail wrapper) and reloads. Clicking the
	 * tab already shown does nothing. Only the success tab shows the search field.
	 */
	@Override
	public void onClick(View v) {
		if(v.getTag() == PENDING_BUTTON_TAG){
			if(TrStatusTab != 0){
				TrStatusTab = 0;
				mLimit_1[TrStatusTab] = 0;
				previousTotal[TrStatusTab] = 0;
				mPendingBtn.setBackgroundColor(getBackgroundActiveColor());
				mSuccessBtn.setBackgroundColor(getBackgroundInActiveColor());
				Util.hideKeyboard(this, mSearchText);
				mSearchText.setVisibility(View.GONE);				
				mTrPendingListView.setAdapter(mTrPendingAdapter);
				loadData(TrStatusTab);
			}
		}else if(v.getTag() == SUCCESS_BUTTON_TAG){
			if(TrStatusTab != 1){
				TrStatusTab = 1;
				mLimit_1[TrStatusTab] = 0;
				previousTotal[TrStatusTab] = 0;
				mPendingBtn.setBackgroundColor(getBackgroundInActiveColor());
				mSuccessBtn.setBackgroundColor(getBackgroundActiveColor());
				mSearchText.setVisibility(View.VISIBLE);				
				mTrPendingListView.setAdapter(thumbAdapter);
				loadData(TrStatusTab);
			}
		} else if(v.getTag() == BACK_BUTTON_TAG){
			finish();
		}
	}
	
    /**
     * Sends the entry's code, as a one-element edition_codes array, to the download-permission
     * service with pair key and device time. On success it toasts each returned content_name,
     * marks the entry complete at 100% in both the transaction_success cache and the adapter, and
     * flags the store to refresh.
     */
    public void requestPermissionDownload(JSONObject jsEdition){
        
        try{
            jsEdition.getString("name");
        } catch (Exception e){
            Util.log("requestPermissionDownload=" + e.getMessage());
        }
        
        JSONObject data = new JSONObject();
        String position = "";
        try{
            String editionCode = jsEdition.getString("code");
            JSONArray jsArrCodes = new JSONArray();
            jsArrCodes.put(editionCode);
            data.put("edition_codes", jsArrCodes);
        } catch (Exception e) {
            Util.log("requestPermissionDownload=" + e.getMessage());
        }
        
        Calendar calDevice2 = Calendar.getInstance();

        String request = JSONRequestBuilder.buildRequest(
            this,
            data,
            Global.SERVICE_NAME.DownloadPermission,
            calDevice2);
        
        Task requestPermissionTask = new Task(this);
        requestPermissionTask.setUrl(Global.DOWNLOAD_PERMISSION);
        requestPermissionTask.setIsUsePairKey(true);
        requestPermissionTask.setCalDevice(calDevice2);
        requestPermissionTask.setServiceName(Global.SERVICE_NAME.DownloadPermission);
        requestPermissionTask.setTag(position);
        requestPermissionTask.setRequest(request);
        
        requestPermissionTask.setTaskListener(new Task.TaskListener() {
            
            @Override
            public void onRequestSuccess(Object tag, JSONObject response) {
                onAfterExecute();
                
                try {
                    JSONArray jsData = response.getJSONObject("response").getJSONArray("data");
                    if(jsData != null && jsData.length() > 0){
                    	AppDelegate application = (AppDelegate)getApplicationContext();
                        for(int i = 0; i < jsData.length(); i++){
                            Toast.makeText(getBaseContext(), 
                                      String.format(getString(R.string.downloading_magazine), jsData.getJSONObject(i).getString("content_name")),
                                      Toast.LENGTH_LONG)
                                      .show();
                        }
                        
                        //update status in db
                        JSONObject jsUpdate = new JSONObject();
                        jsUpdate.put("name", jsEdition.getString("name"));
                        jsUpdate.put("code", jsEdition.getString("code"));
                        jsUpdate.put("download_status", Global.DOWNLOAD_STATUS.Complete.ordinal());
                        jsUpdate.put("download_percentage", 100);
                        
                        DatabasePersistentData.updateData(getBaseContext(),
                                                          DatabasePersistentData.PersistentTable.transaction_success,
                                                          jsUpdate,
                                                          "code=" + DatabaseUtils.sqlEscapeString(jsEdition.getString("code")));
                        
                        // Finds the passed object among the adapter's rows. Any exception from the
                        // lookup or the updates is logged by the catch below.
                        int adapterPos = mTrSuccessAdapter.getPosition(jsEdition);
                        mTrSuccessAdapter.getItem(adapterPos).put("download_status", Global.DOWNLOAD_STATUS.Complete.ordinal());
                        mTrSuccessAdapter.getItem(adapterPos).put("download_percentage", 100);
                        
                        mTrSuccessAdapter.notifyDataSetChanged();
                        
                        // Tells the application the store view should reload.
                        application.setIsStoreShouldRefresh(true);
                    }
                } catch (Exception e) {
                    Util.log("requestPermissionDownload=" + e.getMessage());
                }
            }
            
            @Override
            public void onPreExecute() {
                // Unlike the list requests, this task shows the overlay itself when it starts.
                onBeforeExecute();
            }
            
            @Override
            public void onKeyPairError() {
                onAfterExecute();
            }
            
            @Override
            public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
            	onAfterExecute();
                switch(responseCode){
                // Codes 408 and 600 get a short toast; any other code gets a modal dialog.
                case 408:
                case 600:
                    Toast.makeText(FinnetListActivity.this, Util.generateMessageFromHttpResponseCode(FinnetListActivity.this, responseCode), Toast.LENGTH_LONG).show();
                    break;
                default:
                    showDialog(getString(R.string.connection_error),
                    		Util.generateMessageFromHttpResponseCode(FinnetListActivity.this, responseCode));
                	break;
                }
            }
            
            @Override
            public void onRequestFailed(Object tag, JSONObject response) {
            	onAfterExecute();
                try {
                    // If the server message cannot be read, nothing is shown and the error is only
                    // logged.
                    showDialog(getString(R.string.request_error), response.getJSONObject("response").getString("message"));
                } catch (Exception e) {
                    Util.log("requestPermissionDownload=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        
        requestPermissionTask.executeRequest();
        
        // Grid views, when present, are marked complete right after the request is started,
        // without waiting for its answer.
        if(mGridView != null){
	        try {
	            String edition_code = jsEdition.getString("edition_code");
	            for(EditionGridView gridView : mGridView){
	                gridView.updateState(edition_code, Global.DOWNLOAD_STATUS.Complete.ordinal(), 0);
	                gridView.updateAdapterData("FinetListAcitivy");
	            }
	        } catch (Exception e){
	            Util.log("requestPermissionDownload=" + e.getMessage());
	            e.printStackTrace();
	        }
        }
        
    }

	@Override
	public void finnetBtnDownloadOnClick(Object data) {
        JSONObject jsEdition = (JSONObject)data;
	}

	@Override
	public void finnetBtnDownloadedOnClick() {
		
	}
	
	/**
	 * Disabling the tabs while loading keeps a second tab request from starting.
	 */
	public void setClickableButton(boolean clickable){
		mPendingBtn.setClickable(clickable);
		mSuccessBtn.setClickable(clickable);
	}
	
	/**
	 * Paired with onAfterExecute, which every callback path calls to undo this.
	 */
	public void onBeforeExecute(){
		mLoadingView.showViewWithParam(true, true);
        setClickableButton(false);
	}
	
	/**
	 * Also stops the pull-to-refresh spinner, which onRefresh started.
	 */
	public void onAfterExecute(){
		mLoadingView.showViewWithParam(false, true);
        setClickableButton(true);
        if(mSwipeRefreshLayout != null){
        	mSwipeRefreshLayout.setRefreshing(false);
        }
	}

	/**
	 * Endless paging. First, mLoading clears once the count grows past previousTotal, and the new
	 * count is recorded. Then, if the offset is not 0, nothing is loading, and the count is within
	 * mLimit_2 of the first visible item, the next page is requested. Example: the count goes 0 to
	 * 30, so mLoading clears. With offset 30 and first visible 0, 30 <= 30, so a request is sent.
	 * Counts come from mTrSuccessAdapter on both tabs.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLoading == true) {
            if (mTrSuccessAdapter.getCount() > previousTotal[TrStatusTab]) {
                mLoading = false;
                previousTotal[TrStatusTab] = mTrSuccessAdapter.getCount();
            }
        }
        
        if (mLimit_1[TrStatusTab] != 0 && !mLoading && (mTrSuccessAdapter.getCount() <= (mLimit_2 + firstVisibleItem))) {
            mLoading = true;
            requestDataFromService(TrStatusTab);
            if(TrStatusTab == 1){
            	// The footer shows only after at least one full page is loaded.
            	if(mTrSuccessAdapter.getCount() >= mLimit_2){
            		footerView.setVisibility(View.VISIBLE);
            	}
            }
        }
        
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the search key to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH){
			return false;
		}

		// Because && binds tighter than ||, a DONE action matches without reading event.
		if(actionId == EditorInfo.IME_ACTION_DONE ||
			event.getAction() == KeyEvent.ACTION_DOWN &&
			event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			
			search();
			return true;
		}
			
		return false;
	}
	
	/**
	 * Restarts the current tab from offset 0 with an empty success list and the overlay showing.
	 * The search text is sent only when the current tab is 1.
	 */
	private void search(){
		Util.hideKeyboard(this, mSearchText);
		mLimit_1[TrStatusTab] = 0;
		previousTotal[TrStatusTab] = 0;
		mLoading = false;
		mTrSuccessAdapter.clear();
		onBeforeExecute();
		requestDataFromService(TrStatusTab);
	}


}
