/*
 * Dialog layout that lists countries and marks the one whose id matches the stored selected
 * country. initialize wires a CountryManager to this view, creates the local list and adapter, and
 * binds the adapter to the ListView. loadData takes the manager's cached response, parses its
 * countries array and passes the models to processResult. onRequestCountrySuccess clears the
 * adapter and then runs the same processResult on fresh results. processResult sets each model's
 * selection flag and appends it to both the local list and the adapter.
 */
package com.torberio.scoop.store.element;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.torberio.scoop.R;
import com.torberio.scoop.adapter.CountryAdapter;
import com.torberio.scoop.baselayout.DialogLayout;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.CountryManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CountryModel;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.CountryParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryListView extends DialogLayout implements CountryManager.CountryManagerListener {

    private static String TAG_NAME = CountryListView.class.getName();
    private static final int[] IMAGE_IDS = {
            R.id.country_icon
    };
    //local data
    private ArrayList<CountryModel> arrCountryModels;
    private ListView mCountryList;
    private CountryAdapter mCountryAdapter;
    private CountryListViewListener mListener = null;
    //service
    private CountryManager countryManager;
    private Auth auth;
    private Activity mActivity;
    private ResponseCacheModel responseCacheModel;

    public CountryListView(Context context) {
        super(context);
        initialize();
    }

    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // The cast requires this view to be created with an Activity context, otherwise initialize
        // throws a ClassCastException.
        mActivity = ((Activity) getContext());
        auth = new Auth(mActivity);
        responseCacheModel = new ResponseCacheModel();

        countryManager = new CountryManager(this.getContext(), auth);
        countryManager.setCountryManagerListener(this);
        arrCountryModels = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.side_menu_country_list, this);

        mCountryList = (ListView) findViewById(R.id.country_list);
        mCountryList.setVerticalFadingEdgeEnabled(false);
        mCountryAdapter = new CountryAdapter(mActivity, arrCountryModels);
        mCountryList.setAdapter(mCountryAdapter);

    }

    public CountryAdapter getCountryAdapter() {
        return mCountryAdapter;
    }

    public void loadData() {
        // A null cache result means nothing is stored yet, and the list is left unchanged.
        responseCacheModel = countryManager.loadData();
        if (responseCacheModel != null) {
            JSONArray countries = null;
            // If the cached text is not valid JSON or has no countries array, countries stays null
            // and no rows are added.
            try {
                JSONObject cacheData = new JSONObject(responseCacheModel.JSON_RESPONSE);
                countries = cacheData.getJSONArray(CountryModel.SCOOP_SERVICE_TAG_COUNTRIES);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (countries != null) {
                // This local list shadows the field of the same name; processResult still appends
                // to the field through this.arrCountryModels.
                ArrayList<CountryModel> arrCountryModels = CountryParser.parsedArrayFromArray(countries);
                processResult(arrCountryModels);
            }
        }
    }

    public void setCountryListViewListener(CountryListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void onRequestCountrySuccess(final Object tag, final ArrayList<CountryModel> arrCountryModels) {
        // Clearing the adapter first makes a fresh response replace the rows shown rather than add
        // to them.
        mCountryAdapter.clear();
        processResult(arrCountryModels);
    }

    @Override
    public void onRequestCountryFailed(Object tag, int responseCode) {
        // Only a tag equal to Integer 1 with HTTP 304 (not modified) is logged, and only in debug
        // mode; the list keeps whatever was loaded from the cache.
        if (tag.equals(1) && responseCode == 304) {
            if (Global.DEBUG_MODE)
                Logging.setLog(Logging.LOGTYPE.info, TAG_NAME, "not data changed, get cache data!", null);
        }
    }
    /**
     * Appends every model to the local list and the adapter. It refreshes the adapter once after
     * the loop, and a null list does nothing.
     */
    private void processResult(ArrayList<CountryModel> arrCountryModels) {
        if (arrCountryModels != null) {
            for (int i = 0; i < arrCountryModels.size(); i++) {
                CountryModel countryModel = arrCountryModels.get(i);
                // The selection is recomputed for every model, so stale flags are reset. Example:
                // with stored id 5 and models with ids 3 and 5, only the model with id 5 gets
                // IS_SELECTED true.
                if (countryModel.COUNTRY_ID == CountryManager.getCountryIdSelected(this.getContext())) {
                    countryModel.IS_SELECTED = true;
                } else {
                    countryModel.IS_SELECTED = false;
                }
                this.arrCountryModels.add(countryModel);
                mCountryAdapter.add(countryModel);
            }
            mCountryAdapter.notifyDataSetChanged();
        }
    }
    public interface CountryListViewListener {
        void onCountryListViewDidTap(CountryModel countryModel);
    }
}
