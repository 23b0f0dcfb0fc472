/*
 * Supplies a single title row, built in code, that serves as a header above another list. When a
 * parent adapter is given, the header reports zero rows while that adapter is empty, so it
 * disappears along with its section. Without a parent adapter it always reports exactly one row.
 * getView draws the stored text in white on the theme color.
 */
package com.torberio.scoop.store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

import org.json.JSONObject;

public class ListTitleAdapter extends ArrayAdapter<JSONObject> {

	BaseAdapter parentAdapter;
	String text;
	Activity activity;

	public ListTitleAdapter(Activity activity, String text) {
		this(activity, text, null);
	}

	public ListTitleAdapter(Activity activity, String text, BaseAdapter parentAdapter) {
		super(activity, 0);
		this.activity = activity;
		this.text = text;
		if (parentAdapter != null)
			this.parentAdapter = parentAdapter;
	}

	@Override
	public int getCount() {
		// The parent's count is checked on every call, so the header appears or hides as the
		// parent's data changes.
		if (parentAdapter != null && parentAdapter.getCount() == 0)
			return 0;
		else
			return 1;
	}

	/**
	 * An overload that returns its argument unchanged. It sits beside ArrayAdapter's getItem(int)
	 * and does not replace it.
	 */
	public JSONObject getItem(JSONObject item) {
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int getBackgroundActiveColor() {
		return getContext().getResources().getColor(R.color.global_color_theme);
	}

	private int getTextActiveColor() {
		return getContext().getResources().getColor(R.color.white_color);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		// The passed-in row is ignored and a new layout is built on every call, so nothing from a
		// previous binding can carry over.
		LinearLayout linearLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setPadding(10, 10, 10, 10);
		// using linear layout as the top parent
		linearLayout.setBackgroundColor(getBackgroundActiveColor());

		CustomTextView customTextView = new CustomTextView(activity);
		customTextView.setText(text);
		customTextView.setTextSize(14);
		customTextView.setTextColor(getTextActiveColor());
		customTextView.setPadding(5, 0, 0, 2);
		linearLayout.addView(customTextView);

		return linearLayout;
	}

}
