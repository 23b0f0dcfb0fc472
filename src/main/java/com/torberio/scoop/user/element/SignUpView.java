/*
 * A sign-up dialog that collects an email, a password and a gender choice, checks them locally,
 * then sends a registration request through TaskConnection and passes the outcome on through
 * SignUpViewListener. A click on the sign-up button runs validateInput, maps the checked radio
 * button to a gender code and builds the JSON body in getRegisterRequest. It then starts the task
 * with this view as its listener. The task callbacks toggle the GlobalLoadingView, show a dialog
 * or toast, and forward success or failure to the listener. mGender is shared state, set to "1" by
 * init and by clearFields.
 */
package com.torberio.scoop.user.element;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.torberio.scoop.R;
import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.model.User;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpView extends DialogDismissView implements View.OnClickListener, TaskConnection.TaskConnectionListener{
		
	/**
	 * Stays null until setSignUpViewListener is called, and every callback checks it for null
	 * before calling it.
	 */
	private SignUpViewListener mListener = null;
	
	private static int LAYOUT = R.layout.user_element_signup ;
	private static int LAYOUT_ID = R.id.register_scoop;
	
	private ImageButton mCloseButton;
	/**
	 * onClick compares tags by identity, which works only because init sets these same static
	 * Integer objects as the button tags.
	 */
	private static Integer CLOSE_BUTTON_TAG = new Integer(1);
	
	private CustomButton mSignUpButton;
	private static Integer SIGNUP_BUTTON_TAG = new Integer(2);
	
	private EditText mEmail;
	private EditText mPassword;
	private RadioGroup radioSexGroup;
	private RadioButton radioSexButton;
	private GlobalLoadingView mLoadingView;
	private String mGender;
	
	public SignUpView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		this.init(context);
	}
	
	public SignUpView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);		
		this.init(context);
	}
	
	/**
	 * Called from both constructors after the superclass constructor has run; it looks up the
	 * child views and routes both buttons' clicks to onClick.
	 */
	private void init(Context context) {
		
		super.setAlpha(255);
		
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir_Next_medium.ttf");
		mGender = "1";//1 male , 2:female
		mCloseButton = (ImageButton) findViewById(R.id.button_close);
		mSignUpButton = (CustomButton) findViewById(R.id.button_signup);
		
		mEmail = (EditText) findViewById(R.id.email_text);
		mEmail.setTypeface(typeFace);
		
		mPassword = (EditText) findViewById(R.id.password_text);
		mPassword.setTypeface(typeFace);
		
		mLoadingView = (GlobalLoadingView) findViewById(R.id.global_loading_view);
		
		mSignUpButton.setOnClickListener(this);
		mSignUpButton.setTag(SIGNUP_BUTTON_TAG);
		
		mCloseButton.setOnClickListener(this);
		mCloseButton.setTag(CLOSE_BUTTON_TAG);
		radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getTag() == CLOSE_BUTTON_TAG) {
			if (mListener != null) {
				mListener.onCloseButtonSignUpViewClick();	
			}
			
		}
		else if (v.getTag() == SIGNUP_BUTTON_TAG) {
			
			if(this.validateInput()){
				int selectedId = radioSexGroup.getCheckedRadioButtonId();
				// The checked button is looked up by id on every click, and its label decides the
				// gender: text equal to R.string.male gives "1", any other label gives "2".
				radioSexButton = (RadioButton) findViewById(selectedId);
				
			
				if (radioSexButton.getText().equals(getResources().getString(R.string.male))) {
					mGender = "1";
				} else {
					mGender = "2";
				}
			
				String email = mEmail.getText().toString();
				String password = mPassword.getText().toString();
				String gender = mGender;
				
				User user = new User(getContext());
				user.setEmail(mEmail.getText().toString());
				user.setPassword(mPassword.getText().toString().trim());
				user.setGender(mGender);
				user.setRegistrationType("1");
				
				 Calendar calDevice = Calendar.getInstance();
				 JSONRequestBuilder.buildRequest(getContext(), user,
						 Global.SERVICE_NAME.Registration, calDevice);
				
				Auth auth = new Auth(getContext());
				// The task calls back into this view, first onPreExecute and then one of the
				// success or failure methods; the Authorization value comes from the cached Auth.
				TaskConnection task = new TaskConnection(getContext());
				task.setTaskConnectionListener(this);
				task.setUrl(Global.USER_CAS);
				task.setNeedAuthorization(true);
				task.setAuthorizationValue(auth.getAuthorization());

				task.setRequest(getRegisterRequest(email, password,gender));

				task.executeRequest();
			}
			
		}
	}
	
	/**
	 * Hides the soft keyboard for the window of each text field in turn.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mEmail.getWindowToken(), 0);
		((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mPassword.getWindowToken(), 0);
	}

	/**
	 * Trims the email inside the field itself, then checks in order: blank email, format per
	 * Util.isValidEmail, blank password, and a trimmed password shorter than 6 characters. The
	 * first failing check shows its dialog and returns false. Example: the password "  abc12  "
	 * trims to "abc12", which has length 5, so the invalid_password dialog is shown.
	 */
	private boolean validateInput() {
		boolean result = false;
		mEmail.setText(mEmail.getText().toString().trim());
		
		if (mEmail.getText().toString().equals("")) {
			this.showDialog(getContext().getString(R.string.signup_error) , getContext().getString(R.string.blank_email));
		} 
		else if(!Util.isValidEmail(mEmail.getText().toString())) {
			this.showDialog(getContext().getString(R.string.signup_error), getContext().getString(R.string.invalid_email));		
		}
		else if (mPassword.getText().toString().trim().equals("")) {
			this.showDialog(getContext().getString(R.string.signup_error) , getContext().getString(R.string.invalid_password_cannot_be_empty));
		} else if (mPassword.getText().toString().trim().length() < 6) {
			this.showDialog(getContext().getString(R.string.signup_error) , getContext().getString(R.string.invalid_password));
		}else {
			result = true;
		}


		return result;
	}
	
	@Override
	public void showView(boolean isShow, boolean isAnimated) {
		super.showView(isShow, isAnimated);
		
		// Showing the view puts focus on the email field; hiding it also hides the keyboard.
		if (isShow) {
			if (mEmail != null)
				mEmail.requestFocus();
		} else {
			this.hideKeyboard();
		}
	}
	
	/**
	 * TaskConnectionListener
	 */
	@Override
	public void onPreExecute() {
		// The loading indicator appears before the request, and each completion callback hides it
		// again.
		mLoadingView.showViewWithParam(true, true);
	}
	
	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		mLoadingView.showViewWithParam(false, true);
		
		
		// Codes 408 and 600 hide the keyboard and show a long toast, while any other code opens a
		// dialog titled signup_error. Both messages come from
		// Util.generateMessageFromHttpResponseCode.
		if (responseCode == 408 || responseCode == 600)  {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			Toast.makeText(getContext(), Util.generateMessageFromHttpResponseCode(getContext(), responseCode), Toast.LENGTH_LONG).show();
		}
		else {
			String userMessage = getContext().getString(R.string.signup_error);
			this.showDialog(userMessage, Util.generateMessageFromHttpResponseCode(getContext(), responseCode));
		}
	
	}


	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		// The email is read before clearFields empties the field, so it can still be put into the
		// verification message.
		String emailScoopId = mEmail.getText().toString();
		clearFields();
		mLoadingView.showViewWithParam(false, true);

		// The tracking event is sent only when the Global feature flag is on.
		if (Global.SCOOP_FEATURE_ENABLE_APPS_FLYER) {
			AppsFlyerLib.sendTrackingWithEvent(getContext(), "Register SCOOP ID" ,"");
		}
		
		String msg = String.format(getContext().getString(R.string.verification_email_success_message), emailScoopId);
		this.showDialog(getContext().getString(R.string.signup_success), msg);
		if (mListener != null) {
			mListener.onSignUpSuccess(response);
		}
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		
		mLoadingView.showViewWithParam(false, true);
		String userMessage;
		try {
			// Shows the server's user_message. If that key is missing, getString throws and the
			// generic signup_error text is used as both title and body. The listener is notified
			// in either case.
			userMessage = response.getString("user_message");
			
			this.showDialog(getContext().getString(R.string.signup_error), userMessage);
			
		} catch (JSONException e) {
			e.printStackTrace();
			this.showDialog(getContext().getString(R.string.signup_error), getContext().getString(R.string.signup_error));
		}
		
		
		if (mListener != null) {
			mListener.onSignUpFailed(response);
		}
	}
	
	private void clearFields() {
		mEmail.setText("");
		mPassword.setText("");
		mGender = "1";
		
	}
	
	public interface SignUpViewListener {
		public void onCloseButtonSignUpViewClick();
		public void onSignUpSuccess(JSONObject response);
		public void onSignUpFailed(JSONObject response);
	}

	public void setSignUpViewListener(SignUpViewListener listener) {
		mListener = listener;
	}
	
	/**
	 * Builds the registration JSON. The email serves as both username and email, the password goes
	 * through Util.HashString with SHA1, and the gender code is stored under title. When
	 * pref.preload in the com.torberio.scoop preferences is true, the stored partner id (0 if
	 * absent) and Build.MODEL are added. A JSONException is only logged, so a partly filled object
	 * can still be returned.
	 */
	private String getRegisterRequest(String email,String password,String sex) {

		JSONObject jsObject = new JSONObject();

		try {
			jsObject.put("username", email);
			jsObject.put("password", Util.HashString("SHA1",password ,"PASSWORD_SALT_PLACEHOLDER"));
			jsObject.put("email", email);
			jsObject.put("origin_client_id", RequestInfo.getApp_id(getContext()));
			jsObject.put("title", sex);
			
			SharedPreferences pref = getContext().getSharedPreferences(
					"com.torberio.scoop", Context.MODE_PRIVATE);
			if (pref.getBoolean("pref.preload", false)) {
				int partnerId = pref.getInt("pref.partner.id",
						0);
				jsObject.put("origin_partner_id", partnerId);
				jsObject.put("origin_device_model", Build.MODEL);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsObject.toString();
	}
	
}
