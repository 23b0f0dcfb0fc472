/*
 * Hosts a list of JSON objects inside a DialogDismissView, passing the custom_dialog layout and
 * the dialog_list_id id to the parent. Views are looked up only in processListView, so callers
 * must call it first, then setAdapter, and only then addData, because each step uses a field that
 * the previous one sets.
 */
package com.torberio.scoop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torberio.scoop.R;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.user.element.DialogDismissView;

import org.json.JSONObject;

public class DialogListView extends DialogDismissView{

    /**
     * Every constructor passes these two constants to the parent, whatever layout arguments it
     * receives.
     */
    private static final int LAYOUT = R.layout.custom_dialog, LAYOUT_ID = R.id.dialog_list_id;;
    private Context context;
    private ListView listView;
    private CustomTextView txtTitle;
    private ImageButton buttonClose;
    private GlobalLoadingView mLoadingView;
    private JSONObject jsData;
    private String title = "";
    private ArrayAdapter<JSONObject> adapter;

    public DialogListView(Context context) {
        super(context, LAYOUT, LAYOUT_ID);
    }

    public DialogListView(Context context, int layout, int layout_id) {
        super(context, LAYOUT, LAYOUT_ID);
    }

    public DialogListView(Context context, AttributeSet attrs) {
        super(context, attrs, LAYOUT, LAYOUT_ID);
    }

    public DialogListView(Context context, AttributeSet attrs, int layout, int layout_id) {
        super(context, attrs, LAYOUT, LAYOUT_ID);
    }

    /**
     * The title argument goes straight to the title view, and the title field is left unchanged.
     */
    public void processListView(String title) {
        listView = (ListView) findViewById(R.id.list_dialog);
        txtTitle = (CustomTextView) findViewById(R.id.dialog_title);
        txtTitle.setText(title);
        mLoadingView = (GlobalLoadingView) findViewById(R.id.global_loading_view);
        buttonClose = (ImageButton) findViewById(R.id.button_close);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void setAdapter(ArrayAdapter<JSONObject> adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * Appends through the stored adapter, which refreshes the list while its notify-on-change
     * setting is on (the default); calling this before setAdapter throws a NullPointerException.
     */
    public void addData(JSONObject js) {
        adapter.add(js);
    }
}
