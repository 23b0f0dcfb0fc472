/*
 * Change-password screen: it checks three password fields locally, sends the old and new password
 * hashes in a PUT request, and shows the outcome in an inline message view. The view lookups and
 * listener wiring happen in onActivityCreated. The fragment is the listener for button clicks,
 * text changes and the TaskConnection callbacks. While any field is empty the send button stays
 * disabled. A click on a tagged control either starts the request or pops the back stack. The
 * loading view is shown before the request and hidden in each result callback.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, TaskConnection.TaskConnectionListener, TextWatcher{

	private CustomButton btnSend;
	private CustomButton btnCancel;
	/**
	 * Click tags; onClick reads a view's tag to decide between sending and going back.
	 */
	public static final int SEND_TAG	= 1;
	public static final int BACK_BUTTON_TAG 	= 2;
	private GlobalLoadingView mLoadingView;
	private CustomTextView txtError;
	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editConfirmPassword;
	private ImageButton btnBack;
	private RelativeLayout btnBackLayout;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up from the activity rather than from this fragment's view, so the
		// layout must already be attached to the activity's hierarchy when this runs.
		editOldPassword			= (EditText) getActivity().findViewById(R.id.edit_old_password);
		editNewPassword			= (EditText) getActivity().findViewById(R.id.edit_new_password);
		editConfirmPassword		= (EditText) getActivity().findViewById(R.id.edit_confirm_password);
		txtError				= (CustomTextView) getActivity().findViewById(R.id.txt_error);
		btnSend					= (CustomButton) getActivity().findViewById(R.id.btn_send);
		btnCancel				= (CustomButton) getActivity().findViewById(R.id.btn_cancel);
		mLoadingView			= (GlobalLoadingView) getActivity().findViewById(R.id.global_loading_view);
		
		btnSend.setTag(SEND_TAG);
		btnCancel.setTag(BACK_BUTTON_TAG);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Avenir_Next_medium.ttf");
		editOldPassword.setTypeface(typeface);
		editNewPassword.setTypeface(typeface);
		editConfirmPassword.setTypeface(typeface);
		editOldPassword.addTextChangedListener(this);
		editNewPassword.addTextChangedListener(this);
		editConfirmPassword.addTextChangedListener(this);
		
		// The back controls are wired only when the activity shows the detail header; without it,
		// btnBack and btnBackLayout stay null.
		if(getActivity().findViewById(R.id.header_fragment_detail) != null)
		{
			btnBackLayout			= (RelativeLayout) getActivity().findViewById(R.id.btn_back_layout);
			btnBack					= (ImageButton) getActivity().findViewById(R.id.btn_back);
			btnBackLayout.setTag(BACK_BUTTON_TAG);
			btnBack.setTag(BACK_BUTTON_TAG);
			btnBackLayout.setOnClickListener(this);
			btnBack.setOnClickListener(this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.change_password, null);

		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPreExecute() {
		// Called by TaskConnection before the request starts; the matching hide happens in each of
		// the result callbacks.
		mLoadingView.showView(true, true);
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag,
			int errorCode) {
		mLoadingView.showView(false, true);
		txtError.setVisibility(View.VISIBLE);
		
		// A 204 code, meaning success with no content, is treated as a success: the fields are
		// cleared and the message turns green. Every other code gets a fixed generic error text.
		if (errorCode == 204) {
			editOldPassword.setText("");
			editNewPassword.setText("");
			editConfirmPassword.setText("");
			txtError.setTextColor(getActivity().getResources().getColor(R.color.green_color_success));
			txtError.setText(getActivity().getString(R.string.change_password_success_message));
		}
		else{
			txtError.setText("There is error in our server, please try again");
		}
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		// Only hides the loading view and reveals the message view; its text is left as it was.
		mLoadingView.showView(false, true);
		txtError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		mLoadingView.showView(false, true);
		txtError.setVisibility(View.VISIBLE);
		
		try {
			// Shows the server's user_message. If that key is absent, the JSONException is printed
			// and the previous message text stays, but the toast below is still shown.
			txtError.setText(response.getString("user_message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(getActivity(), "Failed Change Password", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onClick(View v) {
		// Every clickable view here is given an Integer tag, and the comparisons below unbox it.
		Integer id					= (Integer) v.getTag();
		if (id == SEND_TAG) {
			if (validateInput()) {
				JSONObject jsObj		= new JSONObject();
				try {
					// Trimmed passwords are sent only as SHA1 hashes, made through Util.HashString
					// with the same constant salt for both. The confirm field is never sent; it is
					// only checked in validateInput.
					jsObj.put("password", Util.HashString("SHA1", editOldPassword.getText().toString().trim(), "PASSWORD_SALT_PLACEHOLDER"));
					jsObj.put("new_password", Util.HashString("SHA1", editNewPassword.getText().toString().trim(), "PASSWORD_SALT_PLACEHOLDER"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Auth auth	 	= new Auth(getActivity());
				TaskConnection taskConnection 		= new TaskConnection(getActivity());
				taskConnection.setRequestMethod("PUT");
				// The literal "user_id" in the URL template is replaced with the signed-in user's
				// id from Auth.
				taskConnection.setUrl(Global.CHANGE_PASSWORD_CAS.replace("user_id", String.valueOf(auth.getId())));
				taskConnection.setRequest(jsObj.toString());
				taskConnection.setNeedAuthorization(true);
				taskConnection.setAuthorizationValue(auth.getAuthorization());
				taskConnection.setTaskConnectionListener(this);
				taskConnection.executeRequest();
				Util.hideKeyboard(getActivity(), editConfirmPassword);
			}
		}
		else if (id == BACK_BUTTON_TAG) {
			// Pops every back-stack entry down to and including the one named "main logged in".
			getFragmentManager().popBackStack("main logged in", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which is shown in txtError; the method
	 * returns true only if all pass. All fields are trimmed first. For example, old "abc" and new
	 * "12345" fail the third check because the new password has 5 characters, fewer than 6. The
	 * old password has no length rule.
	 */
	private boolean validateInput() {
		boolean isValid		= false;
		if (editOldPassword.getText().toString().trim().equals("")) {
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(getActivity().getString(R.string.invalid_old_password_cannot_be_empty));
		}
		else if (editNewPassword.getText().toString().trim().equals("")) {
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(getActivity().getString(R.string.blank_new_password));
		}
		else if (editNewPassword.getText().toString().trim().length() < 6) {
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(getActivity().getString(R.string.invalid_new_password));
		}
		else if (editConfirmPassword.getText().toString().trim().equals("")) {
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(getActivity().getString(R.string.blank_verify_new_password));
		}
		else if (!editNewPassword.getText().toString().trim().equals(editConfirmPassword.getText().toString().trim())) {
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(getActivity().getString(R.string.invalid_verify_password));
		}
		else{
			isValid	= true;
		}
		return isValid;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Uses untrimmed lengths, so a field holding only spaces enables the button, and
		// validateInput then rejects it as blank.
		if (editOldPassword.length() == 0 || editNewPassword.length() == 0 || editConfirmPassword.length() == 0) {
			btnSend.setEnabled(false);
			btnSend.setTextColor(getActivity().getResources().getColor(R.color.text_color_disabled));
		}
		else
		{
			btnSend.setEnabled(true);
			btnSend.setTextColor(getActivity().getResources().getColor(R.color.text_color_secondary_button));
		}
	}
}
