/*
 * Fills the country rows of the side menu. The constructor copies the models into the
 * ArrayAdapter. getView then reuses a recycled row through the CountryWrapper kept in its tag. It
 * colours the name and shows or hides the mark from IS_SELECTED, and loads the icon with Picasso
 * from MEDIA_BASE_URL followed by ICON_IMAGE_NORMAL.
 */
package com.torberio.scoop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.model.CountryModel;
import com.torberio.scoop.store.wrapper.CountryWrapper;
import com.torberio.scoop.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Side menu rows of countries: icon, name and a mark on the selected one.
 */
public class CountryAdapter extends ArrayAdapter<CountryModel> {

	/**
	 * Rows are copied in with add(), so later changes to the list do not reach the adapter.
	 */
	public CountryAdapter(Activity activity, ArrayList<CountryModel> arrModel) {
		// No list is passed to super, so the adapter starts empty. The layout id is not used to
		// draw rows, because getView inflates its own.
		super(activity, R.layout.side_menu_country_cell);
		for (int i = 0; i < arrModel.size(); i++) {
			add(arrModel.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		CountryWrapper wrapper;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.side_menu_country_cell, null);
			wrapper = new CountryWrapper(rowView);
			// The wrapper stored in the tag lets a recycled row skip its view lookups; the else
			// branch reads it back.
			rowView.setTag(wrapper);
		} else {
			wrapper = (CountryWrapper) rowView.getTag();
		}

		CountryModel model = getItem(position);
		if (model != null) {
			CustomTextView name = wrapper.getCountryName();
			name.setText(model.COUNTRY_NAME);
			name.setTextColor(activity.getResources().getColor(model.IS_SELECTED
					? R.color.text_sidemenu_selected : R.color.text_sidemenu_not_selected));
			wrapper.getCountryIconSelected().setVisibility(model.IS_SELECTED ? View.VISIBLE : View.INVISIBLE);

			ImageView icon = wrapper.getCountryIcon();
			// A recycled row may still have a load running for the country it showed before.
			// Cancelling it stops that old icon from landing on this row after it is cleared.
			Picasso.with(activity).cancelRequest(icon);
			icon.setImageDrawable(null);
			// A null or empty icon name leaves the icon blank instead of loading the bare base
			// URL.
			if (model.ICON_IMAGE_NORMAL != null && !model.ICON_IMAGE_NORMAL.equals("")) {
				Picasso.with(activity).load(model.MEDIA_BASE_URL + model.ICON_IMAGE_NORMAL).into(icon);
			}
		}
		return rowView;
	}
}
