/*
 * Second step of enabling parental control: collects an email address and hands it to the passcode
 * step. The field is prefilled with the signed-in user's email when Auth reports a valid
 * credential and no cafe partnership. The Next control and the Enter key both call processEmail,
 * which validates the trimmed address and replaces this fragment with an
 * InputPasscodeParentalControlFragment carrying the email in its arguments. The header back button
 * returns to EnableParentalControlFragment, and initView runs from both onActivityCreated and
 * onResume.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.view.CustomTextView;

public class InputEmailParentalControlFragment extends Fragment implements View.OnClickListener {
	private static final int TAG_BUTTON_BACK = 1;
	private static final int TAG_BUTTON_NEXT = 2;
	public static final String RAGMENT_PARENTAL_CONTROL_EMAIL_TAG = "parental_control_email";
			
	private RelativeLayout btnNext;
	private ImageButton btnBack;
	EditText email_text;
	CustomTextView txtErrorEmail;
	Activity activity;
	/**
	 * Argument key under which processEmail passes the entered email to the passcode fragment.
	 */
	public static String EMAIL_PARENTAL_CONTROL = "email_parental_control";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView;
		mView = inflater.inflate(R.layout.parental_control_input_email, null);
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so initView can build Auth from the attached activity.
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		
		btnNext = (RelativeLayout) getActivity().findViewById(
				R.id.btn_right_layout);
		// The back button exists only in layouts that include the detail header, so it is wired
		// only when that header is found.
		if (getActivity().findViewById(R.id.header_fragment_detail) != null) {
			btnBack = (ImageButton) getActivity().findViewById(
					R.id.btn_back_input_email_parental_control);
			btnBack.setClickable(true);
			btnBack.setOnClickListener(this);
			btnBack.setTag(TAG_BUTTON_BACK);
		}
		email_text = (EditText) getActivity().findViewById(R.id.email_text);
		txtErrorEmail = (CustomTextView) getActivity().findViewById(R.id.txt_error_email);
		
		
		btnNext.setClickable(true);
		btnNext.setTag(TAG_BUTTON_NEXT);
		btnNext.setOnClickListener(this);

		Auth auth = new Auth(activity);
		// Because onResume reruns initView, this prefill also overwrites text typed before the
		// fragment was paused whenever the condition holds.
		if (!auth.isCafePartnership() && auth.isCredentialValid()) {
			String email = getEmailCurrentUser(getActivity());
			if (email != null) {
				email_text.setText(email);
			}
		}

		email_text.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter submits and is consumed; its key-up and all other
				// keys fall through to the field.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						processEmail();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every tagged click before the action runs.
		Util.hideKeyboard(getActivity(), email_text);
		Integer tag = (Integer) v.getTag();

		if (tag == TAG_BUTTON_NEXT) {
			processEmail();

		} else {
			if (tag == TAG_BUTTON_BACK) {
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager
						.beginTransaction()
						.replace(((ViewGroup) getView().getParent()).getId(),
								new EnableParentalControlFragment(), "parental_control_enable").commit();
			}
		}

	}
	public void processEmail() {
		if (validateInput()) {
			// The value forwarded is the raw field text; only the validation works on a trimmed
			// copy.
			String email = email_text.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putString(EMAIL_PARENTAL_CONTROL, email);
			InputPasscodeParentalControlFragment fragmentInputPasscode = new InputPasscodeParentalControlFragment();
			fragmentInputPasscode.setArguments(bundle);
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(((ViewGroup) getView().getParent()).getId(),
							fragmentInputPasscode, "parental_control_passcode").commit();
		}
	}
	private boolean validateInput() {
		if (email_text.getText().toString().trim().equals("")) {
			showErrorText(getActivity().getString(R.string.invalid_email));
			return false;
		} else {
			if (!Util.isValidEmail(email_text.getText().toString().trim())) {
				showErrorText(getActivity().getString(R.string.invalid_email));
				return false;
			}
		}

		return true;
	}
	/**
	 * Makes the error view visible when it is INVISIBLE and then sets the text, so repeated errors
	 * just overwrite it.
	 */
	private void showErrorText(String text) {
		if (txtErrorEmail.getVisibility() == View.INVISIBLE) {
			txtErrorEmail.setVisibility(View.VISIBLE);
		}
		txtErrorEmail.setText(text);
	}
	/**
	 * Returns null unless the credential is valid, and a null result makes initView skip the
	 * prefill.
	 */
	private String getEmailCurrentUser(Context context) {
		String email = null;
		Auth auth = new Auth(getActivity());
		if (auth.isCredentialValid()) {
			email = auth.getEmail();
		}

		return email;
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
