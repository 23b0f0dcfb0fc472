/*
 * Presents premium list items in a dismissable dialog whose dismiss control depends on screen
 * size. The layout and its container id go to DialogDismissView. initialize then wires a back
 * layout on small or normal screens and a close button otherwise, tagging both with
 * BACK_BUTTON_TAG so onClick treats them alike. loadData only asks PremiumListItemManager to load.
 * Items reach the list through onRequestPremiumListItemSuccess, which clears the adapter and
 * appends each model to both the backing list and the adapter, while failures change nothing.
 */
package com.torberio.scoop.store.element;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.adapter.PremiumListItemAdapter;
import com.torberio.scoop.manager.PremiumListItemManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.PremiumListItemModel;
import com.torberio.scoop.user.element.DialogDismissView;

import java.util.ArrayList;

public class PremiumListView extends DialogDismissView implements
        PremiumListItemManager.PremiumListItemManagerListener, View.OnClickListener
{
    private static String TAG_NAME = PremiumListView.class.getName();

    private static int LAYOUT = R.layout.item_premium_list;
    private static int LAYOUT_ID = R.id.premium_item_list_layout;

    // back button tag
    public final static Integer BACK_BUTTON_TAG = 1;

    private PremiumListItemAdapter mPremiumListItemAdapter;
    private PremiumListItemManager premiumListItemManager;
    private Auth auth;

    private ListView mPremiumItemList;
    private RelativeLayout mBackToStoreLayout;
    private ImageButton mCloseButton;
    private ArrayList<PremiumListItemModel> arrPremiumListItemModels;

    private boolean mIsPhone = false;

    private PremiumListViewListener mListener = null;
    private Context context;

    public PremiumListView(Context context)
    {
        // initialize runs only after the superclass constructor receives LAYOUT and LAYOUT_ID, and
        // its findViewById lookups expect those views to exist.
        super(context, LAYOUT, LAYOUT_ID);
        this.context = context;
        initialize();
    }

    public PremiumListView(Context context, AttributeSet attrs)
    {
        super(context, attrs, LAYOUT, LAYOUT_ID);
        this.context = context;
        initialize();
    }

    private void initialize()
    {
        super.setAlpha(255);
        // auth
        auth = new Auth( getContext());
        // Masking screenLayout keeps only the size bits; a large or xlarge screen fails both
        // comparisons, so mIsPhone is false and the close-button path is taken.
        mIsPhone = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

        if (mIsPhone)
        {
            // back button
            mBackToStoreLayout = (RelativeLayout) findViewById(R.id.back_to_store_layout);
            mBackToStoreLayout.setOnClickListener(this);
            // Only the control for the current screen class is looked up, so on any given device
            // one of mBackToStoreLayout and mCloseButton stays null.
            mBackToStoreLayout.setTag(BACK_BUTTON_TAG);
            mBackToStoreLayout.setVisibility(View.VISIBLE);
        } else {
            // close button
            mCloseButton = (ImageButton) findViewById(R.id.button_close);
            mCloseButton.setTag(BACK_BUTTON_TAG);
            mCloseButton.setOnClickListener(this);
            mCloseButton.setVisibility(View.VISIBLE);
        }

        premiumListItemManager = new PremiumListItemManager(getContext(), auth);
        premiumListItemManager.setPremiumListItemManagerListener(this);
        arrPremiumListItemModels = new ArrayList<PremiumListItemModel>();

        mPremiumItemList = (ListView) findViewById(R.id.premium_item_list);
        mPremiumItemList.setVerticalFadingEdgeEnabled(false);

        mPremiumListItemAdapter = new PremiumListItemAdapter(context, arrPremiumListItemModels);
        mPremiumItemList.setAdapter(mPremiumListItemAdapter);
    }

    public PremiumListItemAdapter getPremiumListItemAdapter()
    {
        return mPremiumListItemAdapter;
    }

    public void loadData()
    {
        // No cache is read here; the list stays empty until the manager's success callback
        // arrives.
        premiumListItemManager.loadData();
    }

    public void setPremiumListViewListener(PremiumListViewListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onRequestPremiumListItemSuccess(Object tag, ArrayList<PremiumListItemModel> arrPremiumListItemModels)
    {
        // Clearing first keeps a repeated success callback from appending a second copy of the
        // items to the adapter.
        mPremiumListItemAdapter.clear();
        // process
        processResult(arrPremiumListItemModels);
    }

    @Override
    public void onRequestPremiumListItemFailed(Object tag, int responseCode)
    {
        // The result of equals is discarded, so a failed request leaves the current items on
        // screen whatever the tag or response code.
        tag.equals(1);
    }

    private void processResult(ArrayList<PremiumListItemModel> arrPremiumListItemModels)
    {
        // process
        if (arrPremiumListItemModels != null)
        {
            for (int i = 0; i < arrPremiumListItemModels.size(); i++)
            {
                PremiumListItemModel premiumItemModel = arrPremiumListItemModels.get(i);
                this.arrPremiumListItemModels.add(premiumItemModel);
                mPremiumListItemAdapter.add(premiumItemModel);
            }

            // trigger UI update!
            mPremiumListItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v)
    {
        Integer Id = (Integer)v.getTag();
        // Comparing with == works because the tag stored on each control is the BACK_BUTTON_TAG
        // instance itself; a view whose tag is not an Integer would throw ClassCastException on
        // the cast above.
        if (Id == BACK_BUTTON_TAG)
        {
            showView(false, true);
        }
    }

    // Interface
    public interface PremiumListViewListener
    {
        void onPremiumListViewDidTap(PremiumListItemModel premiumListItemModel);
    }
}
