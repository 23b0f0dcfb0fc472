/*
 * Runs a sign-in screen. It binds to views already placed in the host activity and keeps the
 * sign-in button enabled only while both the email and password fields hold text. Credentials go
 * through UserManager, which reports back to this fragment as its UserRequestListener. Clicks are
 * routed by the integer tag set on each view, and a client-version gate can show an update dialog
 * instead of the normal action. On success it refreshes push registration, flags the store for
 * refresh and swaps a logged-in fragment into the same container; a deauthorization error code
 * instead offers a dialog that deauthorizes devices and then retries. Facebook sign-in goes
 * through the SDK Session, with lifecycle calls forwarded to a UiLifecycleHelper.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.FBAppEventUtil;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.component.gcm.CloudMessaging;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.config.Logging.LOGTYPE;
import com.torberio.scoop.element.BackgroundRepeatActivity;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.element.PurchaseActivity;
import com.torberio.scoop.manager.ClientVersionManager;
import com.torberio.scoop.manager.ScoopPartnerShipManager;
import com.torberio.scoop.manager.UserInterface.UserRequestListener;
import com.torberio.scoop.manager.UserManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.task.TaskConnection.TaskConnectionListener;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements
		OnClickListener,TaskConnectionListener, StatusCallback, TextWatcher, UserRequestListener {
	/**
	 * Values stored with setTag on the clickable views and read back in onClick to choose the
	 * action; onClick compares the back-button tag as the literal 5.
	 */
	public static final int FACEBOOK_TAG = 1, SIGN_IN_TAG = 2, SIGN_UP_TAG = 3,
			FORGOT_PASSWORD_TAG = 4,BACK_BUTTON_TAG = 5;
	private Activity act;
	private CustomButton btnFacebook, btnSignIn, btnSignUp;
	private UserManager userManager;
	private EditText editEmail, editPassword;
	private CustomTextView txtForgotPassword, txtError;
	private TextView txtLoginHeader;
	private ImageView facebookIconView;
	private FragmentTransaction fragTransaction;
	private String token;
	private GlobalLoadingView mLoadingView;
	private CloudMessaging cloudMessaging;
	/**
	 * Read once in onActivityCreated; when false and the version-check feature is on, onClick
	 * shows the update dialog in place of any tagged action except back.
	 */
	private boolean isAllowedRequest;	
	/**
	 * Holds the dialog most recently built by showConfirmationDialog, so the button listeners
	 * created there can dismiss it.
	 */
	private Dialog dialog;
	private RelativeLayout btnBackLayout;
	private TextView loginTitle;
	private ImageButton btnBack;
	private UiLifecycleHelper uiHelper;
	/**
	 * Stays false until the first onTaskRequestSuccess. That success sets it and sends a second
	 * login with isHttp false, and only the success after that finishes the login.
	 */
	private boolean requestHTTPS = false;
	/**
	 * Id of the view group holding this fragment's view, captured in onActivityCreated and used as
	 * the replace target for sign-up, forgot-password and logged-in navigation.
	 */
	private int viewContainerId;
	private ILoginWithFacebook _loginFacebook = null;
	public interface ILoginWithFacebook{
		void loginFacebook();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
		// Inflated without a parent; the fragment manager attaches the returned view to the
		// container itself.
		View layout = inflater.inflate(R.layout.login_fragment, null);
		return layout;
	}
	@Override
	public void onAttach(Activity activity) {
		// Kept before super so later code can use it for resources, preferences and view lookups
		// through the activity.
		act = activity;	
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView looks fields up through the activity's findViewById and calls getView(), so it
		// has to run after the fragment's view is in the activity hierarchy, which is the case by
		// onActivityCreated.
		initView();
		SharedPreferences pref = getActivity().getSharedPreferences(
				"com.torberio.scoop", act.MODE_PRIVATE);
		isAllowedRequest = ClientVersionManager.getAllowedRequest(act.getApplicationContext());
		// The parent's id is taken here so every later replace targets the container this fragment
		// currently sits in.
		ViewGroup parent = (ViewGroup)getView().getParent();
		viewContainerId = parent.getId();
		fragTransaction = getFragmentManager().beginTransaction();
		// Results of its requests arrive in onUserRequestSuccess and onUserRequestFailed once the
		// listener on the next line is set.
		userManager = new UserManager(getActivity());
		userManager.setUserRequestListener(this);
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView() {
		Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "fonts/Avenir_Next_medium.ttf");
		
		cloudMessaging = new CloudMessaging(getActivity());
		btnFacebook = (CustomButton)act.findViewById(R.id.button_fbconnect);
		btnSignIn = (CustomButton) act.findViewById(R.id.button_signin);
		btnSignUp = (CustomButton) act.findViewById(R.id.button_signup);
		facebookIconView = (ImageView)act.findViewById(R.id.facebook_icon_view);
		editEmail = (EditText)act.findViewById(R.id.email_text);
		editEmail.addTextChangedListener(this);
		editEmail.setTypeface(typeFace);
		editPassword = (EditText)act.findViewById(R.id.password_text);
		editPassword.addTextChangedListener(this);
		editPassword.setTypeface(typeFace);
		// Enter on the password field sends the same login as the sign-in button; returning true
		// consumes the key so no newline or default handling follows.
		editPassword.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
			          // Perform action on enter for login
			        	requestForLogin(true);
		          return true;
		        }
				return false;
			}
		});
		txtForgotPassword = (CustomTextView)act.findViewById(R.id.txt_forgot_password);
		txtError = (CustomTextView)act.findViewById(R.id.txt_error);
		mLoadingView = (GlobalLoadingView) act
				.findViewById(R.id.global_loading_view);
		
		btnFacebook.setTag(FACEBOOK_TAG);
		btnSignIn.setTag(SIGN_IN_TAG);
		btnSignUp.setTag(SIGN_UP_TAG);
		txtForgotPassword.setTag(FORGOT_PASSWORD_TAG);
		
		// The remembered email is only prefilled when the flag is set; saveRememberEmailPref sets
		// it on every login attempt that passes validEmail.
		if(isRememberMe()) {
			String email = getEmailPref();			
			editEmail.setText(email);
		}
		
		
		btnFacebook.setOnClickListener(this);
		btnSignIn.setOnClickListener(this);
		// Starts disabled even when an email was prefilled, because the password field is still
		// empty; afterTextChanged turns it on once both fields have text.
		btnSignIn.setEnabled(false);
		btnSignUp.setOnClickListener(this);
		txtForgotPassword.setOnClickListener(this);		
		txtError.setTypeface(typeFace);
		
		// Two layouts are supported: one with a detail header, whose back controls get
		// BACK_BUTTON_TAG and this click listener, and one with a plain login header that only
		// gets the font.
		if (act.findViewById(R.id.header_fragment_detail)!=null)
		{
			loginTitle = (TextView)act.findViewById(R.id.login_title);
			btnBackLayout = (RelativeLayout)(getActivity().findViewById(R.id.btn_back_layout));
			btnBack = (ImageButton)getActivity().findViewById(R.id.btn_back);
			btnBackLayout.setTag(BACK_BUTTON_TAG);
			btnBack.setTag(BACK_BUTTON_TAG);
			btnBackLayout.setOnClickListener(this);
			btnBack.setOnClickListener(this);
			loginTitle.setTypeface(typeFace);
		}
		else
		{
			txtLoginHeader = (TextView) act.findViewById(R.id.txt_login_header);
			txtLoginHeader.setTypeface(typeFace);
		}
		
		//add key listener for back button
	    getView().setFocusableInTouchMode(true);
	    getView().requestFocus();
	    getView().setOnKeyListener( new OnKeyListener()
	        {
	            @Override
	            public boolean onKey( View v, int keyCode, KeyEvent event )
	            {
	                // Back is redirected to backHandling; returning true keeps the activity's
	                // default back behavior from also running.
	                if( keyCode == KeyEvent.KEYCODE_BACK )
	                {
	                	backHandling();

	                    return true;
	                }
	                return false;
	            }
	        } );
	    //set to hide the facebook signin.
	    if (!Global.FEATURE_ENABLE_CONNECT_FACEBBOK)
	    {
	    	// Both the button and its icon are hidden so no Facebook entry point is left on screen
	    	// when the feature flag is off.
	    	btnFacebook.setVisibility(View.GONE);
	    	facebookIconView.setVisibility(View.GONE);
	    }
		
	}
	
	private String getEmailPref()
	{
		SharedPreferences pref = getActivity().getSharedPreferences("com.torberio.scoop", act.MODE_PRIVATE);
		// Returns the empty string when no email has been stored.
		String email = pref.getString("Prefs.Login.Email", "");
		return email;
	}
	
	private boolean isRememberMe()
	{
		SharedPreferences pref = getActivity().getSharedPreferences("com.torberio.scoop", act.MODE_PRIVATE);
		// Defaults to false, so a fresh install shows an empty email field.
		boolean isRemember = pref.getBoolean("Prefs.Login.RememberMe", false);
		return isRemember;
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any action, including navigation away.
		Util.hideKeyboard(getActivity(), editEmail);
		Integer id = (Integer)v.getTag();
		// Back is handled before the version gate, so it still works when requests are blocked.
		if(id==5)
		{
			backHandling();
			return;
		}
		
		
		 
		if(!isAllowedRequest && Global.FEATURE_CLIENT_VERSION_CHECK)
		{
			
			if (act instanceof BackgroundRepeatActivity)
			{
				PurchaseActivity purchaseAct = (PurchaseActivity) act;
				String title = act.getString(R.string.update_available);
				String message = act.getString(R.string.install_message);
				String updateButton = act.getString(R.string.install);
				// The empty cancel label goes with the normal update message; the OS check below
				// swaps in the unsupported-OS text, clears the update label and sets a dismiss
				// label instead.
				String cancelButton = "";
				
				if (!ClientVersionManager.getOsIsSupported(act.getApplicationContext()))
				{
					title = act.getString(R.string.os_version_not_supported_title);
					message = act.getString(R.string.os_version_not_supported_body);
					updateButton = "";
					cancelButton = act.getString(R.string.dismiss);
				}
				
				
				BackgroundRepeatActivity.showVersionUpdateAvailable(act, title, message, updateButton, cancelButton);
			}
			
			}			
		else{		
				
			if(id==FACEBOOK_TAG) {
				loginWithFacebook();
			} else if(id==SIGN_IN_TAG) {			
				requestForLogin(true);
			} else if(id==SIGN_UP_TAG) {
				// Sign-up and forgot-password replace this fragment in the same container and push
				// the "login" entry onto the back stack, so back returns here.
				Fragment registerFrag = new RegisterFragment();
				Logging.setLog(LOGTYPE.debug, "fragment backstack login", "count="+getFragmentManager().getBackStackEntryCount(), null);
				getFragmentManager().beginTransaction()
				.replace(viewContainerId, registerFrag)
				.addToBackStack("login")
				.commit();
			} else if(id==FORGOT_PASSWORD_TAG) {
				Fragment forgotPasswordFrag = new ForgotPasswordFragment();
				getFragmentManager().beginTransaction()
				.replace(viewContainerId, forgotPasswordFrag)
				.addToBackStack("login")
				.commit();
			}		
	   }
	}
	
	public void backHandling()
	{
		// The parent id is read again here rather than from viewContainerId. The settings fragment
		// replaces this one without a back-stack entry, so back does not return to login.
		ViewGroup parent = (ViewGroup)getView().getParent();
		getFragmentManager().beginTransaction()
		.replace(parent.getId(), new MainSettingFragment())
		.commit();
	}
		

	
	
	private void loginWithFacebook() {
		    // The request asks for email and birthday permissions with this fragment as callback.
		    // With no active session or a closed one, a new session is built, made active and
		    // opened with UI allowed. An active session that is not open is opened for read with
		    // the request. An already open session is set active and opened again. Results come
		    // back through onActivityResult.
		    Session.OpenRequest request = new Session.OpenRequest(act);
		    request.setPermissions(Arrays.asList("email","user_birthday"));
		   
		    request.setCallback(this);

		    Session currentSession = Session.getActiveSession();

		    if (currentSession != null && currentSession.getState().isOpened()) {
		         Logging.setLog(LOGTYPE.info, "log facebook", "currentSession.getState().isOpened()", null);
		    }
		      
		    if (currentSession== null || currentSession.getState().isClosed()) {
		        Session session = new Session.Builder(act).build();  
		        Session.setActiveSession(session);
		        Session.openActiveSession(act, true, this);
		        Logging.setLog(LOGTYPE.debug, "session open login new session", String.valueOf(session.getState()), null);
		      
		    } else if(!currentSession.isOpened()) {
		        currentSession.openForRead(request);
		    }
	      
		    if (currentSession != null && currentSession.isOpened()) {
		    	Session.setActiveSession(currentSession);
    			Session.openActiveSession(act, true, this);
		          Logging.setLog(LOGTYPE.debug, "session open login current session 2222", String.valueOf(currentSession.getState()), null);
		    }
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper is created before super and then gets onPause, onResume and onActivityResult
		// forwarded, so the Facebook session follows this fragment's lifecycle.
		uiHelper = new UiLifecycleHelper(getActivity(), this);
		uiHelper.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		uiHelper.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		uiHelper.onResume();
		super.onResume();
	}
	
	private void requestForLogin(boolean isHttp) {
			// Nothing is sent or saved unless both fields pass validEmail. The preference is
			// written before the request, so the email is remembered even if the login later
			// fails. Both values are trimmed, and isHttp is passed through unchanged.
			if(validEmail()) {
				saveRememberEmailPref();
				userManager.requestLogin(editEmail.getText().toString().trim(), editPassword.getText().toString().trim(),isHttp);
		}		
			
	
	}
	//intializing the request for login.
	private String getLoginRequest(String email, String password, String scope){
	   // Builds a form-encoded body; the password is replaced by Util.HashString with SHA1 and the
	   // given salt string, and the client id and device id come from RequestInfo and Auth.
	   String string_request = "grant_type=password&username="+email+"&password="
				+Util.HashString("SHA1", password, "PASSWORD_SALT_PLACEHOLDER")
				+"&client_id="+RequestInfo.getApp_id(act)
				+"&scope="+scope+"&device_id="+Auth.getDeviceId();
		Logging.setLog(LOGTYPE.info, "Login ScoopCas", "scope="+scope, null);
		return string_request;
		
	}
	
	/**
	 * Only checks that the trimmed fields are non-empty, email first: with both empty only the
	 * invalid-email message shows, and an email of "  " trims to "" and fails. A passing call
	 * leaves any earlier error text visible.
	 */
	private boolean validEmail() {
		boolean status = false;
		String email = editEmail.getText().toString().trim();
		String password = editPassword.getText().toString().trim();
		if(email.equals(""))
		{
			txtError.setVisibility(View.VISIBLE);	
			txtError.setText(act.getString(R.string.invalid_email));
		}		
		else if(password.equals(""))
		{	
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(act.getString(R.string.invalid_password_cannot_be_empty));
		}
		else {
			status = true;
		}
		return status;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        Session currentSession = Session.getActiveSession();
	        // The Facebook result is passed to the active session first, and its access token is
	        // then saved through Util.saveFacebookSession.
	        currentSession.onActivityResult(getActivity(), requestCode, resultCode, data);
	        Util.saveFacebookSession(getActivity(), currentSession.getAccessToken());
		
		uiHelper.onActivityResult(requestCode, resultCode, data);
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPreExecute() {
		mLoadingView.showView(true, true);
	}	
	

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		mLoadingView.showView(false, true);
		txtError.setVisibility(View.VISIBLE);
		// 408 and 600 both map to the no-internet message; any other code is turned into text by
		// Util.generateMessageFromHttpResponseCode.
		if(responseCode==408 || responseCode==600) {
			txtError.setText(act.getResources().getString(R.string.no_internet_connection));
		} else {
			txtError.setText(Util.generateMessageFromHttpResponseCode(act, responseCode));
		}
	}
	
	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		mLoadingView.showView(false, true);
		Logging.setLog(LOGTYPE.info, "response login fragment", "response received", null);
		
			// Tokens and cached credentials are saved on every success, including the first one
			// that only triggers the follow-up request.
			Auth auth = new Auth(act);
			auth.saveToken(response);
			auth.saveAuthCredentialToCache(response);
			// the first success triggers one more login request with isHttp set to false
			if(requestHTTPS==false)
			{	
				requestHTTPS = true;
			    requestForLogin(false);
			}
			else
			{
			setPushNotification();
			notifyStoreShouldRefresh(true);
			changeFragmentLoggedIn();

			}
			}
			

		
	
	//Saving the remember me flag and the entered email.
	private void saveRememberEmailPref(){
		SharedPreferences pref = act.getSharedPreferences("com.torberio.scoop", act.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("Prefs.Login.RememberMe", true);
		// The email is stored untrimmed, while requestForLogin sends the trimmed value.
		editor.putString("Prefs.Login.Email", editEmail.getText().toString());
		editor.commit();
	}
	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
	Logging.setLog(LOGTYPE.debug, "#### Request failed ###", "response="+response.toString(), null);
	 mLoadingView.showView(false, true);
		try {
			// A response without error_code, or a non-deauthorize code without user_message,
			// throws JSONException and ends in the generic login_failed message.
			int error_code = response.getInt("error_code");
			if(error_code==Global.DEAUTHORIZE_STATUS_CODE_CAS)
			{
				// The typed email and password are copied into the response before it is handed on
				// for the deauthorize case.
				response.put("email", editEmail.getText().toString());
				response.put("password", editPassword.getText().toString());
				SignInFailed(response);
			}
			else
			{
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(response.getString("user_message"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(act.getResources().getString(R.string.login_failed));
		}
	}
	
	private void SignInFailed(JSONObject response){
		int code;
		try {
			code = response.getInt("error_code");
			if(code==Global.DEAUTHORIZE_STATUS_CODE_CAS){
			
			final String email = editEmail.getText().toString();
			// Captured as final for the listener: the raw email and the password hashed the same
			// way as in getLoginRequest.
			final String password = Util.HashString("SHA1", editPassword.getText().toString(), "PASSWORD_SALT_PLACEHOLDER");
			
			OnClickListener resetDevicesOnClickListener = new OnClickListener() {				
				@Override
				public void onClick(View view) {				
					// Deauthorizing uses the captured values; its success arrives with tag
					// "deauthorize cas", and onUserRequestSuccess then retries the login.
					userManager.requestDeauthorizeDevices(email,password);
					dialog.dismiss();
				}
			};
			showConfirmationDialog(act.getResources().getString(R.string.deauthorized_title),
					act.getResources().getString(R.string.deauthorized_message),act.getResources().getString(R.string.deauthorized), 
					act.getResources().getString(R.string.cancel), resetDevicesOnClickListener);
			}		
			} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void showConfirmationDialog(String title, String message, String okButtonTitle, String cancelButtonTitle, OnClickListener okBtnClickListener) {
		try {
			// Any exception while filling the dialog is printed and the dialog is still shown,
			// possibly with some labels unset.
			dialog = new Dialog(getActivity(),R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.custom_dialog_deauthorize);
			CustomTextView titleView = (CustomTextView)dialog.findViewById(R.id.dialog_title);
			CustomTextView messageView = (CustomTextView)dialog.findViewById(R.id.dialog_message);
			Button okButton = (Button)dialog.findViewById(R.id.button_ok);
			Button cancelButton = (Button)dialog.findViewById(R.id.button_cancel);
			titleView.setText(title);
			messageView.setText(message);
			okButton.setText(okButtonTitle);
			okButton.setOnClickListener(okBtnClickListener);
			// An empty cancel title hides the cancel button, leaving only the OK action.
			if(cancelButtonTitle.equals("")) {
				cancelButton.setVisibility(View.GONE);
			} else {
				cancelButton.setText(cancelButtonTitle);
				cancelButton.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
		dialog.show();
	}
	
	private void changeFragmentLoggedIn() {
		// Replaced with tag "logged_in" and no back-stack entry, so back from the logged-in screen
		// does not return to this form.
		Fragment loggedInFrag = new UserLoggedInFragment();
		getFragmentManager()
		.beginTransaction()
		.replace(viewContainerId, loggedInFrag, "logged_in")
		.commit();
	}
	
	private void setPushNotification() {
		// A new CloudMessaging replaces the field. A registered id is unregistered and registered
		// again; otherwise the id is only unregistered.
		cloudMessaging = new CloudMessaging(getActivity());
		boolean isActiveNotif = cloudMessaging.isIdRegistered();
		if(isActiveNotif) {
			cloudMessaging.unregisterId(getActivity());
			cloudMessaging.registerId(getActivity());
		} else {
			cloudMessaging.unregisterId(getActivity());
		}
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
		
		// Shared by both fields, so it checks both fields rather than only s. With email "a" and
		// password empty, s is non-empty but the button stays disabled; clearing either field
		// takes the second branch and disables it.
		if(s.length()!=0)
		{	
			if(editEmail.getText().length()>0 && editPassword.getText().length()>0)
			{	
				btnSignIn.setEnabled(true);
				btnSignIn.setTextColor(act.getResources().getColor(R.color.text_color_secondary_button));
				btnSignIn.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.button_secondary));
			}	
			else
			{
				btnSignIn.setEnabled(false);
				btnSignIn.setTextColor(act.getResources().getColor(R.color.text_color_disabled));
				btnSignIn.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.button_disabled));
			}
		}
		else if(editEmail.getText().length()==0 || editPassword.getText().length()==0)
			{
			btnSignIn.setEnabled(false);
			btnSignIn.setTextColor(act.getResources().getColor(R.color.text_color_disabled));
			btnSignIn.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.button_disabled));
			}
		
		
	}

	@Override
	public void PreExecute() {
		// Start hook from UserManager; shows the same loading view as onPreExecute.
		mLoadingView.showView(true, true);
		
	}

	
	protected void notifyStoreShouldRefresh(boolean isShouldRefresh) {
		 // The application context is cast to AppDelegate to set the store refresh flag on it.
		 AppDelegate application = (AppDelegate) act.getApplicationContext();
		 application.setIsStoreShouldRefresh(isShouldRefresh);
		
	}
	
	public void setILoginWithFacebook(ILoginWithFacebook loginFacebook){
		_loginFacebook = loginFacebook;
	}
	
	public ILoginWithFacebook getILoginWithFacebook(){
		return _loginFacebook;
		
	}

	@Override
	public void onUserRequestSuccess(Object tag, int responseCode, JSONObject response) {
		mLoadingView.showView(false, true);
		// The login success logs a "Login" app event with an empty parameter map, refreshes push
		// registration, flags the store and swaps in the logged-in fragment. A partnership email
		// dialog follows only when Auth reports a cafe partnership with valid credentials. Other
		// tags only hide the loading view.
		if(tag.equals("login")){
			String user_email = editEmail.getText().toString().trim();
			
			HashMap<String, String> parameter = new HashMap<String, String>(); 
			FBAppEventUtil fbAppEvent = new FBAppEventUtil();
			fbAppEvent.startSessionWithFBAppEvent(getActivity().getApplicationContext());
			fbAppEvent.logEventWithFBAppEvent(getActivity().getApplicationContext(),"Login", parameter);
			
			setPushNotification();
			notifyStoreShouldRefresh(true);
			changeFragmentLoggedIn();
			Auth auth = new Auth(getActivity());
			if (auth.isCafePartnership() && auth.isCredentialValid()){
				ScoopPartnerShipManager.showInputEmailUserCafeDialog(getActivity());
			}
		}else if(tag.equals("deauthorize cas"))
		{
			requestForLogin(true);
		}
	}

	@Override
	public void onUserRequestFailed(Object tag, int responseCode, JSONObject response) {
		mLoadingView.showView(false, true);
		
			// A 400 with the deauthorize code opens the deauthorize dialog, otherwise shows
			// user_message; a 400 without error_code leaves the error text unchanged. 500 and 502
			// show the generic failure. Any other code shows user_message, or login_failed when it
			// is missing.
			if(responseCode == 400)
			{
				try {int error_code;
			if((error_code=response.getInt("error_code"))==Global.DEAUTHORIZE_STATUS_CODE_CAS)
			{
		
			SignInFailed(response);
			}
				else{
			txtError.setVisibility(View.VISIBLE);
			try {
				txtError.setText(response.getString("user_message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
			else if(responseCode == 500 || responseCode == 502)
			{
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(act.getResources().getString(R.string.login_failed));
			
			}
			else{
				txtError.setVisibility(View.VISIBLE);
				try {
					txtError.setText(response.getString("user_message"));
				} catch (JSONException e) {
					e.printStackTrace();
					txtError.setText(act.getResources().getString(R.string.login_failed));
				}
				}
			
		
		}

	
	
}
