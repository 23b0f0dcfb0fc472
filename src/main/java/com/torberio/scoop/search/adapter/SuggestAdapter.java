/*
 * Shows search suggestion strings in a list, one inflated cell per string. The constructor copies
 * the array into the adapter in order. getView reuses recycled rows through a holder kept in each
 * row's tag, so the text view is looked up only when a row is first inflated.
 */
package com.torberio.scoop.search.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberio.scoop.R;

public class SuggestAdapter extends ArrayAdapter<String> {

	public SuggestAdapter(Activity activity, String[] arrText) {
		super(activity, R.layout.search_suggest_cell);
		
		// A null array throws NullPointerException here, and an empty one leaves the adapter with
		// no rows.
		for (String itSearch : arrText) {
			add(itSearch);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Activity activity = (Activity) getContext();

		View rowView = convertView;
		final ViewHolder viewHolder;

		if (rowView == null) {
			viewHolder = new ViewHolder();

			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.search_suggest_cell, null);

			viewHolder.textView = (TextView) rowView.findViewById(R.id.suggest_text);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		String title = getItem(position);

		if (title != null) {
			// suggestion text
			viewHolder.textView.setText(title);
		}

		return rowView;
	}

	private class ViewHolder {
		TextView textView;
	}

}
