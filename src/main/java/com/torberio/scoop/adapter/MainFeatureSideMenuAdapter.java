/*
 * Shows feature entries in a side menu. Every row gets the current-promo icon, the feature's name
 * in the selected text colour, and, when any current promo exists, a count label reading "N
 * <active>". The promo list is swapped through setCurrentPromoCount and read on each getView.
 */
package com.torberio.scoop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.model.MainFeatureSideMenuModel;
import com.torberio.scoop.store.wrapper.MainFeatureSideMenuWrapper;
import com.torberio.scoop.view.CustomTextView;

import java.util.ArrayList;

public class MainFeatureSideMenuAdapter extends ArrayAdapter<MainFeatureSideMenuModel> {
	/**
	 * Current promos; only its size is used, to drive the count label.
	 */
	private ArrayList<CurrentPromoModel> arrCurrentPromoModel;
	private ArrayList<MainFeatureSideMenuModel> arrModel;
	
	/**
	 * Adds each model to the adapter in list order.
	 */
	public MainFeatureSideMenuAdapter(Activity activity, ArrayList<MainFeatureSideMenuModel> arrModel, ArrayList<CurrentPromoModel> arrCurrentPromoModel) {
		super(activity, R.layout.main_feature_side_menu_cell);
		this.arrModel = arrModel;
		this.arrCurrentPromoModel = arrCurrentPromoModel;
		for (int i = 0; i < arrModel.size(); i++) {
			add(arrModel.get(i));
		}
	}

	/**
	 * Replaces the promo list without redrawing; rows show the new count the next time getView
	 * runs.
	 */
	public void setCurrentPromoCount(ArrayList<CurrentPromoModel> arrCurrentPromoModel){
		this.arrCurrentPromoModel = arrCurrentPromoModel;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainFeatureSideMenuWrapper wrapper = null; 
		// The context is the Activity given to the constructor, so this cast holds.
		Activity activity = (Activity) getContext(); 
		View listItemView = convertView;
		if (listItemView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			listItemView = inflater.inflate(R.layout.main_feature_side_menu_cell, null);			
			// The wrapper looks up the cell's child views and is kept in the view tag for reuse.
			wrapper = new MainFeatureSideMenuWrapper(listItemView); 
			listItemView.setTag(wrapper);
		} else {
			wrapper = (MainFeatureSideMenuWrapper) listItemView.getTag();
		}
		
		//get item model
		MainFeatureSideMenuModel cellItemData = getItem(position);
		if (cellItemData != null) {
			
			ImageView mainFeatureIcon = wrapper.getMainFeatureIcon();
			// Every row uses the same current-promo icon, whatever its feature.
			mainFeatureIcon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.icon_current_promo));
			
			CustomTextView mainFeatureName = wrapper.getMainFeatureName();
			mainFeatureName.setText(cellItemData.FEATURE_NAME);
			mainFeatureName.setTextColor(this.getContext().getResources().getColor(R.color.text_sidemenu_selected));
			
			//Number of item current promo
			FrameLayout layoutAvailableFeature=wrapper.getLayoutAvailableFeature();
			ImageView mainFeatureIconSelection = wrapper.getMainFeatureIconSelected(); 
			
			// With no promos the count area and the selection icon are hidden; with three, the
			// label reads "3 " followed by the active string.
			if (arrCurrentPromoModel.size() == 0) {
				layoutAvailableFeature.setVisibility(View.GONE);
				mainFeatureIconSelection.setVisibility(View.GONE);
			}else{
				layoutAvailableFeature.setVisibility(View.VISIBLE);
				mainFeatureIconSelection.setVisibility(View.VISIBLE);
				CustomTextView mainFeatureCount = wrapper.getMainFeatureCount();
	            mainFeatureCount.setText(new StringBuilder(String.valueOf(arrCurrentPromoModel.size())).append(" ")
						.append(getContext().getResources().getString(R.string.active)).toString());
			}
		}
		
		return listItemView;
	}
	
}
