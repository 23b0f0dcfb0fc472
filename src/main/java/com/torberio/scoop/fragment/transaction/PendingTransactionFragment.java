/*
 * Shows a user's transactions in two tabs that share one ListView: tab 0 lists pending payments,
 * and tab 1 lists paid items whose rows can start downloads. Tab 0 makes two authorized GET
 * requests in turn, first for pending payments and then for the orders behind them, and merges the
 * two into rows of name, price, status and payment code. Tab 1 posts a pair-key signed
 * ShowUserLibrary request carrying an offset and optional search text. Both paths end in
 * processResult, which fills the tab's adapter, copies first-page replies into a per-tab database
 * table and refreshes the list. The current tab (TrStatusTab) and the per-tab offsets (mLimit_1)
 * are shared by the tab buttons, search, swipe refresh and scrolling, and each success or failure
 * callback ends in onAfterExecute.
 */
package com.torberio.scoop.fragment.transaction;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.commonsware.cwac.ThumbnailAdapter;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.FlurryUtil;
import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Global.DOWNLOAD_STATUS;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.config.Logging.LOGTYPE;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.payment.TrPendingAdapter;
import com.torberio.scoop.payment.TrSuccessAdapter;
import com.torberio.scoop.payment.TrSuccessAdapter.FinnetDownloadListener;
import com.torberio.scoop.store.element.EditionGridView;
import com.torberio.scoop.task.Task;
import com.torberio.scoop.task.Task.TaskListener;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.task.TaskConnection.TaskConnectionListener;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to two request helpers: Task callbacks carry tab 1 library replies, and TaskConnection
 * callbacks carry tab 0 pending-payment replies, told apart by their tag.
 */
public class PendingTransactionFragment extends Fragment implements TaskListener, OnClickListener, FinnetDownloadListener, OnScrollListener, OnEditorActionListener, TaskConnectionListener {

	/**
	 * Page size sent as "limit_2" for tab 1 and as "limit" for tab 0; tab 1's offset grows by this
	 * amount after each successful page.
	 */
	private int mLimit_2 = 30;
	private static final int PENDING_BUTTON_TAG = 1;
	private static final int SUCCESS_BUTTON_TAG = 2;
	private static final int BACK_BUTTON_TAG = 3;
	private static final String PENDING_TRANSACTION_TAG = "pending transaction";
	private static final String ORDER_TAG = "order";

	ListView mTrPendingListView;

	private Activity act;

	ThumbnailAdapter thumbAdapter;

	FrameLayout frame;

	private int viewContainerId;

	Button mPendingBtn;
	Button mSuccessBtn;

	/**
	 * Selected tab, used as the index into mLimit_1 and previousTotal: 0 is pending and 1 is
	 * success.
	 */
	private int TrStatusTab;

	/**
	 * Per-tab paging offset, indexed by tab. A value of 0 means the next reply replaces the list
	 * and the cache instead of appending to them.
	 */
	private int mLimit_1 [];
	/**
	 * Per-tab counter, reset to 0 wherever the matching offset is reset.
	 */
	private int previousTotal [];

	private boolean mLoading;

	// cache id image view in single list detail
	private int [] IMAGE_ID = {
			R.id.imgCoverHistory
	};

	private FragmentTransaction fragTransaction;

	GlobalLoadingView mLoadingView;

	//Finnet
	TrPendingAdapter mTrPendingAdapter;
	TrSuccessAdapter mTrSuccessAdapter;
	private View footerView;
	private Auth auth;

	private EditText mSearchText;
	private SwipeRefreshLayout mSwipeRefreshLayout;


	private RelativeLayout btnBackLayout;
	private ImageButton btnBack;

	/**
	 * Grids updated to the Complete state after a download permission request is sent, when this
	 * array is set.
	 */
	private EditionGridView mGridView[];

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.finnet_activity_main, null);
	}


	public void onAttach(Activity activity) {
		act = activity;
		super.onAttach(activity);
	}


	public void onActivityCreated(Bundle savedInstanceState) {

		initView();
		// Requires the fragment's root view to be attached to a parent, whose id is read as the
		// container id.
		viewContainerId = ((ViewGroup)getView().getParent()).getId();

		fragTransaction = this.getFragmentManager().beginTransaction();

		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		getActivity().findViewById(R.id.phone_frame);

		auth = new Auth(this.getActivity());

		mLoading = true;

		TrStatusTab = 0;

		// Both tabs start at offset 0, so the first reply for each tab replaces its list and
		// cache.
		mLimit_1 = new int[2];
		mLimit_1[1] = mLimit_1[0] = 0;

		previousTotal = new int[2];
		previousTotal[1] = previousTotal[0] = 0;

		mTrPendingListView = (ListView) getActivity().findViewById(R.id.pending_transaction_list);

		// Swipe to refresh
		mSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(R.color.loading_pull_color_pullrefresh_1, R.color.loading_pull_color_pullrefresh_2,
											R.color.loading_pull_color_pullrefresh_3, R.color.loading_pull_color_pullrefresh_4);

		// The refresh always reloads tab 0 by resetting only index 0, whichever tab is showing.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				Auth auth = new Auth(getActivity());

				if (auth.isCredentialValid()) {

					mSwipeRefreshLayout.setRefreshing(true);

					mLimit_1[0] = 0;
					previousTotal[0] = 0;
					mLoading= false;

					requestDataFromService(0);

				} else {

					// With invalid credentials no request is sent, so the spinner is stopped here;
					// otherwise onAfterExecute stops it.
					mSwipeRefreshLayout.setRefreshing(false);

				}
			}
		});

		frame = (FrameLayout)getActivity().findViewById(R.id.frame);
		mLoadingView = (GlobalLoadingView) getActivity().findViewById(R.id.global_loading_view);

		mPendingBtn = (Button) getActivity().findViewById(R.id.btn_trns_pending);
		mPendingBtn.setOnClickListener(this);
		mPendingBtn.setTag(PENDING_BUTTON_TAG);

		mSuccessBtn = (Button) getActivity().findViewById(R.id.btn_trns_success);
		mSuccessBtn.setOnClickListener(this);
		mSuccessBtn.setTag(SUCCESS_BUTTON_TAG);

		// Both adapters start empty. The list shows the pending adapter first, matching
		// TrStatusTab 0.
		mTrPendingAdapter = new TrPendingAdapter(getActivity(), new JSONArray());
		mTrPendingListView.setAdapter(mTrPendingAdapter);
		mTrSuccessAdapter = new TrSuccessAdapter(getActivity(), new JSONArray());
		mTrSuccessAdapter.setFinnetDownloadListener(this);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		footerView = inflater.inflate(R.layout.footer_endless, null, true);

		AppDelegate application = (AppDelegate) getActivity().getApplicationContext();
		// Wraps mTrSuccessAdapter to load cover images; the list shows it while tab 1 is selected.
		thumbAdapter = new ThumbnailAdapter(getActivity(), mTrSuccessAdapter, application.getCache(), IMAGE_ID);

        mSearchText = (EditText) getActivity().findViewById(R.id.search_purchased);
        mSearchText.setOnEditorActionListener(this);
        
        Auth auth = new Auth(this.getActivity());
	    // Only a valid login loads tab 0; otherwise the tabs stay unclickable and search is
	    // hidden.
	    if (auth.isCredentialValid()) {
	    	loadData(TrStatusTab);
	    } else {
	    	setClickableButton(false);
	    	mSearchText.setVisibility(View.GONE);
	    }

		// The back controls exist only when the detail header is in the layout, so they are looked
		// up and wired just in that case.
		if (getActivity().findViewById(R.id.header_fragment_detail) != null) {
			btnBackLayout 	= (RelativeLayout) getActivity().findViewById(R.id.btn_back_layout);
			btnBack 		= (ImageButton) getActivity().findViewById(R.id.btn_back);
			
			btnBackLayout.setTag(BACK_BUTTON_TAG);
			btnBack.setTag(BACK_BUTTON_TAG);

			btnBackLayout.setOnClickListener(this);
			btnBack.setOnClickListener(this);
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onStart() {
		super.onStart();
		// Opens an analytics session under "FinnetTransaction", which onStop closes under the same
		// name.
		FlurryUtil.startSessionWithFlurry(getActivity(), "FinnetTransaction");

	}

	public void onStop() {
		super.onStop();
		FlurryUtil.endSessionWithFlurry(getActivity(), "FinnetTransaction");
	}

	public void onResume() {
		super.onResume();

	}

	/**
	 * Picks the table by tab (finnet_temporary for 0, transaction_success otherwise) and loads it
	 * with a null where clause. Any exception is printed and yields null.
	 */
	private JSONObject loadFinnetTemporaryFromCache(int fTrStatusTab) {

		try {

			String where = null;
			
			JSONObject jsCache  = DatabasePersistentData.loadData(getActivity(), 
					(fTrStatusTab == 0) ? 
							PersistentTable.finnet_temporary : 
								PersistentTable.transaction_success, where, null);

            return jsCache;
            
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	public void loadData(int fTrStatusTab) {

		requestDataFromService(fTrStatusTab);

	}


	/**
	 * Merges one reply into the tab's adapter. fFromService marks data that came from the network;
	 * only such data may clear the pending list on an empty result or overwrite the cache. It
	 * reads mLimit_1[fTrStatusTab] to tell a first page from a later one.
	 */
	private void processResult(boolean fFromService, JSONObject result, int fTrStatusTab) {

		JSONArray jsArrFinnetTemporary = null;

		try {
			// Tab 0 reads "pending_transaction" (singular), the key requestDetailOrder writes, tab 1
			// the data of the ShowUserLibrary reply. A missing key leaves the array null and sends
			// the flow to the else branch.
			jsArrFinnetTemporary = (fTrStatusTab == 0) ? result.getJSONArray("pending_transaction") :
				result.getJSONObject("response").getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (jsArrFinnetTemporary != null) {

			// On a first page (offset 0) the adapter is cleared before adding, so the reply
			// replaces the rows; later pages append.
			if (mLimit_1[fTrStatusTab] == 0 && fTrStatusTab == 0) {
				mTrPendingAdapter.clear();
			} else if (mLimit_1[fTrStatusTab] == 0) {
				mTrSuccessAdapter.clear();
			}

			if (jsArrFinnetTemporary.length() > 0) {

				Util.log("- jsArrFinnetTemporary.length(): "+jsArrFinnetTemporary.length());

				for (int i = 0; i < jsArrFinnetTemporary.length(); i++) {

					try {
						JSONObject jsEdition = jsArrFinnetTemporary.getJSONObject(i);
						if (fTrStatusTab == 0) {
							mTrPendingAdapter.add(jsEdition);
						} else {
							// Success rows get the local download state for their "code" before
							// they are added.
							JSONObject jsData = Util.getDownloadStatus(getActivity().getApplicationContext(), jsEdition.getString("code"));
							jsEdition.put("download_status", jsData.get("download_status"));
							jsEdition.put("download_percentage", jsData.get("download_percentage"));

							mTrSuccessAdapter.add(jsEdition);
						}
					} catch (Exception e) {
						// A bad entry, such as a success row without "code", is logged and skipped
						// while the rest are still added.
						Util.log("error add data="+e.getMessage());
					}


				}

			}

		} else {

			// A missing array clears only the pending list, and only for a first-page network
			// reply; the success list keeps its rows.
			if (fFromService && mLimit_1[fTrStatusTab] == 0  && fTrStatusTab == 0) {
				mTrPendingAdapter.clear();
			}

		}

		try {

			// The cache table is replaced wholesale, by delete then insert, just for first-page
			// network replies, so it holds at most the first page.
			if (fFromService && jsArrFinnetTemporary != null && mLimit_1[fTrStatusTab] == 0) {
				DatabasePersistentData.deleteData(getActivity(), 
						(fTrStatusTab == 0) ? PersistentTable.finnet_temporary : PersistentTable.transaction_success, null);

				DatabasePersistentData.insertData(getActivity(), 
						(fTrStatusTab == 0) ? PersistentTable.finnet_temporary : PersistentTable.transaction_success, jsArrFinnetTemporary, null);
			}
		} catch (Exception e) {
			Util.log("error insert cache="+e.getMessage());
		}

		// Tab 1 notifies the thumbnail wrapper because the list's adapter is the wrapper, not
		// mTrSuccessAdapter.
		if (fTrStatusTab == 0) {
			mTrPendingAdapter.notifyDataSetChanged();
		} else {
			thumbAdapter.notifyDataSetChanged();
		}


	}

	/**
	 * Starts the network load for a tab at its current offset. Tab 1 replies arrive in
	 * onRequestSuccess or onRequestFailed, and tab 0 replies in the TaskConnection callbacks.
	 */
	private void requestDataFromService(int fTrStatusTab) {

		// Tab 1 asks for the user's paid items, a pair-key signed request; blank search text sends
		// no "search_string".
		if (fTrStatusTab == 1) {

			JSONObject data = new JSONObject();
			try {
				data.put("limit_1", mLimit_1[fTrStatusTab]);
				data.put("limit_2", mLimit_2);
				String strSearch = mSearchText.getText().toString().trim();
				// Writes the trimmed text back and moves the cursor to its end, so the field shows
				// exactly what was searched.
				mSearchText.setText(strSearch);
				mSearchText.setSelection(mSearchText.length());
				if (!strSearch.equals("")) {
					data.put("search_string", strSearch);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The same Calendar goes to the request builder and the task, so both use one device
			// time.
			Calendar calDevice = Calendar.getInstance();
			Task task = new Task(getActivity());
			task.setUrl(Global.SHOW_USER_LIBRARY_URL);
			task.setRequest(JSONRequestBuilder.buildRequest(getActivity(), data, Global.SERVICE_NAME.ShowUserLibrary, calDevice));
			task.setIsUsePairKey(true);
			task.setCalDevice(calDevice);
			task.setServiceName(Global.SERVICE_NAME.ShowUserLibrary);
			task.setTaskListener(this);
			// Records the tab and offset at send time for onRequestSuccess and onRequestFailed.
			HashMap<String, Integer> hTag = new HashMap<String, Integer>();
			hTag.put("TrStatusTab", fTrStatusTab);
			hTag.put("mLimit_1", mLimit_1[fTrStatusTab]);
			task.setTag(hTag);
			task.executeRequest();
			return;
		}

		Auth auth = new Auth(this.getActivity());
		TaskConnection taskConn = new TaskConnection(getActivity());
		int SCOOP_APPLICATION_ID = getResources().getInteger(R.integer.SCOOP_APPLICATION_ID);

		// With offset 0 the query reads
		// "?limit=30&offset=0&user_id=<id>&payment_gateway_id=5,6&client_id=<app id>", the two
		// gateway ids joined as one comma list.
		String url = Global.COR_PAYMENTS_PENDING+
				"?limit="+mLimit_2+
				"&offset="+mLimit_1[fTrStatusTab]+
				"&user_id="+auth.getUserId()+
				"&payment_gateway_id="+5+","+6+
				"&client_id="+SCOOP_APPLICATION_ID;

		taskConn.setUrl(url);
		taskConn.setNeedAuthorization(true);
		taskConn.setAuthorizationValue(auth.getAuthorization());
		taskConn.setRequestMethod("GET");
		taskConn.setRequest("");
		taskConn.setTaskConnectionListener(this);
		// This tag is what lets onTaskRequestSuccess pass the reply on to requestDetailOrder.
		taskConn.setTag(PENDING_TRANSACTION_TAG);
		taskConn.executeRequest();

	}

	@Override public void onPreExecute() {}

	@Override public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
		onAfterExecute();
	}

	@SuppressWarnings("unchecked")
	@Override public void onRequestSuccess(Object tag, JSONObject response) {

		// The tag is the map built in requestDataFromService, which holds the tab and the offset
		// it was sent with.
		HashMap<String, Integer> hTag = (HashMap<String, Integer>) tag;
		int fTrStatusTab = hTag.get("TrStatusTab");
		int fMLimit_1 = hTag.get("mLimit_1");

		onAfterExecute();

		// Restores the offset the request was sent with before processResult reads it, so a reply
		// is judged as first page or later page by its own offset.
		mLimit_1[fTrStatusTab] = fMLimit_1;

		processResult(true, response, fTrStatusTab);

		// Only tab 1 advances. For example, a reply sent at offset 0 leaves mLimit_1[1] at 30, and
		// the next request at 30 leaves it at 60.
		if (fTrStatusTab != 0) {
			mLimit_1[fTrStatusTab] = mLimit_2 + fMLimit_1;
		}

	}

	@SuppressWarnings("unchecked")
	@Override public void onRequestFailed(Object tag, JSONObject response) {

		HashMap<String, Integer> hTag = (HashMap<String, Integer>) tag;
		int fTrStatusTab = hTag.get("TrStatusTab");
		int fMLimit_1 = hTag.get("mLimit_1");

		onAfterExecute();

		// Stays 0 when the reply has no response.code, so only an explicit 400 clears anything.
		int code = 0;
		try {
			code = response.getJSONObject("response").getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A 400 on a first page empties the tab's cache table, and for tab 0 also the visible
		// list; the success list is left as is.
		if (code == 400) {

			if (fMLimit_1 == 0) {

				try {

					DatabasePersistentData.deleteData(getActivity(), 
							(fTrStatusTab == 0) ? 
									PersistentTable.finnet_temporary : 
										PersistentTable.transaction_success, null);


				} catch (Exception e) {
					e.printStackTrace();
				}

				if (fTrStatusTab == 0) {
					mTrPendingAdapter.clear();
					mTrPendingAdapter.notifyDataSetChanged();
				}

			}

			// On tab 1 a 400 at any offset hides the endless-loading footer.
			if (fTrStatusTab == 1) {

				footerView.setVisibility(View.GONE);

			}

		}

	}

	@Override public void onKeyPairError() {
		onAfterExecute();
	}


	/**
	 * Colour for the selected tab's button; the method below gives the colour for the unselected
	 * one.
	 */
	private int getBackgroundActiveColor() 	{ return getResources().getColor(R.color.global_color_theme); }
	private int getBackgroundInActiveColor(){ return getResources().getColor(R.color.top_menu_color); }

	
	@Override
	public void onClick(View v) {

		// Each wired view carries one of the three Integer tags set in initView, compared here by
		// unboxing.
		Integer idButton = (Integer) v.getTag();

		if(idButton == PENDING_BUTTON_TAG) {

			// Tapping the tab that is already selected does nothing, so the list is not reloaded.
			if (TrStatusTab != 0) {

				TrStatusTab = 0;

				mLimit_1[TrStatusTab] = 0;
				previousTotal[TrStatusTab] = 0;

				mPendingBtn.setBackgroundColor(getBackgroundActiveColor());
				mSuccessBtn.setBackgroundColor(getBackgroundInActiveColor());

				// The search field belongs only to tab 1, so the keyboard is closed and the field
				// hidden when leaving it.
				Util.hideKeyboard(getActivity(), mSearchText);
				mSearchText.setVisibility(View.GONE);
				mTrPendingListView.setAdapter(mTrPendingAdapter);

				loadData(TrStatusTab);

			}

		} else if(idButton == SUCCESS_BUTTON_TAG) {

			if (TrStatusTab != 1) {

				TrStatusTab = 1;

				mLimit_1[TrStatusTab] = 0;
				previousTotal[TrStatusTab] = 0;

				mPendingBtn.setBackgroundColor(getBackgroundInActiveColor());
				mSuccessBtn.setBackgroundColor(getBackgroundActiveColor());

				mSearchText.setVisibility(View.VISIBLE);
				// Tab 1 shows the thumbnail wrapper around the success adapter so that covers load
				// into R.id.imgCoverHistory.
				mTrPendingListView.setAdapter(thumbAdapter);

				loadData(TrStatusTab);

			}

		} else if(idButton == BACK_BUTTON_TAG) {
			
			// Back pops the fragment manager's back stack.
			getFragmentManager().popBackStack();
		}

	}

	/**
	 * Asks the server for download permission for one success row's "code". Granted entries are
	 * queued in the application's download list, and the row is marked Complete in the
	 * transaction_success cache.
	 */
	public void requestPermissionDownload(JSONObject jsEdition) {

		try {
			// This read only logs when the row has no "name".
			jsEdition.getString("name");
		} catch(Exception e) {
			Util.log("requestPermissionDownload="+e.getMessage());
		}


		JSONObject data = new JSONObject();
		// Sent as the task tag; the anonymous listener below never reads it.
		String position = "";
		try {

			String editionCode = jsEdition.getString("code");
			JSONArray jsArrCodes = new JSONArray();
			jsArrCodes.put(editionCode);
			data.put("edition_codes", jsArrCodes);

		} catch (Exception e) {
			Util.log("requestPermissionDownload="+e.getMessage());
		}

		Calendar calDevice2 = java.util.Calendar.getInstance();
		String request = JSONRequestBuilder.buildRequest(getActivity(), data, Global.SERVICE_NAME.DownloadPermission, calDevice2);

		Task requestPermissionTask = new Task(getActivity());
		requestPermissionTask.setUrl(Global.DOWNLOAD_PERMISSION);
		requestPermissionTask.setIsUsePairKey(true);
		requestPermissionTask.setCalDevice(calDevice2);
		requestPermissionTask.setServiceName(Global.SERVICE_NAME.DownloadPermission);
		requestPermissionTask.setTag(position);
		requestPermissionTask.setRequest(request);
		final JSONObject fJsEdition = jsEdition;
		requestPermissionTask.setTaskListener(new TaskListener() {

			@Override public void onPreExecute() {
				onBeforeExecute();
			}

			@Override public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
				onAfterExecute();

	        	// A toast appears only for response codes 408 and 600; any other failure just ends
	        	// the loading state.
	        	if (responseCode == 408 || responseCode == 600) {
	        		Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode), Toast.LENGTH_LONG).show();
	        	}
            
			}

			@Override public void onRequestSuccess(Object tag, JSONObject response) {
				onAfterExecute();

				try {
					
					JSONArray jsData = response.getJSONObject("response").getJSONArray("data");

					if (jsData != null && jsData.length() > 0) {

						AppDelegate application = (AppDelegate) getActivity().getApplicationContext();

						for (int i = 0; i < jsData.length(); i++ ) {
							Toast.makeText(getActivity().getBaseContext(), String.format(getString(R.string.downloading_magazine), 
									jsData.getJSONObject(i).getString("content_name")), Toast.LENGTH_LONG).show();

							// A granted entry (status "1") is queued in the library, its file taken
							// from the country's download host, or else the "ID" one.
							JSONObject jsItem = jsData.getJSONObject(i);
							if (jsItem.getString("status").equals("1")) {
								application.insertNewDownload(jsItem.getInt("edition_id"),
										jsItem.optString(Util.getCountryCodeDownloadURL(getActivity()), jsItem.optString("ID")) + jsItem.getString("download_url"),
										jsItem.getString("edition_code"), jsItem.getInt("media_category"), jsItem.getString("cover"),
										jsItem.getString("publish_date"), jsItem.getString("content_name"), jsItem.getString("description"),
										jsItem.getInt("magazine_id"), jsItem.optInt("content_type", 1), null, 0, 1);
							}
						}
						// Runs once the reply holds any entries, whatever their status, and marks
						// the row downloaded at 100 percent.
						JSONObject jsUpdate = new JSONObject();
						jsUpdate.put("name", fJsEdition.getString("name"));
						jsUpdate.put("code", fJsEdition.getString("code"));
						jsUpdate.put("download_status", DOWNLOAD_STATUS.Complete.ordinal());
						jsUpdate.put("download_percentage", 100);

						// Matches the cached row by its "code", the same value sent in
						// "edition_codes".
						DatabasePersistentData.updateData(getActivity().getBaseContext(), PersistentTable.transaction_success, jsUpdate, "code='"+fJsEdition.getString("code")+"'");
						// Tells the application that store data changed after the download was
						// queued.
						application.setIsStoreShouldRefresh(true);

					}

				} catch(Exception e) {
					Util.log("requestPermissionDownload="+e.getMessage());
				}

			}

			@Override public void onRequestFailed(Object tag, JSONObject response) {
				onAfterExecute();
			}

			@Override public void onKeyPairError() {
				onAfterExecute();
			}


		});

		requestPermissionTask.executeRequest();

		// Runs right after the request is started, without waiting for its reply, and uses the
		// row's "edition_code" rather than "code".
		if (mGridView != null) {
			try {
				String edition_code = jsEdition.getString("edition_code");

				for (EditionGridView grid : mGridView) {
					grid.updateState(edition_code, DOWNLOAD_STATUS.Complete.ordinal(), 0);
					grid.updateAdapterData("PendingTransaction");
				}

			} catch(Exception e) {
				Util.log("requestPermissionDownload="+e.getMessage());
				e.printStackTrace();
			}

		}

	}

	// Finnet
	@Override public void finnetBtnDownloadOnClick(Object data) {
		// Success rows pass their JSON object as the data argument.
		JSONObject jsData = (JSONObject) data;
		requestPermissionDownload(jsData);
	}

	@Override
	public void finnetBtnDownloadedOnClick() {
		
	}
	
	/**
	 * Enables or disables both tab buttons together.
	 */
	public void setClickableButton(boolean clickableState) {

		mPendingBtn.setClickable(clickableState);
		mSuccessBtn.setClickable(clickableState);

	}


	/**
	 * Shows the loading view and locks the tabs; onAfterExecute undoes both.
	 */
	public void onBeforeExecute() {
		mLoadingView.showViewWithParam(true, true);
		setClickableButton(false);
	}

	public void onAfterExecute() {
		mLoadingView.showViewWithParam(false, true);
		setClickableButton(true);
		
		// Stops a swipe-refresh spinner as well, so one call covers both loading indicators.
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Another page is requested only while the current tab's offset is nonzero.
		if (mLimit_1[TrStatusTab] != 0) {
			mLoading = true;
			requestDataFromService(TrStatusTab);
		}

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		boolean fHandled = false;
		// The && binds tighter than ||, so the test is DONE, or Enter pressed down, while never
		// the search action. When the action is DONE the event is not read.
		if (actionId != EditorInfo.IME_ACTION_SEARCH && 
				(actionId == EditorInfo.IME_ACTION_DONE ||
				event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

			search();

			fHandled = true;

		}

		return fHandled;
	}

	private void search() {
		Util.hideKeyboard(getActivity(), mSearchText);

		// A search restarts paging at offset 0, so its reply replaces the list and the cache.
		mLimit_1[TrStatusTab] = 0;
		previousTotal[TrStatusTab] = 0;
		mLoading = false;

		onBeforeExecute();
		requestDataFromService(TrStatusTab);
	}

	// TaskConnection callbacks
	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		onAfterExecute();
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		onAfterExecute();

		// Only pending-payment replies carry this tag; they go on to the order lookup.
		if(tag != null && tag.equals(PENDING_TRANSACTION_TAG)) {

			requestDetailOrder(response);
		}

	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		onAfterExecute();
	}

	/**
	 * Second step of tab 0: collects the order ids from the pending payments, fetches those
	 * orders, and joins the two by order_id into rows for processResult.
	 */
	private void requestDetailOrder(final JSONObject jsPaymentsPending) { 

		JSONArray listOrderId = new JSONArray();
		
		try {
			
			// If any entry lacks order_id, the ids gathered before it are still sent.
			JSONArray jsPayments = jsPaymentsPending.getJSONArray("pending_transactions");

			int length = jsPayments.length();

			for(int i = 0; i < length; i++) {

				int orderId = jsPayments.getJSONObject(i).getInt("order_id");
				listOrderId.put(orderId); 
				
			}

		} catch(JSONException e) {
			Logging.setLog(LOGTYPE.error, "com.torberio.scoop", "error pending transaction="+e.toString(), null);
			e.printStackTrace();
		}

		// strip the JSON array brackets to get a comma-separated id list
		String orderId = listOrderId.toString().substring(1, listOrderId.toString().length() -1).trim();
		// For ids 12 and 34, JSONArray.toString gives "[12,34]", the substring gives "12,34", and
		// the URL ends "?order_id=12,34&expand=ext". With no ids the list is empty.
		String url = Global.COR_ORDERS+"?order_id="+orderId+"&expand=ext"; 

		TaskConnection taskConn = new TaskConnection(getActivity());
		taskConn.setNeedAuthorization(true);
		// Uses the Auth created in initView, which must run before this request.
		taskConn.setAuthorizationValue(auth.getAuthorization());
		taskConn.setRequestMethod("GET");
		taskConn.setUrl(url);
		taskConn.setRequest("");
		taskConn.setTaskConnectionListener(new TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				onAfterExecute();

				JSONObject jsResultPending 		= new JSONObject();
				JSONArray jsResultArrayPending 	= new JSONArray();

				try {

					JSONArray jsArrayPending 		= jsPaymentsPending.getJSONArray("pending_transactions");
					// The reply must hold an "orders" array; without it the parsing fails and
					// nothing changes.
					JSONArray jsArrayOrders 		= response.getJSONArray("orders");

					// Each pending payment is compared against every order, so a pending payment
					// whose order is missing produces no row.
					for(int i = 0; i < jsArrayPending.length(); i++) {

						int orderIdPending = jsArrayPending.getJSONObject(i).getInt("order_id");
						String paymentCode = jsArrayPending.getJSONObject(i).getString("payment_code");

						for(int j = 0; j < jsArrayOrders.length(); j++) {

							int orderId = jsArrayOrders.getJSONObject(j).getInt("order_id");

							// Only the first order line supplies name and price. For example,
							// final_price "5.00" with currency_code "USD" becomes formatted_price
							// "USD 5.00".
							JSONObject jsOrderLines = jsArrayOrders.getJSONObject(j).getJSONArray("order_lines").getJSONObject(0);
							String price 			= jsOrderLines.getString("final_price");
							String name 			= jsOrderLines.getString("name");
							String currency 		= jsOrderLines.getString("currency_code");
							String formattedPrice 	= currency+" "+price;

							if(orderId == orderIdPending) {

								JSONObject jsTempPending = new JSONObject();
								
								jsTempPending.put("name", name);
								jsTempPending.put("formatted_price", formattedPrice);
								jsTempPending.put("order_status", "Pending");
								jsTempPending.put("payment_code", paymentCode);

								jsResultArrayPending.put(jsTempPending);

							}

						}

					}

					jsResultPending.put("pending_transaction", jsResultArrayPending);

				} catch(JSONException e) {
					Logging.setLog(LOGTYPE.error, "com.torberio.scoop", "error order detail="+e.toString(), null);
					e.printStackTrace();
					// Returning here skips processResult for the whole reply, even if earlier rows
					// were matched.
					return;
				}

				// A parsing failure is logged above and leaves the list and cache as they are.
				processResult(true, jsResultPending, 0);
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				onAfterExecute();
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
				onAfterExecute();
			}

			@Override
			public void onPreExecute() {
				onBeforeExecute();
			}

		});

		taskConn.executeRequest();

	}

}
