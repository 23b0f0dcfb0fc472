/*
 * Runs a sign-in dialog view in which the user enters an email and password and sends them as a
 * form-encoded password-grant request to Global.AUTH_URL_CAS through TaskConnection, with this
 * view as the listener that gets the results. A successful reply stores the token and credentials
 * through Auth, keeps or forgets the email according to the remember-me flag in SharedPreferences,
 * and tells the SignInViewListener. A failed reply is sorted by error code: the deauthorize code
 * offers a deauthorize request, 301 offers to resend the verification mail, and any other code
 * shows the server message and clears the fields. A Facebook session login is also offered, and it
 * reports through a callback that must be supplied with setCallBack.
 */
package com.torberio.scoop.user.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.component.FBAppEventUtil;
import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.model.User;
import com.torberio.scoop.task.Task;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInView extends DialogDismissView implements View.OnClickListener,
		TaskConnection.TaskConnectionListener, TextWatcher {

	/**
	 * The layout resource and root id go to the DialogDismissView constructor, and both
	 * constructors use them.
	 */
	private static int LAYOUT = R.layout.user_element_signin;
	private static int LAYOUT_ID = R.id.signin_layout;
	/**
	 * Each button gets one of these tags in init, and onClick compares them by identity. This
	 * matches because setTag stores the same Integer object that is compared, so each tag value
	 * must stay distinct.
	 */
	private static Integer CLOSE_BUTTON_TAG = 1;
	private static Integer SIGNIN_BUTTON_TAG = 2;
	private static Integer SIGNUP_BUTTON_TAG = 3;
	private static Integer FORGOT_PASSWORD_BUTTON_TAG = 4;
	private static Integer CONNECT_WITH_FACEBOOK_TAG = 5;
	private static Integer REMEMBER_ME_TAG = 6;
	
	private ImageButton mCloseButton;
	private CustomButton btnSignIn;
	private CustomButton mSignUpButton;
	private CustomButton mForgotPasswordButton;
	private CustomButton mFBConnectButton;
	private CustomButton mRememberMeButton;
	private EditText mEmail;
	private EditText mPassword;
	private TextView mMessage;
	/**
	 * This is optional, and every notification checks it for null, so the view also works without
	 * a listener.
	 */
	private SignInViewListener mListener = null;
	private GlobalLoadingView mLoadingView;
	/**
	 * When this is false, taps on the close button are ignored, so the view cannot be dismissed
	 * from its own close button.
	 */
	private boolean mEnableCloseButton = true;
	private Typeface typeface;
	private String token;
	
	private UiLifecycleHelper uiHelper;
	/**
	 * The Facebook session status callback is passed to every session open in loginWithFacebook.
	 * It stays null until setCallBack is called.
	 */
	private Session.StatusCallback callback;

	private boolean requestHTTPS = false;
	/**
	 * loginWithFacebook casts this to Activity, so the Facebook path needs the view to be built
	 * with an Activity context or the cast throws ClassCastException.
	 */
	private Context context;
	private ImageView facebookIconView;
	/**
	 * This holds the confirmation dialog most recently built by showConfirmationDialog. Its cancel
	 * button dismisses it, and so do the OK listeners once they have started their task.
	 */
	private Dialog dialog;

	/**
	 * Both constructors run init after the superclass has inflated the layout, because init finds
	 * its children by id.
	 */
	public SignInView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		this.context = context;
		init();
	}

	public SignInView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		this.context = context;
		init();
	}

	public EditText getTextEmailView(){
		return mEmail;
	}
	
	/**
	 * Finds the child views, loads the font, registers this view as the text watcher and click
	 * handler, and tags each button. The sign-in button starts disabled until afterTextChanged
	 * sees both fields filled.
	 */
	private void init() {
		super.setAlpha(255);

		// The font is loaded from the app assets every time the view is built and is applied to
		// both text fields.
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir_Next_medium.ttf");

		mCloseButton = (ImageButton) findViewById(R.id.button_close);
		btnSignIn = (CustomButton) findViewById(R.id.button_signin);
		mSignUpButton = (CustomButton) findViewById(R.id.button_signup);
		mForgotPasswordButton = (CustomButton) findViewById(R.id.button_forgot_password);
		mFBConnectButton = (CustomButton) findViewById(R.id.button_fbconnect);
		mRememberMeButton = (CustomButton) findViewById(R.id.button_remember_me);
		facebookIconView = (ImageView) findViewById(R.id.facebook_icon_view);
		mLoadingView = (GlobalLoadingView) findViewById(R.id.global_loading_view);
		mMessage = (TextView) findViewById(R.id.message);
		mMessage.setVisibility(View.GONE);

		mEmail = (EditText) findViewById(R.id.email_text);
		// Both fields report their edits to afterTextChanged, which turns the sign-in button on or
		// off.
		mEmail.addTextChangedListener(this);

		mEmail.setTypeface(typeFace);

		mPassword = (EditText) findViewById(R.id.password_text);
		mPassword.addTextChangedListener(this);

		mPassword.setTypeface(typeFace);

		// pressing enter in the password field submits the sign in
		mPassword.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Action 0 is KeyEvent.ACTION_DOWN, so Enter submits once per press and not again
				// on release, and returning true consumes the key. Enter skips the disabled-button
				// state, so processSignIn still depends on validateInput to reject blank fields.
				if (event.getAction() == 0) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						processSignIn();
						return true;
					}
				}
				return false;
			}
		});

		mSignUpButton.setOnClickListener(this);
		mSignUpButton.setTag(SIGNUP_BUTTON_TAG);

		btnSignIn.setOnClickListener(this);
		btnSignIn.setTag(SIGNIN_BUTTON_TAG);
		// The button is enabled only once both fields have text, as decided in afterTextChanged.
		btnSignIn.setEnabled(false);

		mCloseButton.setOnClickListener(this);
		mCloseButton.setTag(CLOSE_BUTTON_TAG);

		mForgotPasswordButton.setOnClickListener(this);
		mForgotPasswordButton.setTag(FORGOT_PASSWORD_BUTTON_TAG);

		mFBConnectButton.setOnClickListener(this);
		mFBConnectButton.setTag(CONNECT_WITH_FACEBOOK_TAG);

		mRememberMeButton.setOnClickListener(this);
		mRememberMeButton.setTag(REMEMBER_ME_TAG);
	    
	    // When the feature flag is off, both the Facebook button and its icon are removed from the
	    // layout.
	    if (!Global.FEATURE_ENABLE_CONNECT_FACEBBOK){
	    	mFBConnectButton.setVisibility(View.GONE);
	    	facebookIconView.setVisibility(View.GONE);
	    }
	}

	/**
	 * The message view is hidden in init and appears only once a message is set.
	 */
	public void setMessage(String message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	/**
	 * Dispatches by the tag each button received in init. The sign-up, forgot-password and
	 * Facebook taps are passed on to the listener only when one is set.
	 */
	public void onClick(View v) {
		if (v.getTag() == CLOSE_BUTTON_TAG) {
			if (mEnableCloseButton) {
				// The password is cleared on close so it does not show again. On the next show,
				// displayRememberMe refills the email from preferences.
				mPassword.setText("");
				showView(false, true);
				hideKeyboard();

			}
		} else if (v.getTag() == SIGNUP_BUTTON_TAG) {
            if (mListener != null) {
            	mListener.onOpenSignUpViewButtonDidTap();
            }
		} else if (v.getTag() == FORGOT_PASSWORD_BUTTON_TAG) {
            if (mListener != null) {
            	mListener.onForgotPasswordViewButtonDidTap();
            }
		} else if (v.getTag() == REMEMBER_ME_TAG) {
			toggleRememberMeCheck();

		} else if (v.getTag() == SIGNIN_BUTTON_TAG) {
			processSignIn();
		} else if (v.getTag() == CONNECT_WITH_FACEBOOK_TAG) {
			// The Facebook session is opened before the listener hears about the tap.
			loginWithFacebook();
			if (mListener != null) {
				mListener.onFacebookConnectClick();
			}
		}
	}
	
	/**
	 * Logs the state of the active Facebook session at debug level.
	 */
	private void testSession() {
		Session session = Session.getActiveSession();
		Logging.setLog(Logging.LOGTYPE.debug, "facebook session signin", String.valueOf(session.getState()), null);
	}

	/**
	 * Chooses how to open a Facebook session from the active one. With no session or a closed one,
	 * it builds, activates and opens a new session that may show login UI. With an unopened
	 * session, it calls openForRead with email and birthday permissions. With an open session, it
	 * re-activates and reopens that session. The last check reads the session fetched at the
	 * start, so a session newly built in the first branch does not reach it.
	 */
	private void loginWithFacebook(){
		Logging.setLog(Logging.LOGTYPE.info, "log facebook", "log facebook", null);
		
		// Only the openForRead branch uses this request.
		Session.OpenRequest request = new Session.OpenRequest( (Activity) context)
	      .setPermissions(Arrays.asList("email", "user_birthday"))
	      .setCallback(callback);
		
		Session currentSession = Session.getActiveSession();
		
		// This branch only logs and does not change the session.
		if (currentSession != null && currentSession.getState().isOpened()){
			Logging.setLog(Logging.LOGTYPE.info, "log facebook", "currentSession.getState().isOpened()", null);
		}
		
		if (currentSession == null || currentSession.getState().isClosed()) {
		    Session session = new Session.Builder(context).build();
		    
		    Session.setActiveSession(session);
		    Session.openActiveSession( (Activity) context, true, callback);
		    
			Logging.setLog(Logging.LOGTYPE.debug, "session open login new session", String.valueOf(session.getState()), null);
		    
		} else if (!currentSession.isOpened()) {
			currentSession.openForRead(request);
		}
		
		if (currentSession != null && currentSession.isOpened()){
	        Session.setActiveSession(currentSession);
	        Session.openActiveSession( (Activity) context, true, callback);
	        
	        Logging.setLog(Logging.LOGTYPE.debug, "session open login current session",
	        		String.valueOf(currentSession.getState()), null);
	    } 
	}
	
	/**
	 * Does nothing unless validateInput passes. It then builds a User from the trimmed fields with
	 * registration type "1" and passes it to JSONRequestBuilder. The request actually sent comes
	 * from requestForAuth, which reads the fields again.
	 */
	private void processSignIn() {
		if (validateInput()) {
			User user = new User(getContext());
			user.setEmail(mEmail.getText().toString().trim());
			user.setPassword(mPassword.getText().toString().trim());
			user.setRegistrationType("1");	        
		    Calendar calDevice = Calendar.getInstance();
		    JSONRequestBuilder.buildRequest(getContext(), user, Global.SERVICE_NAME.Login, calDevice);
		    // The scope list is space-separated and is added as it stands to the form body built
		    // in getLoginRequest.
		    requestForAuth("can_read_write_public_ext can_read_write_public_cafe_partnership");
		}
	}


	/**
	 * Reads the stored flag, writes its opposite and shows the matching icon. For example, a
	 * stored false writes true and shows the on icon. commit writes synchronously, so later reads
	 * in displayRememberMe and onTaskRequestSuccess see the new value.
	 */
	private void toggleRememberMeCheck() {
		boolean isRememberMe = false;
		int rememberMeResource = R.drawable.icon_remember_me_off;

		SharedPreferences preferences = getContext().getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		boolean rememberMe = preferences.getBoolean("Prefs.Login.RememberMe", false);

		if (!rememberMe) {
			isRememberMe = true;
			rememberMeResource = R.drawable.icon_remember_me_on;
		}
		Drawable rememberMeDrawable = this.getContext().getResources().getDrawable(rememberMeResource);
		mRememberMeButton.setCompoundDrawablesWithIntrinsicBounds(rememberMeDrawable, null, null, null);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("Prefs.Login.RememberMe", isRememberMe);
		editor.commit();
	}

	/**
	 * Runs each time the view is shown. It sets the icon from the stored flag and refills the
	 * email, where a null value leaves the field empty. Focus goes to the password when an email
	 * was remembered and to the email field otherwise.
	 */
	private void displayRememberMe() {
		SharedPreferences preferences = getContext().getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		String email = preferences.getString("Prefs.Login.Email", null);
		boolean rememberMe = preferences.getBoolean("Prefs.Login.RememberMe", false);

		int rememberMeResource = R.drawable.icon_remember_me_on;
		
		if (!rememberMe) {
			rememberMeResource = R.drawable.icon_remember_me_off;
		}
		Drawable rememberMeDrawable = this.getContext().getResources().getDrawable(rememberMeResource);
		mRememberMeButton.setCompoundDrawablesWithIntrinsicBounds(rememberMeDrawable, null, null, null);
		// The email is stored only by a successful sign-in made while remember-me was on.
		mEmail.setText(email);

		if (email != null) {
			mPassword.requestFocus();
		} else {
			mEmail.requestFocus();
		}
	}

	/**
	 * Each setText fires afterTextChanged, which disables the sign-in button once the fields are
	 * empty.
	 */
	private void clearFields() {
		mEmail.setText("");
		mPassword.setText("");
	}

	/**
	 * Hides the soft keyboard for the windows of both fields.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mEmail.getWindowToken(), 0);
		((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mPassword.getWindowToken(), 0);
	}

	/**
	 * Checks the email first and then the password, both trimmed, and shows a dialog for the first
	 * blank one only. For example, an email of "  " trims to "" and shows the blank-email dialog
	 * without checking the password. This catches whitespace-only input, which afterTextChanged
	 * counts as text because it uses raw lengths.
	 */
	private boolean validateInput() {
		boolean valid = false;
		if (mEmail.getText().toString().trim().equals("")) {
			showDialog(getContext().getString(R.string.signin_error), getContext().getString(R.string.blank_email));
		} else if (mPassword.getText().toString().trim().equals("")) {
			showDialog(getContext().getString(R.string.signin_error),
					getContext().getString(R.string.invalid_password_cannot_be_empty));

		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * On show it restores the remember-me state and the email; on hide it hides the keyboard.
	 */
	public void showView(boolean isShow, boolean isAnimated) {
		super.showView(isShow, isAnimated);

		if (isShow) {
			displayRememberMe();
		} else {
			hideKeyboard();
		}

	}

	@Override
	public void onPreExecute() {
		mLoadingView.showViewWithParam(true, true);
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		mLoadingView.showViewWithParam(false, true);
		// Codes 408 and 600 hide the keyboard and show a long toast; any other code shows a
		// dialog. Both take their text from Util.generateMessageFromHttpResponseCode.
		if(responseCode == 408 || responseCode == 600){
			
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
    		Toast.makeText(getContext(), Util.generateMessageFromHttpResponseCode(getContext(), responseCode), Toast.LENGTH_LONG).show();
		}else
		showDialog(getContext().getString(R.string.connection_error),
				Util.generateMessageFromHttpResponseCode(getContext(), responseCode));
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		// The email is read here because clearFields at the end empties it. It is stored when
		// remember-me is on and removed otherwise, so an email remembered earlier is then
		// forgotten.
		String emailScoopId = mEmail.getText().toString().trim();
		mLoadingView.showViewWithParam(false, true);

		SharedPreferences preferences = getContext().getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		boolean rememberMe = preferences.getBoolean("Prefs.Login.RememberMe", false);

		if (rememberMe) {
			editor.putString("Prefs.Login.Email", emailScoopId);
		} else {
			editor.remove("Prefs.Login.Email");
		}
		editor.commit();
		
		Auth auth = new Auth(getContext());

		// The token and credentials are saved before the listener is told, so the listener can use
		// them.
		auth.saveToken(response);
		auth.saveAuthCredentialToCache(response);
		
		if (mListener != null) {
			mListener.onSignInSuccess(response);
		}
		// The fields are cleared only after the listener has run, which also disables the sign-in
		// button.
		clearFields();
		
		  // Starts the FBAppEventUtil session and logs a "Login" event with no parameters.
		  HashMap<String, String> parameters = new HashMap<String, String>();
		  
		  FBAppEventUtil fbAppEvent = new FBAppEventUtil();
		  fbAppEvent.startSessionWithFBAppEvent(getContext());
		  fbAppEvent.logEventWithFBAppEvent(getContext(), "Login", parameters);
	}

	@Override
	public void onTaskRequestFailed(Object tag, final JSONObject response) {
		mLoadingView.showViewWithParam(false, true);
		// This is final because the deauthorize listener reads its authorization later, when the
		// button is tapped.
		final Auth auth = new Auth(getContext());
		String message;
		int code;
		try {
			code = response.getInt("error_code");
			message = response.getString("user_message");

			if (code == Global.DEAUTHORIZE_STATUS_CODE_CAS) {
				// for deauthorized user
				View.OnClickListener resetDevicesOnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The credentials are read again when the button is tapped, not when the
						// failure arrived.
						String email = mEmail.getText().toString().trim();
						String password = mPassword.getText().toString().trim();
						
						User user = new User(getContext());
						user.setEmail(email);
						user.setPassword(password);

						Calendar calDevice = Calendar.getInstance();
						JSONObject json = new JSONObject();
				
						try {
							json.put("username", email);
							// The password is hashed with Util.HashString using SHA1 and the same
							// salt argument as getLoginRequest. The JSON body holds username,
							// password hash and client_id, and a JSONException is only printed
							// while the request still goes out.
							String password_hash_SHA1 = Util.HashString("SHA1", password,
									"PASSWORD_SALT_PLACEHOLDER");
							json.put("password", password_hash_SHA1);
							json.put("client_id", RequestInfo.getApp_id(getContext()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Task task = new Task(getContext());
						task.setTaskListener(new Task.TaskListener() {

							@Override
							public void onRequestSuccess(Object tag, JSONObject response) {
								mLoadingView.showViewWithParam(false, true);
								try {
									showDialog(getContext().getString(R.string.authorized_success), getContext()
											.getString(R.string.successfully_deauthorized));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestFailed(Object tag, JSONObject response) {
								mLoadingView.showViewWithParam(false, true);
								try {
									showDialog(getContext().getString(R.string.signin_error),
											response.getString("user_message"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onPreExecute() {
								mLoadingView.showViewWithParam(true, true);
							}

							@Override
							public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
								mLoadingView.showViewWithParam(false, true);
								if(responseCode == 408 || responseCode == 600){

						            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						            imm.hideSoftInputFromWindow(getWindowToken(), 0);
						    		Toast.makeText(getContext(), Util.generateMessageFromHttpResponseCode(getContext(), responseCode), Toast.LENGTH_LONG).show();
								}else
								showDialog(getContext().getString(R.string.connection_error),
										Util.generateMessageFromHttpResponseCode(getContext(), responseCode));
							}

							@Override
							public void onKeyPairError() {
								mLoadingView.showViewWithParam(false, true);
							}
						});
						// The request goes to the deauthorize URL and carries the current
						// authorization value as its header.
						task.setUrl(Global.DEAUTHORIZE_AUTH_TOKEN_CAS);
						task.setNeedAuthorization(true);
						task.setAuthorizationValue(auth.getAuthorization());
						task.setRequest(json.toString());
						task.executeRequest();

						// The dialog closes right after the task starts, and the task's listener
						// later shows its own result dialog.
						dialog.dismiss();
					}
				};

				// An empty cancel title hides the cancel button, so this dialog shows only the
				// deauthorize button.
				showConfirmationDialog(getResources().getString(R.string.signin_error), message,
						getResources().getString(R.string.de_authorized), "",
						resetDevicesOnClickListener);
			} else if (code == 301) {
				// account not verified yet: offer to resend the verification mail
				View.OnClickListener resendMailOnClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds a ResendVerify request from the current fields. The same Calendar
						// goes to both JSONRequestBuilder and the task, and the task uses the pair
						// key.
						User user = new User(getContext());
						user.setEmail(mEmail.getText().toString().trim());
						user.setPassword(mPassword.getText().toString().trim());

						Calendar calDevice = Calendar.getInstance();
						String request = JSONRequestBuilder.buildRequest(getContext(), user,
								Global.SERVICE_NAME.ResendVerify, calDevice);

						Task task = new Task(getContext());
						task.setUrl(Global.RESEND_MAIL_URL);
						task.setRequest(request);
						task.setIsUsePairKey(true);
						task.setCalDevice(calDevice);
						task.setServiceName(Global.SERVICE_NAME.ResendVerify);
						task.setTaskListener(new Task.TaskListener() {

							@Override
							public void onRequestSuccess(Object tag, JSONObject response) {
								mLoadingView.showViewWithParam(false, true);
								try {
									// Both outcomes here read the nested response.message, unlike
									// the top-level user_message of the sign-in failure. Parse
									// errors are only printed.
									showDialog(getContext().getString(R.string.resend_mail_success), response
											.getJSONObject("response").getString("message"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestFailed(Object tag, JSONObject response) {
								mLoadingView.showViewWithParam(false, true);
								try {
									showDialog(getContext().getString(R.string.connection_error), response
											.getJSONObject("response").getString("message"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onPreExecute() {
								mLoadingView.showViewWithParam(true, true);
							}

							@Override
							public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
								mLoadingView.showViewWithParam(false, true);
								if(responseCode == 408 || responseCode == 600){

						            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						            imm.hideSoftInputFromWindow(getWindowToken(), 0);
						    		Toast.makeText(getContext(), Util.generateMessageFromHttpResponseCode(getContext(), responseCode), Toast.LENGTH_LONG).show();
								}else
								showDialog(getContext().getString(R.string.connection_error),
										Util.generateMessageFromHttpResponseCode(getContext(), responseCode));
							}

							@Override
							public void onKeyPairError() {
								mLoadingView.showViewWithParam(false, true);
							}
						});
						task.executeRequest();
						dialog.dismiss();
					}
				};

				// Here the resend action sits on the OK button, and a cancel button with the OK
				// text just closes the dialog.
				showConfirmationDialog(getContext().getString(R.string.signin_error), message, getContext()
						.getString(R.string.resend_verification_button), getContext().getString(R.string.ok),
						resendMailOnClickListener);
			} else {
				// For any other code, the nested response.message is shown and both fields are
				// cleared. If that nested object is missing, the exception skips clearFields.
				showDialog(getContext().getString(R.string.signin_error), response.getJSONObject("response").getString(
						"message"));

				clearFields();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs on every failure path, including after a parse error.
		if (mListener != null) {
			mListener.onSignInFailed(response);
		}
	}

	public void setSignInViewListener(SignInViewListener listener) {
		mListener = listener;
	}

	public interface SignInViewListener {
		public void onOpenSignUpViewButtonDidTap();

		public void onForgotPasswordViewButtonDidTap();

		public void onSignInSuccess(JSONObject response);

		public void onSignInFailed(JSONObject response);

		public void onFacebookConnectClick();
	}

	/**
	 * Builds a new Dialog on each call and overwrites the stored reference. An empty cancel title
	 * hides the cancel button; otherwise the button only dismisses the dialog. cancelButtonTitle
	 * must not be null because equals is called on it. The caller's OK listener has to dismiss the
	 * dialog itself. A BadTokenException, thrown when the window token is no longer valid, is
	 * caught, so the dialog is then simply not shown.
	 */
	private void showConfirmationDialog(String title, String message, String okButtonTitle, String cancelButtonTitle,
			View.OnClickListener okBtnClickListener) {
		try {
			dialog = new Dialog(getContext(), R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_confirmation_dialog);

			CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.dialog_title);
			CustomTextView messageView = (CustomTextView) dialog.findViewById(R.id.dialog_message);
			Button okButton = (Button) dialog.findViewById(R.id.button_ok);
			Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);

			titleView.setText(title);
			messageView.setText(message);
			okButton.setText(okButtonTitle);

			if (cancelButtonTitle.equals("")) {
				cancelButton.setVisibility(View.GONE);
			} else {
				cancelButton.setText(cancelButtonTitle);
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

			okButton.setOnClickListener(okBtnClickListener);

			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing false makes onClick ignore the close button.
	 */
	public void setEnableCloseButton(boolean enable) {
		mEnableCloseButton = enable;
	}

	/**
	 * Builds the form-urlencoded password-grant body. Only the username is URI-encoded. The
	 * password is replaced by its salted SHA1 hash, client_id comes from RequestInfo and device_id
	 * from Auth. The log entry holds the username and scope but not the password.
	 */
	private String getLoginRequest(String emailScoopID, String password, String scopeListString) {
    	String request =
    			"grant_type=password"+"&username="+Uri.encode(emailScoopID)+
    			"&password="+Util.HashString("SHA1", password, "PASSWORD_SALT_PLACEHOLDER")+
    			"&client_id="+RequestInfo.getApp_id(getContext())+
    			"&scope="+scopeListString+
    			"&device_id="+Auth.getDeviceId();
    	
		Logging.setLog(Logging.LOGTYPE.info, "Login ScoopCas",
				"username=" + emailScoopID + "&scope=" + scopeListString, null);

    	return request;
	}

	/**
	 * Uses this view as the TaskConnectionListener, so its onPreExecute and result callbacks get
	 * the outcome. The header value declares the form-urlencoded content type that the body uses,
	 * and the fields are read again when the request is sent.
	 */
	private void requestForAuth(String scopeListString) {
		Log.i("", "requestForAuth scope:"+scopeListString);
		Auth auth = new Auth(getContext());
		TaskConnection task = new TaskConnection(getContext());
		task.setTaskConnectionListener(this);
		task.setNeedAuthorization(true);
		task.setAuthorizationValue(auth.getAuthorization());
		task.setUrl(Global.AUTH_URL_CAS);
		task.setHeader("application/x-www-form-urlencoded");
		
    	String request = this.getLoginRequest(
    			mEmail.getText().toString().trim(), mPassword.getText().toString().trim(),
				scopeListString
    			);    				
		task.setRequest(request);
		task.executeRequest();    	
    }
	
	/**
	 * Must be called before the Facebook button is tapped for session changes to reach the caller.
	 */
	public void setCallBack(Session.StatusCallback callback) {
		this.callback = callback;
	}

	/**
	 * Required by TextWatcher; only afterTextChanged is used.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length()!=0) {
			if (mEmail.getText().length() > 0 && mPassword.getText().length() > 0) {
				btnSignIn.setEnabled(true);
				btnSignIn.setTextColor(getResources().getColor(R.color.text_color_secondary_button));
				btnSignIn.setBackgroundDrawable (getResources().getDrawable(R.drawable.button_secondary));
			}
		}else{
			if (mEmail.getText().length() == 0 || mPassword.getText().length() == 0) {
				btnSignIn.setEnabled(false);
				btnSignIn.setTextColor(getResources().getColor(R.color.text_color_disabled));
				btnSignIn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disabled));
			}
			
		}
	
}
	
}
