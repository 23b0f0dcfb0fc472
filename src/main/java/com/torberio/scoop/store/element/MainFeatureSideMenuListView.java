/*
 * Shows side-menu feature entries derived from current promo banners. loadData reads the banners
 * array from the manager's cached JSON response, while the manager's success callback delivers
 * promo models directly after clearing the adapter. Both paths meet in processResult, which
 * converts the promos into MainFeatureSideMenuModel entries through MainFeatureSideMenuParser,
 * appends them to the backing list and the adapter, and also hands the raw promo list to the
 * adapter. A 304 failure with tag 1 only logs in debug mode.
 */
package com.torberio.scoop.store.element;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.torberio.scoop.R;
import com.torberio.scoop.adapter.MainFeatureSideMenuAdapter;
import com.torberio.scoop.baselayout.DialogLayout;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.MainFeatureSideMenuManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.model.MainFeatureSideMenuModel;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.CurrentPromoParser;
import com.torberio.scoop.parser.MainFeatureSideMenuParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFeatureSideMenuListView extends DialogLayout implements
        MainFeatureSideMenuManager.MainFeatureSideMenuManagerListener
{
    private static String TAG_NAME = MainFeatureSideMenuListView.class.getName();

    private Activity mActivity;
    private MainFeatureSideMenuAdapter mMainFeatureSideMenuAdapter;
    private MainFeatureSideMenuManager mainFeatureSideMenuManager;
    private Auth auth;
    private ListView mMainFeatureSideMenuList;
    private ArrayList<MainFeatureSideMenuModel> arrMainFeatureSideMenuModels;
    private ArrayList<CurrentPromoModel> arrCurrentPromoModels;
    private ResponseCacheModel responseCacheModel;

    private MainFeatureSideMenuListViewListener mListener = null;

    public MainFeatureSideMenuListView(Context context)
    {
        super(context);
        initialize();
    }

    public MainFeatureSideMenuListView(Context context, AttributeSet attrs)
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

        // The manager shares this view's Auth, and registering this view as its listener routes
        // request results into the callbacks below.
        mainFeatureSideMenuManager = new MainFeatureSideMenuManager(getContext(), auth);
        mainFeatureSideMenuManager.setMainFeatureSideMenuListener(this);
        arrMainFeatureSideMenuModels = new ArrayList<MainFeatureSideMenuModel>();
        arrCurrentPromoModels = new ArrayList<CurrentPromoModel>();

        // layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout as its children, so
        // main_feature_list can be found just below.
        inflater.inflate(R.layout.side_menu_main_feature_list, this);

        // ui
        mMainFeatureSideMenuList = (ListView)findViewById(R.id.main_feature_list);
        mMainFeatureSideMenuList.setVerticalFadingEdgeEnabled(false);

        // The adapter receives both the menu-entry list and the promo list at construction; promo
        // counts later reach it through setCurrentPromoCount rather than through this list.
        mMainFeatureSideMenuAdapter = new MainFeatureSideMenuAdapter(mActivity, arrMainFeatureSideMenuModels, arrCurrentPromoModels);
        mMainFeatureSideMenuList.setAdapter(mMainFeatureSideMenuAdapter);
    }

    public MainFeatureSideMenuAdapter getMainFeatureSideMenuAdapter()
    {
        return mMainFeatureSideMenuAdapter;
    }

    /**
     * Rebuilds the menu from the banners array of the cached response when the manager returns
     * one; a null cache, unparseable JSON or a missing banners key leaves the menu untouched.
     */
    public void loadData()
    {
        // get cache data
        responseCacheModel = mainFeatureSideMenuManager.loadData();

        if (responseCacheModel!=null)
        {
            JSONArray arrData = null;
            try {
                JSONObject cacheData = new JSONObject(responseCacheModel.JSON_RESPONSE);
                arrData = cacheData.getJSONArray(CurrentPromoModel.SCOOP_SERVICE_TAG_BANNERS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (arrData != null)
            {
                ArrayList<CurrentPromoModel> arrModels = CurrentPromoParser.parsedArrayFromArray(arrData);
                processResult(arrModels);
            }
        }
    }

    public void setMainFeatureSideMenuListViewListener(MainFeatureSideMenuListViewListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onRequestMainFeatureCurrentPromoSuccess(Object tag, ArrayList<CurrentPromoModel> arrCurrentPromoModels)
    {
        // Clearing first stops fresh server results from being appended after entries already
        // shown from the cache.
        mMainFeatureSideMenuAdapter.clear();
        // process
        processResult(arrCurrentPromoModels);
    }

    @Override
    public void onRequestMainFeatureCurrentPromoFailed(Object tag, int responseCode)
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

    private void processResult(ArrayList<CurrentPromoModel> arrModels)
    {
        // Conversion happens before the null check, so that check guards only the parser's output
        // and not the promo list passed in.
        ArrayList<MainFeatureSideMenuModel> arrMainFeatureSideMenuModels = MainFeatureSideMenuParser.parsedArrayFromArray(arrModels);

        // process
        if (arrMainFeatureSideMenuModels != null)
        {
            for (int i = 0; i < arrMainFeatureSideMenuModels.size(); i++)
            {
                MainFeatureSideMenuModel model = arrMainFeatureSideMenuModels.get(i);
                this.arrMainFeatureSideMenuModels.add(model);
                mMainFeatureSideMenuAdapter.add(model);
            }

            // The adapter is given the unconverted promo list, not the derived menu entries, and
            // only after all entries have been added.
            mMainFeatureSideMenuAdapter.setCurrentPromoCount(arrModels);

            // trigger UI update!
            mMainFeatureSideMenuAdapter.notifyDataSetChanged();
        }
    }

    // Interface
    public interface MainFeatureSideMenuListViewListener
    {
        void onMainFeatureSideMenuListViewDidTap(MainFeatureSideMenuModel mainFeatureSideMenuModel);
    }
}
