/*
 * Fills a grid of filter categories from a JSON array, one cell per object, each showing a name,
 * an icon and a marker for the selected state. Cells are reused through a FilterCategoryWrapper
 * stored in the tag. Each bind first resets the icon, then applies the text color and marker from
 * is_selected, then loads the icon URL with Picasso.
 */
package com.torberio.scoop.store.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.store.wrapper.FilterCategoryWrapper;
import com.torberio.scoop.view.CustomTextView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterCategoryAdapter extends ArrayAdapter<JSONObject> {

	public FilterCategoryAdapter(Activity activity, JSONArray jsonArray) {
		super(activity, R.layout.store_filter_category_grid_item);
		
		// Elements that are not JSON objects are skipped, so cell positions follow only the
		// objects that could be read.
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
		final FilterCategoryWrapper wrapper;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.store_filter_category_grid_item, null);
			wrapper = new FilterCategoryWrapper(rowView);
			rowView.setTag(wrapper);
		} else {
			wrapper = (FilterCategoryWrapper) rowView.getTag();
		}

		JSONObject data = getItem(position);

		if (data != null) {
			
			CustomTextView txtCategoryName = wrapper.getCategoryName();
			ImageView imgCategoryIcon = wrapper.getCategoryIcon();
			ImageView imgCategoryIconSelected = wrapper.getCategoryIconSelected();
			wrapper.getCategoryLayout();
			
			// Clear any icon left from a previous binding of this recycled cell.
			Picasso.with(activity).cancelRequest(imgCategoryIcon);
			imgCategoryIcon.setImageDrawable(null);
			
			// A missing or non-boolean is_selected leaves this false, so the cell is drawn as not
			// selected.
			boolean isSelected = false;
			try {
				isSelected = data.getBoolean("is_selected");
			} catch (Exception ex) {
			}
			
			
			try {
				if (isSelected) {
					txtCategoryName.setTextColor(getTextMenuSelected());
					imgCategoryIconSelected.setVisibility(View.VISIBLE);
				} else {
					txtCategoryName.setTextColor(getTextMenuNotSelected());
					// INVISIBLE rather than GONE keeps the marker's space, so selected and
					// unselected cells keep the same layout.
					imgCategoryIconSelected.setVisibility(View.INVISIBLE);
				}
				
				txtCategoryName.setText(data.getString("name"));
				
				
				//Display category icons
				if (!data.getString("icon_image_normal").equals("")) {
					Log.i("", "cat_img position:"+position+" "+data);
					// The icon URL is media_base_url followed by icon_image_normal. An empty icon
					// name leaves the cell without an icon after the reset above.
					Picasso.with(activity).load(data.getString("media_base_url")+data.getString("icon_image_normal")).into(imgCategoryIcon);
				}
				
				
			}
			catch (Exception ex) {
				Log.i("", "cat_img position:"+position+" "+ex.getMessage());
			}


		}

		return rowView;
	}
	
	
	
	/*
	 * return color for category name not selected
	 */
	private int getTextMenuNotSelected() {
		// Both color helpers read the value from resources on every call rather than caching it.
		return getContext().getResources().getColor(R.color.text_sidemenu_not_selected);
	}
	
	
	
	/*
	 * return color for category name selected
	 */
	private int getTextMenuSelected() {
		return getContext().getResources().getColor(R.color.text_sidemenu_selected);
	}
	

}
