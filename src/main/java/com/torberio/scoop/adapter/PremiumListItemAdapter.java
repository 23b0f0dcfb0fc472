/*
 * Shows premium list items as rows that display each item's brand name, recycling row views with a
 * PremiumItemWrapper kept in the view tag.
 */
package com.torberio.scoop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torberio.scoop.R;
import com.torberio.scoop.model.PremiumListItemModel;
import com.torberio.scoop.store.wrapper.PremiumItemWrapper;
import com.torberio.scoop.view.CustomTextView;

import java.util.ArrayList;

public class PremiumListItemAdapter extends ArrayAdapter<PremiumListItemModel> {

	private ArrayList<PremiumListItemModel> arrModel;

	public PremiumListItemAdapter(Context context,
			ArrayList<PremiumListItemModel> arrPremiumItemModel) {

		super(context, R.layout.item_premium_detail);
		this.arrModel = arrPremiumItemModel;

		// Items are copied into the adapter's own storage in list order, while arrModel keeps a
		// reference to the caller's list.
		for (int i = 0; i < arrPremiumItemModel.size(); i++) {
			add(arrPremiumItemModel.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The context is cast to Activity for its inflater, so the adapter must be built with an
		// Activity.
		Activity activity = (Activity) getContext();

		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_premium_detail, null);

			PremiumItemWrapper wrapper = new PremiumItemWrapper(rowView);
			rowView.setTag(wrapper);
		}

		PremiumListItemModel itemModel = getItem(position);

		// A null item leaves the row as it was, so a recycled row keeps its previous brand text.
		if (itemModel != null) {

			PremiumItemWrapper wrapper = (PremiumItemWrapper) rowView.getTag();

			CustomTextView brand_name = wrapper.getBrandName();
			brand_name.setText(itemModel.BRAND_NAME);

		}

		return rowView;
	}

}
