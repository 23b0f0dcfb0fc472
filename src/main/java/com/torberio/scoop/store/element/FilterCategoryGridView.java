/*
 * Animated panel that shows a grid of categories for one media type and remembers the category the
 * user picked. setMediaTypeId must come first, because the type id keys the database rows, the
 * preference key and the synthetic ALL entry. loadData shows the loading view and sends a GET
 * request. The success callbacks hide the loading view and call processResult. That method stores
 * the fetched categories in the local table, then rebuilds the adapter with ALL first and marks
 * the selected entry from SharedPreferences. Grid taps move the selection, save it and notify the
 * listener. The close button hides the panel and reports the stored selection.
 */
package com.torberio.scoop.store.element;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.baselayout.AnimatedLayout;
import com.torberio.scoop.commonsware.cwac.ThumbnailAdapter;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.store.adapter.FilterCategoryAdapter;
import com.torberio.scoop.task.Task;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterCategoryGridView extends AnimatedLayout implements AdapterView.OnItemClickListener, TaskConnection.TaskConnectionListener, Task.TaskListener, View.OnClickListener {

    /**
     * View ids inside each grid cell that the thumbnail adapter fills with downloaded images.
     */
    private static final int[] IMAGE_IDS = new int[]{R.id.category_icon};
    private static int LAYOUT = R.layout.store_element_filter_category_grid;
    private static int LAYOUT_ID = R.id.category_layout;
    /**
     * onClick compares a view's tag to this object by reference; it matches because init sets this
     * same object as the close button's tag.
     */
    private static Integer CLOSE_BUTTON_TAG = 1;
    private ThumbnailAdapter mThumbnailAdapter;
    private String mediaBaseUrl = Global.MEDIA_BASE_URL;
    private GridView mCategoryList;
    private ImageButton mCloseButton;
    private GlobalLoadingView mLoadingView;
    private FilterCategoryGridViewListener mListener = null;
    //local data
    private FilterCategoryAdapter mCategoryAdapter;
    private Auth auth;
    private Activity mActivity;
    /**
     * Defaults to 0 until set; 1, 2 and 3 map to the Magazine, Book and Newspaper names in
     * processResult.
     */
    private int mMediaTypeId;

    public FilterCategoryGridView(Context context) {
        super(context, LAYOUT, LAYOUT_ID);

        init();
    }

    public FilterCategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs, LAYOUT, LAYOUT_ID);

        init();
    }

    public void setMediaTypeId(int typeId) {
        mMediaTypeId = typeId;
    }

    public int getMediaTypeId() {
        return mMediaTypeId;
    }

    private void init() {
        this.setAlpha(255);
        auth = new Auth(this.getContext());
        mActivity = ((Activity) this.getContext());

        // The cast requires the application class to be AppDelegate, whose cache supplies the
        // thumbnail images.
        AppDelegate application = (AppDelegate) getContext().getApplicationContext();

        mCategoryList = (GridView) this.findViewById(R.id.category_grid);
        mCategoryList.setOnItemClickListener(this);

        mCloseButton = (ImageButton) this.findViewById(R.id.button_close);
        mCloseButton.setOnClickListener(this);
        mCloseButton.setTag(CLOSE_BUTTON_TAG);

        mLoadingView = (GlobalLoadingView) this.findViewById(R.id.global_loading_view);

        // The category adapter starts with an empty array; processResult fills it after each
        // response.
        mCategoryAdapter = new FilterCategoryAdapter(mActivity, new JSONArray());
        // The thumbnail adapter wraps the category adapter to load icons into category_icon views.
        // The grid itself is bound to the thumbnail adapter.
        mThumbnailAdapter = new ThumbnailAdapter(mActivity, mCategoryAdapter,
                application.getCache(), IMAGE_IDS);
        mCategoryList.setAdapter(mThumbnailAdapter);
    }

    /**
     * Reads the stored category rows for the current media type; any exception is printed and null
     * is returned.
     */
    private JSONObject loadDataFromCache() {
        JSONObject categoryData = null;
        try {
            categoryData = DatabasePersistentData.loadData(this.getContext(), DatabasePersistentData.PersistentTable.filter_categories, "media_type_id='" + mMediaTypeId + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryData;
    }

    public void loadData() {
        // The loading view shows at once; each success or failure callback hides it again.
        mLoadingView.showViewWithParam(true, true);
        JSONObject object = new JSONObject();
        try {
            object.put("media_category_id", mMediaTypeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONRequestBuilder.buildRequest(this.getContext(), object);

        Filter mFilter = new Filter(mActivity);
        String url = mFilter.getFilterUrl();
        // String.replace swaps every occurrence of the text country_id for countries, so the
        // filter's country parameter is sent under that name.
        url = url.replace("country_id", "countries");

        TaskConnection taskConnection = new TaskConnection(getContext());
        // The filter query is followed by name ordering and a limit of 9999, so in practice all
        // categories arrive in one sorted page.
        taskConnection.setUrl(Global.COR_RETRIEVE_CATEGORIES_URL + url + "&order=name&limit=9999");
        taskConnection.setRequestMethod("GET");
        taskConnection.setAuthorizationValue(auth.getAuthorization());
        taskConnection.setNeedAuthorization(true);
        taskConnection.setRequest("");
        taskConnection.setTaskConnectionListener(this);
        // The response arrives asynchronously through this view's listener callbacks, not as a
        // return value.
        taskConnection.executeRequest();

    }

    /**
     * On success the categories are first normalised and saved; in every case the grid is then
     * rebuilt. If the response has no categories array, array stays null, the save step ends in
     * its catch, and only the ALL entry is shown.
     */
    private void processResult(boolean success, JSONObject response) {

        Log.i("", "categoryProcessResult:" + response);
        JSONArray array = null;
        try {
            array = response.getJSONArray("categories");
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        if (success) {
            try {
                // Entries without a category_id get one copied from id, so the saved rows share
                // one key. Example: an entry with id 12 gains category_id "12".
                for (int i = 0; i < array.length(); i++) {
                    try {
                        Log.i("", "categoryProcessResult:" + array.getJSONObject(i));
                        Util.log("category_id:" + array.getJSONObject(i).getString("category_id"));
                    } catch (Exception e1) {
                        try {
                            array.getJSONObject(i).put("category_id", array.getJSONObject(i).getString("id"));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // The old rows for this media type are deleted before the new array is inserted,
                // so a refresh replaces the table rather than adding duplicates.
                DatabasePersistentData.deleteData(this.getContext(),
                        DatabasePersistentData.PersistentTable.filter_categories,
                        "media_type_id='" + mMediaTypeId + "'");
                DatabasePersistentData.insertData(this.getContext(),
                        DatabasePersistentData.PersistentTable.filter_categories,
                        array,
                        null
                );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The adapter is cleared so that the synthetic ALL entry, with id 0, is always at position
        // 0, before any fetched category.
        mCategoryAdapter.clear();
        JSONObject ALL = new JSONObject();
        int cacheId = 0;
        try {
            ALL.put("id", 0);
            ALL.put("category_code", "ALL");
            ALL.put("name", getContext().getString(R.string.all_categories));
            ALL.put("icon_image_normal", "images/1/category_icons/ALL.png");
            ALL.put("media_type_id", mMediaTypeId);
            ALL.put("media_base_url", mediaBaseUrl);
            String media_type_name = null;
            // Any media type id other than 1, 2 or 3 leaves media_type_name null.
            switch (mMediaTypeId) {
                case 1:
                    media_type_name = "Magazine";
                    break;

                case 2:
                    media_type_name = "Book";
                    break;

                case 3:
                    media_type_name = "Newspaper";
                    break;
            }
            ALL.put("media_type_name", media_type_name);

            // The stored selection is read by its id. If id is missing, getInt throws and
            // category_id is used instead. If that also fails, the outer catch skips adding ALL.
            try {
                if (this.getSelectionCache() != null) {
                    cacheId = this.getSelectionCache().getInt("id");
                }
            } catch (JSONException e) {
                if (this.getSelectionCache() != null) {
                    cacheId = this.getSelectionCache().getInt("category_id");
                }
            }


            // With no stored selection, ALL is marked and saved. Example: the first load for media
            // type 2 stores ALL under Prefs.Filter.Category.2, so later reads find id 0.
            if (this.getSelectionCache() == null) {//NO selection cache
                ALL.put("is_selected", true);
                this.saveSelectionToCache(ALL);
                Logging.setLog(Logging.LOGTYPE.info, "category selection", "category selection null=" + getSelectionCache().toString(), null);
            } else if (ALL.getInt("id") == cacheId) {
                Logging.setLog(Logging.LOGTYPE.info, "category selection", "category selection=" + getSelectionCache().toString(), null);
                ALL.put("is_selected", true);
            } else {
                ALL.put("is_selected", false);
            }


            mCategoryAdapter.add(ALL);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Each fetched entry is marked selected only if its id equals the stored id. An entry
        // whose id is not an int throws here and is left out of the grid.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject data;
                try {
                    data = array.getJSONObject(i);

                    if (this.getSelectionCache() != null) {
                        if (data.getInt("id") == cacheId) {
                            data.put("is_selected", true);
                        } else {
                            data.put("is_selected", false);
                        }
                    } else {
                        data.put("is_selected", false);
                    }
                    mCategoryAdapter.add(data);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }
        // The thumbnail adapter is refreshed because the grid is bound to it, not to the category
        // adapter directly.
        mThumbnailAdapter.notifyDataSetChanged();
    }

    /**
     * Saves the whole entry as JSON text under a key built from the media type, for example
     * Prefs.Filter.Category.1. commit writes it synchronously, so getSelectionCache sees it right
     * away.
     */
    public void saveSelectionToCache(JSONObject data) {
        Logging.setLog(Logging.LOGTYPE.info, "filter category save to cache", data.toString(), null);
        SharedPreferences mPrefs = this.getContext().getSharedPreferences("com.torberio.scoop", 0);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("Prefs.Filter.Category." + mMediaTypeId,
                data.toString());
        editor.commit();
    }

    /**
     * Returns null when nothing is stored for the current media type or when the stored text
     * cannot be parsed.
     */
    public JSONObject getSelectionCache() {
        JSONObject data = null;
        SharedPreferences mPrefs = this.getContext().getSharedPreferences("com.torberio.scoop", 0);
        String prefencesValue = mPrefs.getString("Prefs.Filter.Category." + mMediaTypeId, null);

        if (prefencesValue != null) {
            try {
                data = new JSONObject(prefencesValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;

    }


    @Override
    public void onClick(View v) {
        // The listener receives the stored selection, which is null only if nothing was ever saved
        // for this media type.
        if (v.getTag() == CLOSE_BUTTON_TAG) {
            this.showView(false, true);
            if (mListener != null) {
                mListener.onFilterCategoryGridViewDidClose(this.getSelectionCache());
            }
        }
    }

    /**
     * Walks every item so that exactly one item carries is_selected true. Tapping position 0
     * selects the synthetic ALL entry. The tapped item is saved and sent to the listener before
     * the grid is refreshed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject data;
        try {
            for (int i = 0; i < parent.getCount(); i++) {
                data = (JSONObject) parent.getItemAtPosition(i);
                data.put("is_selected", false);
                if (i == position) {
                    data.put("is_selected", true);
                    this.saveSelectionToCache(data);
                    if (mListener != null) {
                        mListener.onFilterCategoryGridViewDidTap(data);
                    }
                }
            }
            mThumbnailAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {

    }

    /**
     * A connection failure only hides the loading view, and the grid keeps its current items.
     */
    @Override
    public void onConnectionFailedWithErrorCode(Object tag, int errorCode) {
        mLoadingView.showViewWithParam(false, true);
    }

    @Override
    public void onRequestSuccess(Object tag, JSONObject response) {
        mLoadingView.showViewWithParam(false, true);
        processResult(true, response);
    }

    /**
     * Shows the message at response.message in the failure body. If that path is missing, the
     * exception is printed and no dialog appears.
     */
    @Override
    public void onRequestFailed(Object tag, JSONObject response) {
        mLoadingView.showViewWithParam(false, true);
        try {
            showDialog(getContext().getString(R.string.request_error), response.getJSONObject("response").getString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKeyPairError() {
        mLoadingView.showViewWithParam(false, true);
    }

    public void setFilterCategoryGridViewListener(FilterCategoryGridViewListener listener) {
        mListener = listener;
    }

    public FilterCategoryAdapter getFilterCategoryAdapter() {
        return mCategoryAdapter;
    }

    /**
     * Only the inner category adapter is notified; processResult and onItemClick refresh through
     * the thumbnail adapter.
     */
    public void setNotifyAdapter() {
        mCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
        mLoadingView.showViewWithParam(false, true);
    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        Logging.setLog(Logging.LOGTYPE.info, "CategoryCor", response.toString(), null);
        mLoadingView.showViewWithParam(false, true);
        processResult(true, response);
    }

    /**
     * A failed task only hides the loading view and logs the body; no dialog is shown and the grid
     * is not rebuilt.
     */
    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response) {
        mLoadingView.showViewWithParam(false, true);
        try {
            Logging.setLog(Logging.LOGTYPE.info, "CategoryCor", response.toString(), null);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Tap events carry the newly selected category JSON; close events carry the stored selection,
     * which may be null.
     */
    public interface FilterCategoryGridViewListener {
        void onFilterCategoryGridViewDidTap(JSONObject categoryJson);

        void onFilterCategoryGridViewDidClose(JSONObject categoryJson);
    }
}
