/*
 * Wires the activity's top navigation bar. The constructor looks up three image buttons and three
 * text labels in the layout that is already inflated, gives each button its background drawable,
 * tags each button and label with the MENU_TYPE of its destination, and builds one Intent per
 * destination. setActiveButton then marks one button–label pair as selected, and the getters hand
 * the views to the caller. The constructor must run after the activity has set its content view,
 * because every view comes from findViewById.
 */
package com.torberio.scoop.element;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.view.CustomTextView;
import com.torberio.scoop.viewmanager.SettingsViewManager;

public class TopMenu
{

	/**
	 * The declaration order store, library, settings matches the order of the Intent array built
	 * by getIntent.
	 */
	public enum MENU_TYPE
	{
		store, library, settings
	}
	private RelativeLayout topMenuLayout;
	private ImageButton btnLibrary, btnHome, btnSetting;
	private CustomTextView txtHome, txtLibrary, txtSettings; 
	private Activity activity;
	private MENU_TYPE menu;
	private Intent[] intents;

	/**
	 * menuType is only stored here; which button looks selected is set separately through
	 * setActiveButton.
	 */
	public TopMenu(Activity pActivity, MENU_TYPE menuType)
	{

		activity = pActivity;
		topMenuLayout = (RelativeLayout) activity
				.findViewById(R.id.top_menu_layout);
		menu = menuType;

		btnLibrary = (ImageButton) activity.findViewById(R.id.btn_library);
		btnHome = (ImageButton) activity.findViewById(R.id.btn_home);
		btnSetting = (ImageButton) activity.findViewById(R.id.btn_setting);

		txtHome = (CustomTextView) activity.findViewById(R.id.txt_home);
		txtLibrary = (CustomTextView) activity.findViewById(R.id.txt_library);
		txtSettings = (CustomTextView) activity.findViewById(R.id.txt_setting);

		txtSettings = (CustomTextView) activity.findViewById(R.id.txt_setting);
		txtSettings = (CustomTextView) activity.findViewById(R.id.txt_setting);

		btnLibrary.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_menu_library));
		btnHome.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_menu_store));
		btnSetting.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_menu_setting));

		// A button and its label get the same tag, so getTag() on either view yields the same
		// destination.
		btnLibrary.setTag(MENU_TYPE.library);
		txtLibrary.setTag(MENU_TYPE.library);

		btnHome.setTag(MENU_TYPE.store);
		txtHome.setTag(MENU_TYPE.store);

		btnSetting.setTag(MENU_TYPE.settings);
		txtSettings.setTag(MENU_TYPE.settings);

		intents = getIntent();
	}

	/**
	 * The flags are checked in the order library, home, settings, and the first true one wins. For
	 * example, (true, true, false) selects only the library pair, and if all three are false no
	 * view's selected state changes.
	 */
	public void setActiveButton(boolean isLib, boolean isHome, boolean isSettings)
	{
		if (isLib)
		{
			btnLibrary.setSelected(true);
			txtLibrary.setSelected(true);

			btnHome.setSelected(false);
			txtHome.setSelected(false);

			btnSetting.setSelected(false);
			txtSettings.setSelected(false);
		}
		else if (isHome)
		{
			btnLibrary.setSelected(false);
			txtLibrary.setSelected(false);

			btnHome.setSelected(true);
			txtHome.setSelected(true);

			btnSetting.setSelected(false);
			txtSettings.setSelected(false);
		}
		else if (isSettings)
		{

			btnLibrary.setSelected(false);
			txtLibrary.setSelected(false);

			btnHome.setSelected(false);
			txtHome.setSelected(false);

			btnSetting.setSelected(true);
			txtSettings.setSelected(true);
		}

	}

	/**
	 * Returns the intents at index 0 store, 1 library and 2 settings; none of them is started
	 * here.
	 */
	private Intent[] getIntent()
	{
		Intent storeIntent = new Intent(activity, StoreActivity.class);
		Intent libraryIntent = new Intent(activity, LibraryActivity.class);
		Intent settingsIntent = new Intent(activity, SettingsViewManager.class);
		Intent[] intentArray =
		{ storeIntent, libraryIntent, settingsIntent };
		return intentArray;
	}

	public ImageButton getHomeMenu()
	{
		return btnHome;
	}
	
	public CustomTextView getTxtHomeMenu()
	{
		return txtHome;
	}

	public ImageButton getLibraryMenu()
	{
		return btnLibrary;
	}
	
	public CustomTextView getTxtLibraryMenu()
	{
		return txtLibrary;
	}
	
	public ImageButton getSettingMenu()
	{
		return btnSetting;
	}
	
	public CustomTextView getTxtSettingMenu()
	{
		return txtSettings;
	}

}
