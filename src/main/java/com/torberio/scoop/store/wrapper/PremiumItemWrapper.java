/*
 * Wraps a premium item view and finds its brand_name CustomTextView on the first getBrandName
 * call; the view is cached, so later calls do no search.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

/**
 * Premium Item view
 *
 * 
 */
public class PremiumItemWrapper {
    private View mBaseView;
    private CustomTextView mBrandName;

    public PremiumItemWrapper(View base) {
        this.mBaseView = base;
    }

    public CustomTextView getBrandName() {
        if (mBrandName == null)
            this.mBrandName = (CustomTextView) mBaseView
                    .findViewById(R.id.brand_name);
        return mBrandName;
    }
}
