/*
 * Lists featured titles, one row per JSON object in the given array, and shows each object's
 * feature_name. Rows are inflated once and reused through a FeatureWrapper kept in the row's tag.
 * getView takes the text view from that wrapper on every bind.
 */
package com.torberio.scoop.store.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.store.wrapper.FeatureWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureAdapter extends ArrayAdapter<JSONObject> {

	public FeatureAdapter(Activity activity, JSONArray jsonArray) {
		super(activity, R.layout.store_added_featured_title_cell);
		
		// An element that is not a JSON object makes getJSONObject throw. That element is skipped
		// and the later ones are still added.
		for (int i=0; i<jsonArray.length(); i++) {
			try {
				add(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Activity activity = (Activity) getContext();

		View rowView = convertView;
		final FeatureWrapper wrapper;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.store_added_featured_title_cell, null);
			wrapper = new FeatureWrapper(rowView);
			rowView.setTag(wrapper);
		} else {
			wrapper = (FeatureWrapper) rowView.getTag();
		}

		JSONObject title = getItem(position);

		if (title != null) {
			
			// Logs the whole JSON object on every bind, including each time a row scrolls back
			// into view.
			Util.log("featured title="+title.toString());
			
			TextView txtTitle = wrapper.getTextView();
			
			// A missing feature_name is logged and clears the text, so a recycled row does not
			// keep the previous entry's name.
			try {
				txtTitle.setText(title.getString("feature_name"));
			}
			catch(Exception ex) {
				Util.log("featured title missing feature_name: "+ex);
				txtTitle.setText("");
			}
			
		}

		return rowView;
	}

}
