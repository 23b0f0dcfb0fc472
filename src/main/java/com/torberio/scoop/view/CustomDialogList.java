/*
 * Builds a dialog with no title bar from the custom_dialog layout, and looks up its list, title
 * text, loading indicator and close button once during construction. Callers then fill it through
 * setTitle, setListAdapter and showViewWithParam, which pass their arguments to those cached
 * views, and the close button dismisses the dialog.
 */
package com.torberio.scoop.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torberio.scoop.R;
import com.torberio.scoop.element.GlobalLoadingView;

public class CustomDialogList extends Dialog {

    private int LAYOUT = R.layout.custom_dialog;
    private CustomTextView txtTitle;
    private ImageButton buttonClose;
    private ListView listView;
    private GlobalLoadingView mLoadingView;

    public CustomDialogList(Context context) {
        super(context);
        initView();
    }

    public CustomDialogList(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        // Both constructors run this right after super, so the views exist before any setter is
        // called; Android requires the no-title request to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LAYOUT);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listView = (ListView) findViewById(R.id.list_dialog);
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

    public void setListAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Passes both flags unchanged to the loading view.
     */
    public void showViewWithParam(boolean isShow, boolean isAnimated) {
        mLoadingView.showViewWithParam(isShow, isAnimated);
    }
}
