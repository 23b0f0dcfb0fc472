/*
 * Builds the settings menu screen from views it finds in the host activity. Text rows and top-menu
 * buttons are tagged with numeric action codes, and clicks pass those codes to the activity
 * through MainSettingListener. It also sets up the parental-control checkbox and, when the
 * push-notification feature is on, a notification checkbox that registers or unregisters cloud
 * messaging. A one-time stored preference can override the registration state the first time the
 * screen is built after that preference is written.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.component.gcm.CloudMessaging;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.TopMenu;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.view.CustomTextView;

public class MainSettingFragment extends Fragment implements View.OnClickListener
{
	private CustomTextView txtAboutScoop, txtScoopId, txtNotif, txtTransReceipt, txtShareScoop, txtParentalControl;
	private RelativeLayout pushNotifLayout;
	private MainSettingListener listener;
	private CloudMessaging cloudMessaging;
	/**
	 * Set only in initView. The checkbox listener reads it but never updates it, so every later
	 * toggle still sees the state found when the view was built.
	 */
	private boolean isActiveNotif;
	private Activity act;
	
	/**
	 * Static, so it holds the checkbox found by whichever instance ran initView most recently,
	 * until that instance's view is destroyed.
	 */
	public static CheckBox mParentalCheckBox;

	@Override
	public void onAttach(Activity activity)
	{
		// Throws ClassCastException if the host activity does not implement MainSettingListener;
		// onClick relies on this field being set.
		listener = (MainSettingListener) activity;
		super.onAttach(activity);
	}
	
	public interface MainSettingListener
	{
		public void onMainSettingClick(int actionTag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent; initView later finds the children through the activity's view
		// hierarchy, not through this returned view.
		return inflater.inflate(R.layout.main_settings_fragment, null);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// act must be set before initView, which runs here because the activity's hierarchy
		// contains this fragment's view only after onCreateView.
		act = getActivity();
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView()
	{
		LinearLayout shareTitle = (LinearLayout) act.findViewById(R.id.layout_share_title);
		TextView txtScoopLabel = (TextView) act.findViewById(R.id.txt_id_label);
		TextView txtPurchaseLabel = (TextView) act.findViewById(R.id.txt_purchase_label);
		TextView txtShareLabel = (TextView) act.findViewById(R.id.txt_share_label);

		txtScoopId = (CustomTextView) act.findViewById(R.id.txt_scoop_id);
		pushNotifLayout = (RelativeLayout) act.findViewById(R.id.settings_push_notif_layout);
		txtNotif = (CustomTextView) act.findViewById(R.id.txt_notification);
		txtTransReceipt = (CustomTextView) act.findViewById(R.id.txt_pending_transaction);
		txtAboutScoop = (CustomTextView) act.findViewById(R.id.txt_about_scoop);
		txtParentalControl = (CustomTextView) act.findViewById(R.id.txt_parental_control_id);
		if (!Global.FEATURE_ABOUT_US)
		{
			txtAboutScoop.setVisibility(View.GONE);
		}
		txtShareScoop = (CustomTextView) act.findViewById(R.id.txt_share_scoop);
		if (!Global.FEATURE_SHARE_TITLE)
		{
			shareTitle.setVisibility(View.GONE);
			txtShareScoop.setVisibility(View.GONE);
		}

		Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "fonts/Avenir_Next_bold.ttf");
		txtScoopLabel.setTypeface(typeFace);
		txtPurchaseLabel.setTypeface(typeFace);
		txtShareLabel.setTypeface(typeFace);

		// The tags are the action codes sent to onMainSettingClick. Every view that uses this
		// fragment as its click listener needs an Integer tag, because onClick casts it.
		txtScoopId.setTag(1);
		txtTransReceipt.setTag(3);
		txtShareScoop.setTag(4);
		txtAboutScoop.setTag(6);
		txtParentalControl.setTag(11);

		txtScoopId.setSelected(true);
		txtScoopId.setOnClickListener(this);
		txtTransReceipt.setOnClickListener(this);
		txtShareScoop.setOnClickListener(this);
		txtAboutScoop.setOnClickListener(this);
		txtParentalControl.setOnClickListener(this);

		TopMenu topMenu = new TopMenu(act, TopMenu.MENU_TYPE.settings);
		topMenu.setActiveButton(false, false, true);

		ImageButton btnHome = topMenu.getHomeMenu();
		CustomTextView txtHomeMenu = topMenu.getTxtHomeMenu();
		ImageButton btnLibrary = topMenu.getLibraryMenu();
		CustomTextView txtLibraryMenu = topMenu.getTxtLibraryMenu();

		// Each top-menu button and its label share one code, so either one sends the same action.
		btnHome.setTag(7);
		txtHomeMenu.setTag(7);
		btnLibrary.setTag(8);
		txtLibraryMenu.setTag(8);

		btnHome.setOnClickListener(this);
		txtHomeMenu.setOnClickListener(this);
		btnLibrary.setOnClickListener(this);
		txtLibraryMenu.setOnClickListener(this);

		if (!getResources().getBoolean(R.bool.SCOOP_FEATURE_ENABLE_PUSH_NOTIFICATION))
		{
			txtNotif.setVisibility(View.GONE);
			pushNotifLayout.setVisibility(View.GONE);
		}

		// This only ever checks the box; when parental control is off, it keeps whatever state the
		// layout gives it.
		mParentalCheckBox = (CheckBox) act.findViewById(R.id.cb_parental_control);
		if(ParentalControlModel.isParentalControlEnable(getActivity()))
		{
			mParentalCheckBox.setChecked(true);
		}
				
		// check notification status if PUSH_NOTIFICATION is enable
		cloudMessaging = new CloudMessaging(getActivity());
		if (getResources().getBoolean(R.bool.SCOOP_FEATURE_ENABLE_PUSH_NOTIFICATION))
		{
			SharedPreferences pref = getActivity().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
			CheckBox mNotifCheckBox = (CheckBox) act.findViewById(R.id.cb_notification);

			// The key is removed right after it is read, so this branch runs once per stored value
			// and then requests registration when the stored value is true.
			if (pref.contains("Prefs.Setting.PushNotif"))
			{
				// The default of true is never used, because contains() has just confirmed the key
				// exists.
				isActiveNotif = pref.getBoolean("Prefs.Setting.PushNotif", true);

				SharedPreferences.Editor editor = pref.edit();
				editor.remove("Prefs.Setting.PushNotif");
				// commit writes synchronously, so the key is gone before any later initView reads
				// the preferences.
				editor.commit();

				if (isActiveNotif)
				{
					cloudMessaging.registerId(getActivity());
				}
			}
			else if (pref.contains("Prefs.Gcm.User"))
			{
				isActiveNotif = cloudMessaging.isIdRegistered();
			}
			else
			{
				isActiveNotif = cloudMessaging.isIdRegistered();
			}

			mNotifCheckBox.setChecked(isActiveNotif);
			// Attached after setChecked, so setting the initial state does not trigger
			// registration calls.
			mNotifCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						// If the screen opened already registered, checking the box does an
						// unregister followed by a register; otherwise it only registers.
						if (isActiveNotif)
						{
							cloudMessaging.unregisterId(getActivity());
							cloudMessaging.registerId(getActivity());
						}
						else
						{
							cloudMessaging.registerId(getActivity());
						}
					}
					else
					{
						cloudMessaging.unregisterId(getActivity());
					}
				}
			});
		}
		
		// Runs after the checkbox setup, so the parental checkbox is found and possibly checked
		// even when it ends up hidden.
		if (!Global.FEATURE_ENABLE_PARENTAL_CONTROL)
		{
			txtParentalControl.setVisibility(View.GONE);
			mParentalCheckBox.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onDestroyView()
	{
		// Drops the static reference so it does not keep pointing at a destroyed view.
		mParentalCheckBox = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v)
	{
		int tag = (Integer) v.getTag();
		// All five settings rows are cleared before the clicked view is marked, so at most one row
		// is selected. Top-menu views are marked here but are never cleared.
		removeBackgroundSelectedView();
		v.setSelected(true);
		listener.onMainSettingClick(tag);
	}

	private void removeBackgroundSelectedView()
	{
		txtScoopId.setSelected(false);
		txtTransReceipt.setSelected(false);
		txtAboutScoop.setSelected(false);
		txtShareScoop.setSelected(false);
		txtParentalControl.setSelected(false);
	}
}
