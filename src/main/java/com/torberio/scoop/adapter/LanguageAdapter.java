/*
 * Fills the language rows of the side menu. The constructor copies the models into the
 * ArrayAdapter, and getView reuses a recycled row through the LanguageWrapper in its tag. From
 * IS_SELECTED it sets the name colour and the mark's visibility. It loads the icon with Picasso
 * from MEDIA_BASE_URL joined with ICON_IMAGE_NORMAL.
 */
package com.torberio.scoop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.model.LanguageModel;
import com.torberio.scoop.store.wrapper.LanguageWrapper;
import com.torberio.scoop.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Side menu rows of languages: icon, name and a mark on the selected one.
 */
public class LanguageAdapter extends ArrayAdapter<LanguageModel> {

	/**
	 * Rows are copied in with add(), so later changes to the list do not reach the adapter.
	 */
	public LanguageAdapter(Activity activity, ArrayList<LanguageModel> arrModel) {
		// Nothing is handed to super, so rows exist only once the loop adds them. The layout id
		// given here does not draw rows, since getView inflates them itself.
		super(activity, R.layout.side_menu_language_cell);
		for (int i = 0; i < arrModel.size(); i++) {
			add(arrModel.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		LanguageWrapper wrapper;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.side_menu_language_cell, null);
			wrapper = new LanguageWrapper(rowView);
			// Keeping the wrapper in the tag saves the view lookups when the row is recycled; the
			// else branch reads it back.
			rowView.setTag(wrapper);
		} else {
			wrapper = (LanguageWrapper) rowView.getTag();
		}

		LanguageModel model = getItem(position);
		if (model != null) {
			CustomTextView name = wrapper.getLanguageName();
			name.setText(model.LANGUAGE_NAME);
			name.setTextColor(activity.getResources().getColor(model.IS_SELECTED
					? R.color.text_sidemenu_selected : R.color.text_sidemenu_not_selected));
			wrapper.getLanguageIconSelected().setVisibility(model.IS_SELECTED ? View.VISIBLE : View.INVISIBLE);

			ImageView icon = wrapper.getLanguageIcon();
			// Cancels a load still running from this row's earlier use, so an old language icon
			// cannot appear after the image is cleared.
			Picasso.with(activity).cancelRequest(icon);
			icon.setImageDrawable(null);
			// With no icon name the image stays empty, rather than loading the base URL alone.
			if (model.ICON_IMAGE_NORMAL != null && !model.ICON_IMAGE_NORMAL.equals("")) {
				Picasso.with(activity).load(model.MEDIA_BASE_URL + model.ICON_IMAGE_NORMAL).into(icon);
			}
		}
		return rowView;
	}
}
