/*
 * A dialog-style view that changes the password of the user held in Auth. Send validates the three
 * fields in order, hashes the trimmed old and new passwords with SHA1 and a salt, and sends an
 * authorized PUT through Task to the change-password URL with the user id filled in. The view is
 * its own TaskListener: it shows the loading view when the request starts, hides it on every
 * outcome, and reports the result through dialogs and the optional ChangePasswordViewListener.
 * Close hides the view and the soft keyboard.
 */
package com.torberio.scoop.user.element;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.Task;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordView extends DialogDismissView implements View.OnClickListener, Task.TaskListener {

	private static int LAYOUT = R.layout.user_element_change_password;
	private static int LAYOUT_ID = R.id.change_password_layout;
	/**
	 * onClick compares these boxed Integer tags by reference, so the buttons must carry exactly
	 * these instances, as set in init.
	 */
	private static Integer CLOSE_BUTTON_TAG = 1;
	private static Integer SEND_BUTTON_TAG = 2;
	
	private ImageButton mCloseButton;
	private EditText mOldPassword, mNewPassword, mVerifyNewPassword;
	private Button mSendButton;
	private ChangePasswordViewListener mListener = null;
	private GlobalLoadingView mLoadingView;
	private Typeface typeface;
	
	public interface ChangePasswordViewListener {
		void onChangePasswordSuccess(JSONObject responseJson);
		void onChangePasswordFailed(JSONObject responseJson);
	}
	
	public ChangePasswordView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		init(context);
	}
	
	public ChangePasswordView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		init(context);
	}
	
	private void init(Context context){
		super.setAlpha(255);

		// The font is loaded from assets and applied to the send button and all three text fields.
		typeface = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/Avenir_Next_Regular.ttf");
		mCloseButton = (ImageButton) findViewById(R.id.button_close);
		mSendButton = (Button) findViewById(R.id.button_send);
		mSendButton.setTypeface(typeface);
		mOldPassword = (EditText) findViewById(R.id.old_password_text);
		mOldPassword.setTypeface(typeface);
		mNewPassword = (EditText) findViewById(R.id.new_password_text);
		mNewPassword.setTypeface(typeface);
		mVerifyNewPassword = (EditText) findViewById(R.id.verify_new_password_text);
		mVerifyNewPassword.setTypeface(typeface);
		mLoadingView = (GlobalLoadingView) findViewById(R.id.global_loading_view);
		
		mCloseButton.setOnClickListener(this);
		mCloseButton.setTag(CLOSE_BUTTON_TAG);
		mSendButton.setOnClickListener(this);
		mSendButton.setTag(SEND_BUTTON_TAG);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getTag() == CLOSE_BUTTON_TAG){
			this.showView(false, true);
			this.hideKeyboard();
		}
		else if (v.getTag() == SEND_BUTTON_TAG) {
			// A request is sent only if validation passes; on failure validateInput has already
			// shown its dialog.
			if (this.validateInput()) {
				JSONObject json = new JSONObject();
				Auth sessionData = new Auth(getContext());
				String url = "";

				try {
 					// Both passwords are trimmed before hashing, the same trim used in
 					// validateInput, so leading and trailing spaces never count.
 					json.put("password", Util.HashString("SHA1", mOldPassword.getText().toString().trim(), "PASSWORD_SALT_PLACEHOLDER"));
					json.put("new_password", Util.HashString("SHA1", mNewPassword.getText().toString().trim(), "PASSWORD_SALT_PLACEHOLDER"));

					Calendar.getInstance();
					String request = json.toString();
					Task task = new Task(getContext());
					task.setTaskListener(this);
					task.setRequestMethod("PUT");
					// The URL comes from a template by replacing the literal text user_id with the
					// session's id.
					url = Global.CHANGE_PASSWORD_CAS.replace("user_id", String.valueOf(sessionData.getId()));
					task.setUrl(url);
					// The request carries the session's authorization value, and this view
					// receives the Task callbacks below.
					task.setNeedAuthorization(true);
					task.setAuthorizationValue(sessionData.getAuthorization());
					task.setRequest(request);
					task.executeRequest();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void clearEditTexts(){
		mOldPassword.setText("");
		mNewPassword.setText("");
		mVerifyNewPassword.setText("");
	}
	
	/**
	 * Asks the input method to hide the keyboard for each field's window token in turn.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mOldPassword.getWindowToken(), 0);
		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mNewPassword.getWindowToken(), 0);
		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mVerifyNewPassword.getWindowToken(), 0);
	}
	
	/**
	 * The checks run in order and stop at the first failure, so only one dialog shows. For
	 * example, old "abc" with new "  12345 " trims to 5 characters, which is under the minimum of
	 * 6, so it gives invalid_new_password without checking the verify field.
	 */
	private boolean validateInput(){
		boolean isValid = true;
		if(mOldPassword.getText().toString().trim().equals("")){
			this.showDialog(getContext().getString(R.string.change_password_error), getContext().getString(R.string.invalid_old_password_cannot_be_empty));
			isValid = false;
		}
		else if(mNewPassword.getText().toString().trim().equals("")){
			this.showDialog(getContext().getString(R.string.change_password_error), getContext().getString(R.string.blank_new_password));
			isValid = false;
		}
		else if(mNewPassword.getText().toString().trim().length() < 6){
			this.showDialog(getContext().getString(R.string.change_password_error), getContext().getString(R.string.invalid_new_password));
			isValid = false;
		}
		else if(mVerifyNewPassword.getText().toString().trim().equals("")){
			this.showDialog(getContext().getString(R.string.change_password_error), getContext().getString(R.string.blank_verify_new_password));
			isValid = false;
		}
		else if(!mNewPassword.getText().toString().trim().equals(mVerifyNewPassword.getText().toString().trim())){
			this.showDialog(getContext().getString(R.string.change_password_error), getContext().getString(R.string.invalid_verify_password));
			isValid = false;
		}
		
		return isValid;
	}
	
	@Override
	public void showView(boolean show, boolean animate){
		super.showView(show, animate);
		// The view is clickable only while shown, so the hidden layout does not take touches.
		this.setClickable(show);
		// The null check covers calls made before init has assigned the fields.
		if(show && mOldPassword!=null){
			mOldPassword.requestFocus();
		}
		
		if(!show){
			this.hideKeyboard(); //hide keyboard
		}
	}

	//============================================================================================
	// Task Listener
	//============================================================================================
	@Override
	public void onPreExecute() {
		mLoadingView.showViewWithParam(true, true);
	}

	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
		mLoadingView.showViewWithParam(false, true);
		
		// Codes 408 and 600 get a long toast after the keyboard is hidden; any other code gets a
		// connection-error dialog. Both use text that Util builds for that code.
		if(responseCode == 408 || responseCode == 600){
			//hide keyboard
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			Toast.makeText(getContext(), Util.generateMessageFromHttpResponseCode(getContext(), responseCode), Toast.LENGTH_LONG).show();
		}
		else {
			this.showDialog(getContext().getString(R.string.connection_error), Util.generateMessageFromHttpResponseCode(getContext(), responseCode));
		}
	}

	@Override
	public void onRequestSuccess(Object tag, JSONObject response) {
		mLoadingView.showViewWithParam(false, true);
		// On success the view shows the success dialog, clears all three fields, and then notifies
		// the listener.
		this.showDialog(getContext().getString(R.string.change_password_success), getContext().getString(R.string.change_password_success_message));
		this.clearEditTexts();
		
		if (mListener != null) {
			mListener.onChangePasswordSuccess(response);
		}
	}

	@Override
	public void onRequestFailed(Object tag, JSONObject response) {
		mLoadingView.showViewWithParam(false, true);
		// The fields are cleared on failure as well, before the message is shown.
		this.clearEditTexts();
		
		try {
			// Shows the server's user_message; if that key is missing, the JSONException skips the
			// dialog but the listener is still notified.
			this.showDialog(getContext().getString(R.string.change_password_error), response.getString("user_message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (mListener != null) {
			mListener.onChangePasswordFailed(response);
		}
	}

	@Override
	public void onKeyPairError() {
		// A key-pair mismatch only hides the loading view; no message is shown and the entered
		// fields stay.
		mLoadingView.showViewWithParam(false, true);
	}
	
	public void setChangePasswordViewListener(ChangePasswordViewListener listener){
		this.mListener = listener;
	}
}
