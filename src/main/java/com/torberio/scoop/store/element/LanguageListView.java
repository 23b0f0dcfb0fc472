/*
 * Shows a dialog-style list of languages with the currently chosen one flagged. The view builds a
 * LanguageManager and registers itself as its listener, so results arrive either from loadData,
 * which parses a cached JSON response, or from onRequestLanguageSuccess, which clears the adapter
 * first. Both paths feed processResult, which sets each model's IS_SELECTED flag, appends the
 * model to the backing list and to the adapter, and then asks the adapter to redraw. A 304 failure
 * with tag 1 only logs in debug mode and leaves whatever the cache put on screen.
 */
package com.torberio.scoop.store.element;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.torberio.scoop.R;
import com.torberio.scoop.adapter.LanguageAdapter;
import com.torberio.scoop.baselayout.DialogLayout;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.LanguageManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.LanguageModel;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.LanguageParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListView extends DialogLayout implements
        LanguageManager.LanguageManagerListener
{
    private static String TAG_NAME = LanguageListView.class.getName();

    private Activity mActivity;
    private LanguageAdapter mLanguageAdapter;
    private LanguageManager languageManager;
    private Auth auth;
    private ListView mLanguageList;
    private ArrayList<LanguageModel> arrLanguageModels;
    private ResponseCacheModel responseCacheModel;

    private static final int[] IMAGE_IDS = new int[] {
            R.id.language_icon
    };

    private LanguageListViewListener mListener = null;

    public LanguageListView(Context context)
    {
        super(context);
        initialize();
    }

    public LanguageListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        // The cast requires the view to be built with an Activity context; any other Context
        // throws ClassCastException here.
        mActivity = (Activity) getContext();

        // auth
        auth = new Auth(mActivity);

        // cache data
        responseCacheModel = new ResponseCacheModel();

        // The manager gets the same Auth as this view and reports back through the listener
        // methods below, so registering this view as listener is what routes request results into
        // processResult.
        languageManager = new LanguageManager(getContext(), auth);
        languageManager.setLanguageManagerListener(this);

        arrLanguageModels = new ArrayList<LanguageModel>();

        // layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout as its children, so the
        // findViewById lookup just below can find language_list.
        inflater.inflate(R.layout.side_menu_language_list, this);

        // ui
        mLanguageList = (ListView)findViewById(R.id.language_list);
        mLanguageList.setVerticalFadingEdgeEnabled(false);

        mLanguageAdapter = new LanguageAdapter(mActivity, arrLanguageModels);
        mLanguageList.setAdapter(mLanguageAdapter);
    }

    public LanguageAdapter getLanguageAdapter()
    {
        return mLanguageAdapter;
    }

    /**
     * Fills the list from the manager's cached response when loadData returns one; a null cache,
     * JSON that fails to parse, or a response without the languages array leaves the list
     * unchanged.
     */
    public void loadData()
    {
        // get cache data
        responseCacheModel = languageManager.loadData();

        if (responseCacheModel!=null)
        {
            JSONArray languages = null;
            try {
                JSONObject cacheData = new JSONObject(responseCacheModel.JSON_RESPONSE);
                languages = cacheData.getJSONArray(LanguageModel.SCOOP_SERVICE_TAG_LANGUAGES);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (languages != null)
            {
                ArrayList<LanguageModel> arrLanguageModels = LanguageParser.parsedArrayFromArray(languages);
                processResult(arrLanguageModels);
            }
        }
    }

    public void setLanguageListViewListener(LanguageListViewListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onRequestLanguageSuccess(Object tag, ArrayList<LanguageModel> arrLanguageModels)
    {
        // Clearing first stops fresh server results from being appended after entries already
        // shown from the cache.
        mLanguageAdapter.clear();
        // process
        processResult(arrLanguageModels);
    }

    @Override
    public void onRequestLanguageFailed(Object tag, int responseCode)
    {
        // tag must be non-null because equals is called on it; an Integer 1 matches, while a Long
        // or String 1 would not.
        if (tag.equals(1))
        {
            // 304: data not modified
            if (responseCode==304)
            {
                if (Global.DEBUG_MODE)
                {
                    Logging.setLog(Logging.LOGTYPE.info, TAG_NAME, "not data changed, get cache data!", null);
                }
            }
        }
    }

    private void processResult(ArrayList<LanguageModel> arrLanguageModels)
    {
        // process
        if (arrLanguageModels != null)
        {
            for (int i = 0; i < arrLanguageModels.size(); i++)
            {
                LanguageModel languageModel = arrLanguageModels.get(i);
                // Each model is checked against the stored selection; with a stored id of 2 and
                // models with ids 1, 2 and 3, only the second ends up with IS_SELECTED true, and a
                // stored id that matches none leaves all of them false.
                if (languageModel.LANGUAGE_ID == LanguageManager.getLanguageIdSelected(getContext()))
                {
                    languageModel.IS_SELECTED = true;
                } else {
                    languageModel.IS_SELECTED = false;
                }
                this.arrLanguageModels.add(languageModel);
                mLanguageAdapter.add(languageModel);
            }

            // trigger UI update!
            mLanguageAdapter.notifyDataSetChanged();
        }
    }

    // Interface
    public interface LanguageListViewListener
    {
        void onLanguageListViewDidTap(LanguageModel languageModel);
    }
}
