/*
 * Shows a switch that mirrors whether parental control is stored as enabled, and turns changes to
 * it into the next step of the flow. Turning the switch on replaces this fragment with the
 * email-entry fragment. Turning it off while the control is stored as enabled opens the passcode
 * fragment with a flag asking it to disable the restriction. initView wires the views and
 * listeners and runs from both onActivityCreated and onResume. Every navigation, including the
 * header back button and the hardware back key, replaces the fragment inside the container that
 * holds this fragment's root view.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.view.CustomTextView;

public class EnableParentalControlFragment extends Fragment implements View.OnClickListener{
	private static final int TAG_BUTTON_BACK = 1;
	private static final int TAG_BUTTON_NEXT = 2;
	private Switch switchEnableAdultContent;
	/**
	 * Transaction tag given to the passcode fragment opened by changeFragmentDisableRestriction.
	 */
	public static final String RAGMENT_PARENTAL_CONTROL_ENABLE_TAG = "parental_control_enable";
			
	private CustomTextView btnNext;
	private ImageButton btnBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView;
		mView = inflater.inflate(R.layout.parental_control_enable, null);
		return mView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		TextView mTextTItle = (TextView) getActivity().findViewById(
				R.id.txt_title_show_adult_content_switch);
		switchEnableAdultContent = (Switch) getActivity().findViewById(
				R.id.show_adult_content_switch);
		
		// The back button sits in a header that only some layouts contain, so it is wired only
		// when that header is found in the activity.
		if (getActivity().findViewById(R.id.header_fragment_detail) != null) {
			btnBack = (ImageButton) getActivity().findViewById(
					R.id.btn_back_enable_parental_control);
			btnBack.setTag(TAG_BUTTON_BACK);
			btnBack.setOnClickListener(this);
		}
		
		// The switch is synced before its listener is attached, so on the first run this
		// setChecked cannot trigger any navigation.
		checkStatusParentalControl();
		switchEnableAdultContent
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							FragmentManager fragmentManager = getFragmentManager();
							fragmentManager
									.beginTransaction()
									.replace(((ViewGroup) getView().getParent()).getId(),
											new InputEmailParentalControlFragment(),
											"parental_control_email").commit();
						} else {
							// Unchecking navigates only when storage says the control is enabled,
							// so a switch whose stored state is already off leads nowhere.
							if (!isChecked
									&& ParentalControlModel.isParentalControlEnable(getActivity())) {
								changeFragmentDisableRestriction(true);
							}
						}

					}
				});

		// The root view must be focusable and hold focus to receive key events, which is how the
		// hardware back key reaches the listener below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// The back key is consumed here and leads to the main settings screen instead of
				// the default back-stack pop.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager
							.beginTransaction()
							.replace(((ViewGroup) getView().getParent()).getId(),
									new MainSettingFragment())
							.commit();
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * The flag goes into the arguments under the key disable.parental.control, so the passcode
	 * fragment can tell it is being opened to turn the restriction off.
	 */
	private void changeFragmentDisableRestriction(boolean isDisableRestriction) {
		InputPasscodeParentalControlFragment fragmentInputPasscodeParentalControl = new InputPasscodeParentalControlFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("disable.parental.control", isDisableRestriction);
		fragmentInputPasscodeParentalControl.setArguments(bundle);
		
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(((ViewGroup) getView().getParent()).getId(),
						fragmentInputPasscodeParentalControl, RAGMENT_PARENTAL_CONTROL_ENABLE_TAG)
				.commit();
	}
	
	private void checkStatusParentalControl() {
		if (ParentalControlModel.isParentalControlEnable(getActivity())) {
			switchEnableAdultContent.setChecked(true);
		} else {
			switchEnableAdultContent.setChecked(false);
		}
	}
	@Override
	public void onClick(View v) {
		Integer tag = (Integer) v.getTag();
		if (tag == TAG_BUTTON_BACK) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(((ViewGroup) getView().getParent()).getId(),
							new MainSettingFragment()).commit();
		}
		
	}
	
	@Override
	public void onResume() {
		initView();
		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	

}
