/*
 * Dialog layout that lists current promo banners taken from the CurrentPromoManager's cached
 * response. initialize wires the manager and finds the ListView but sets no adapter. loadData
 * builds a new adapter over the local list, passes it the listener stored so far, binds it, and
 * then parses the cached banners array into processResult. onRequestCurrentPromoSuccess clears
 * that adapter and appends the fresh results. For this reason loadData must run before the success
 * callback or getCurrentPromoAdapter can use an adapter.
 */
package com.torberio.scoop.store.element;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.torberio.scoop.R;
import com.torberio.scoop.adapter.CurrentPromoAdapter;
import com.torberio.scoop.baselayout.DialogLayout;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.CurrentPromoManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.CurrentPromoParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentPromoListView extends DialogLayout implements CurrentPromoManager.CurrentPromoManagerListener {

    private static String TAG_NAME = CurrentPromoListView.class.getName();
    //local data
    private ArrayList<CurrentPromoModel> arrCurrentPromoModels;
    private ListView mCurrentPromoList;
    private CurrentPromoAdapter mCurrentPromoAdapter;
    private CurrentPromoListViewListener mListener = null;
    //service
    private CurrentPromoManager currentPromoManager;
    private Auth auth;
    private Activity mActivity;
    private ResponseCacheModel responseCacheModel;

    public CurrentPromoListView(Context context) {
        super(context);
        initialize();
    }

    public CurrentPromoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // The cast requires an Activity context; the Activity is later given to each adapter that
        // loadData creates.
        mActivity = ((Activity) getContext());
        auth = new Auth(mActivity);
        responseCacheModel = new ResponseCacheModel();

        currentPromoManager = new CurrentPromoManager(this.getContext(), auth);
        currentPromoManager.setCurrentPromoManagerListener(this);
        arrCurrentPromoModels = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.current_promo_activity_main, this);

        mCurrentPromoList = (ListView) findViewById(R.id.current_promo_list);
        // No adapter is bound here; the list stays empty until loadData binds one.
        mCurrentPromoList.setVerticalFadingEdgeEnabled(false);
    }

    /**
     * Returns null until loadData has created the adapter.
     */
    public CurrentPromoAdapter getCurrentPromoAdapter() {
        return mCurrentPromoAdapter;
    }

    public void loadData() {

        // Each call creates and binds a new adapter over the same local list field.
        mCurrentPromoAdapter = new CurrentPromoAdapter(mActivity, arrCurrentPromoModels);
        // The adapter gets the listener held at this moment, so setCurrentPromoListViewListener
        // must be called before loadData for taps to reach it.
        mCurrentPromoAdapter.setCurrentPromoListViewListener(mListener);
        mCurrentPromoList.setAdapter(mCurrentPromoAdapter);

        // A null cache result leaves the new adapter showing only what the local list already
        // holds.
        responseCacheModel = currentPromoManager.loadData();
        if (responseCacheModel != null) {
            JSONArray arrData = null;
            try {
                JSONObject cacheData = new JSONObject(responseCacheModel.JSON_RESPONSE);
                // A parse failure or a missing banners array leaves arrData null, and nothing is
                // appended.
                arrData = cacheData.getJSONArray(CurrentPromoModel.SCOOP_SERVICE_TAG_BANNERS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (arrData != null) {
                ArrayList<CurrentPromoModel> arrModels = CurrentPromoParser.parsedArrayFromArray(arrData);
                processResult(arrModels);
            }
        }
    }

    /**
     * Only stores the listener; it reaches an adapter at the next loadData call.
     */
    public void  setCurrentPromoListViewListener(CurrentPromoListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void onRequestCurrentPromoSuccess(Object tag, ArrayList<CurrentPromoModel> arrCurrentPromoModels) {
        // Depends on loadData having run, since the adapter is created there; clearing first makes
        // the response replace the rows shown.
        mCurrentPromoAdapter.clear();
        processResult(arrCurrentPromoModels);
    }

    @Override
    public void onRequestCurrentPromoFailed(Object tag, int responseCode) {
        // A tag equal to Integer 1 with HTTP 304 means the data has not changed, so only a debug
        // log is written and the cached rows stay.
        if (tag.equals(1) && responseCode == 304) {
            if (Global.DEBUG_MODE)
                Logging.setLog(Logging.LOGTYPE.info, TAG_NAME, "not data changed, get cache data!", null);
        }
    }
    /**
     * Appends the models in order to the local list and the adapter, then refreshes once. Unlike
     * the country list, no selection flag is set, and a null list does nothing.
     */
    private void processResult(ArrayList<CurrentPromoModel> arrModels) {
        if (arrModels != null) {
            for (int i = 0; i < arrModels.size(); i++) {
                CurrentPromoModel model = arrModels.get(i);
                this.arrCurrentPromoModels.add(model);
                mCurrentPromoAdapter.add(model);
            }
            mCurrentPromoAdapter.notifyDataSetChanged();
        }
    }

    public interface CurrentPromoListViewListener {
        void onCurrentPromoListViewDidTap(CurrentPromoModel currentPromoModel);


    }
}
