/*
 * Builds a dialog with no title bar from the custom_dialog_payment_gateways layout, showing its
 * items in a grid rather than a list. Construction inflates the layout, caches the grid, title,
 * loading indicator and close button, and wires the close button to dismiss. After that, setTitle,
 * setListAdapter and showLoadingViewWithParam pass their arguments straight to those cached views.
 */
package com.torberio.scoop.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.torberio.scoop.R;
import com.torberio.scoop.element.GlobalLoadingView;

public class CustomDialogPaymentGatewaysList extends Dialog{


    private int LAYOUT = R.layout.custom_dialog_payment_gateways;
    private CustomTextView txtTitle;
    private ImageButton buttonClose;
    private GridView gridView;
    private GlobalLoadingView mLoadingView;

    public CustomDialogPaymentGatewaysList(Context context) {
        super(context);
        initView();
    }

    public CustomDialogPaymentGatewaysList(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LAYOUT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        gridView = (GridView) findViewById(R.id.grid_payment_gateways);
        // Horizontal edge fading is switched off for the grid, and the remaining views are then
        // looked up from the same inflated layout.
        gridView.setHorizontalFadingEdgeEnabled(false);

        txtTitle = (CustomTextView) findViewById(R.id.dialog_title);
        mLoadingView = (GlobalLoadingView) findViewById(R.id.global_loading_view);
        buttonClose = (ImageButton) findViewById(R.id.button_close);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * The adapter goes to the grid view, and a BaseAdapter fits there because it implements
     * ListAdapter.
     */
    public void setListAdapter(BaseAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    /**
     * Forwards to the loading view's showViewWithParam, the same call that CustomDialogList
     * exposes under the shorter name showViewWithParam.
     */
    public void showLoadingViewWithParam(boolean isShow, boolean isAnimated) {
        mLoadingView.showViewWithParam(isShow, isAnimated);
    }

}
