/*
 * Wires the library screen's secondary bar. The constructor finds the delete and filter buttons
 * and their text labels in the activity's current layout, sets each button's selector background,
 * and tags each button and its label with its MENU_TYPE_LIBRARY action. The getters hand these
 * views to the caller. As with TopMenu, it must be constructed after the content view is set, or
 * the lookups return nothing.
 */
package com.torberio.scoop.element;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

public class TopMenuLibrary
{

	public enum MENU_TYPE_LIBRARY
	{
		filter, delete
	}
	private RelativeLayout topMenuLibraryLayout;
	private ImageButton btnFilter, btnDelete;
	private CustomTextView txtFilter, txtDelete; 
	private Activity activity;
	private MENU_TYPE_LIBRARY menu;

	public TopMenuLibrary(Activity pActivity, MENU_TYPE_LIBRARY menuType)
	{

		activity = pActivity;
		topMenuLibraryLayout = (RelativeLayout) activity
				.findViewById(R.id.top_menu_layout_library);
		menu = menuType;
		
		btnDelete = (ImageButton) activity.findViewById(R.id.btn_delete);
		btnFilter = (ImageButton) activity.findViewById(R.id.btn_filter);

		txtDelete = (CustomTextView) activity.findViewById(R.id.txt_delete);
		txtFilter = (CustomTextView) activity.findViewById(R.id.txt_filter);

		
		btnDelete.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.button_delete_selector));
		btnFilter.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.button_filter_selector));
		

		// Both views of a pair get the same tag, so getTag() on either reports the same action.
		btnDelete.setTag(MENU_TYPE_LIBRARY.delete);
		txtDelete.setTag(MENU_TYPE_LIBRARY.delete);

		btnFilter.setTag(MENU_TYPE_LIBRARY.filter);
		txtFilter.setTag(MENU_TYPE_LIBRARY.filter);
	}
	
	public ImageButton getFilterMenu()
	{
		return btnFilter;
	}
	
	public CustomTextView getTxtFilterMenu()
	{
		return txtFilter;
	}
	
	public ImageButton getDeleteMenu()
	{
		return btnDelete;
	}

	public CustomTextView getTxtDeleteMenu()
	{
		return txtDelete;
	}
	

}
