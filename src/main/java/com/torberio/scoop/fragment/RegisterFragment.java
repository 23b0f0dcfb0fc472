/*
 * Drives the sign-up screen: it reads email, password and an optional referral code, checks them
 * locally, can check the referral code against the server, and registers through UserManager.
 * Views are looked up through the hosting activity in initView once the activity exists. The
 * TextWatcher callbacks for all three fields keep the sign-up button's enabled state in step with
 * the input. The referral check runs a TaskConnection whose callbacks set isVerifiedReferral,
 * which register reads to decide whether to send the code or check it first. UserManager's
 * callbacks chain a successful register into a login and a successful login into
 * UpdateProfileFragment, while a failed login falls back to LoginFragment.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.torberio.scoop.R;
import com.torberio.scoop.component.FBAppEventUtil;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.manager.UserInterface;
import com.torberio.scoop.manager.UserManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomEditText;
import com.torberio.scoop.view.CustomTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener, TextWatcher, UserInterface.UserRequestListener, CustomEditText.KeyBoardListener
{

    /**
     * Tags stored on clickable views with setTag; onClick casts the tag back to Integer and
     * branches on these values, so any view given this fragment as click listener must carry an
     * Integer tag.
     */
    public static final int 					SIGN_UP_TAG 		= 1;
    public static final int 					BACK_BUTTON_TAG 	= 2;
    public static final int 					REFERRAL_ID_TAG 	= 3;
    public static final int 					VERIFY_TAG 			= 4;

    private CustomButton 						btnSignUp;
    private CustomButton 						btnCancel;
    private EditText		 					editEmail;
    private EditText 							editPassword;

    private RelativeLayout 						btnBackLayout;
    private ImageButton 						btnBack;
    Activity									activity;

    private UserManager 						userManager;
    
    private CustomEditText 						editReferralId;
	private CustomTextView 						txtReferralId;
	/**
	 * Set only by the referral check's callbacks and cleared when the referral field's text
	 * changes; register sends the code only while this is true, and it is passed on to
	 * UpdateProfileFragment after login.
	 */
	private boolean								isVerifiedReferral	=	false;
	private CustomTextView 						txtError;
	private CustomTextView 						txtErrorPassword;
    private Handler 							handler;
    private ProgressDialog 						loadingDialog;
    /**
     * Spinner shown while the referral code is being checked on the server.
     */
    private ProgressBar progBarForResendVerificationEmail;	
    
    private final String						INFO_BONUS_TAG	=	"Info Bonus";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container.
		View	view	=	inflater.inflate(R.layout.register_layout, null);
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		this.activity	=	activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		// Views are found through getActivity(), so initView must wait until the activity is
		// created and this fragment's layout is part of its hierarchy.
		initView();
		Log.i("", "YAAYY....2");
	}

	private void initView()
	{
		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Avenir_Next_medium.ttf");
		btnCancel		=	(CustomButton) getActivity().findViewById(R.id.btn_cancel);
		btnSignUp		=	(CustomButton) getActivity().findViewById(R.id.button_signup);	
		// Starts disabled; afterTextChanged enables it once email and password are filled and the
		// email is valid.
		btnSignUp.setEnabled(false);
		
		editEmail		=	(EditText) getActivity().findViewById(R.id.email_text);
		// All three fields share the same TextWatcher methods, which tell the referral field apart
		// only by comparing the Editable instance.
		editEmail.addTextChangedListener(this);
		editEmail.setTypeface(typeFace);
		
		editPassword	=	(EditText) getActivity().findViewById(R.id.edit_password);
		editPassword.addTextChangedListener(this);
		editPassword.setTypeface(typeFace);
		
		txtError		=	(CustomTextView) getActivity().findViewById(R.id.txt_error);
		txtErrorPassword=   (CustomTextView) getActivity().findViewById(R.id.txt_error_password);

		// Shown from PreExecute while a register or login request runs, and dismissed when login
		// succeeds or either request fails.
		loadingDialog	=	new ProgressDialog(getActivity());
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage(getActivity().getResources().getString(R.string.register));
		loadingDialog.setCanceledOnTouchOutside(false);
		
		editReferralId	=	(CustomEditText) getActivity().findViewById(R.id.edit_referral_id);
		editReferralId.setTypeface(typeFace);
		editReferralId.setOnFocusChangeListener(this);
		// The Enter key path in onKey and keyboard dismissal in onKeyBoardHidden both start a
		// server check of the code.
		editReferralId.setOnKeyListener(this);
		editReferralId.addTextChangedListener(this);
		editReferralId.setKeyboardListener(this);
		
		txtReferralId	=	(CustomTextView) getActivity().findViewById(R.id.txt_referral_code);
		txtReferralId.setTag(REFERRAL_ID_TAG);
		txtReferralId.setOnClickListener(this);
		
		btnSignUp.setTag(SIGN_UP_TAG);
		btnCancel.setTag(BACK_BUTTON_TAG);

		btnSignUp.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// The header with back buttons is optional in the layout; they are wired only when that
		// header exists, otherwise btnBack and btnBackLayout stay null.
		if(!((getActivity().findViewById(R.id.header_fragment_detail) == null) ? true: false))
		{
			btnBackLayout = (RelativeLayout) getActivity().findViewById(R.id.btn_back_layout);
			btnBack =  (ImageButton) getActivity().findViewById(R.id.btn_back);
			btnBackLayout.setTag(BACK_BUTTON_TAG);
			btnBack.setTag(BACK_BUTTON_TAG);
			btnBackLayout.setOnClickListener(this);
			btnBack.setOnClickListener(this);
		}
		
	    userManager		=	new UserManager(getActivity());
		userManager.setUserRequestListener(this);
		
	    progBarForResendVerificationEmail = (ProgressBar) getActivity().findViewById(R.id.loading);
	    progBarForResendVerificationEmail.setIndeterminate(true);
	    progBarForResendVerificationEmail.setVisibility(View.INVISIBLE);
		
	    // The root view must hold focus to receive the hardware back key through the listener
	    // below.
	    getView().setFocusableInTouchMode(true);
	    getView().requestFocus();
	    
		getView().setOnKeyListener( new View.OnKeyListener()
        {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
	            // Back is consumed on both key-down and key-up so it does not also reach the
	            // activity, but backHandling runs only on key-up, once per press.
	            if( keyCode == KeyEvent.KEYCODE_BACK )
	            {
	                if( event.getAction() == KeyEvent.ACTION_UP )
	                    backHandling();
	                return true;
	            }
	            return false;
			}
        } );
		
		Auth	auth	=	new Auth(getActivity());
		
		// For partnership accounts the referral field is opened and prefilled with the partner's
		// code.
		if(auth.isCredentialValid() && auth.isCafePartnership())
		{
			initViewReferalScoopPartnership(auth.getReferalCode());
		}
		
		//Enable/Disable scoop referral code
		if(Global.FEATURE_ENABLE_REFERRAL_CODE == false){
			txtReferralId.setVisibility(View.GONE);
			editReferralId.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int tag = (Integer)v.getTag();
		
		// editEmail is passed as the view even when another field had focus.
		if(Util.isKeyboardShow(getActivity()))
		{
			Util.hideKeyboard(getActivity(), editEmail);
		}
		if(tag == SIGN_UP_TAG)
		{
			register();
		}
		else if(tag == BACK_BUTTON_TAG)
		{
			backHandling();
		}
		else if(tag == REFERRAL_ID_TAG)
		{
			showReferralEditText();
		}
		else if(tag == VERIFY_TAG)
		{
    		// Checks the current referral text without registering afterwards, since the second
    		// argument is false.
    		validateReferralId(editReferralId.getText().toString(), false);
    		Util.hideKeyboard(getActivity(), editReferralId);
		}
	}
	
    /**
     * With an empty back stack there is nothing to pop, so the container holding this fragment's
     * view gets a new LoginFragment under tag log_in; otherwise the previous transaction is
     * popped. The container id comes from the parent of getView(), so the view must be attached.
     */
    public void backHandling()
    {
    	FragmentManager fragmentManager = getFragmentManager();
    	
    	if (fragmentManager.getBackStackEntryCount() == 0)
    	{
    		fragmentManager
                .beginTransaction()
                .replace(((ViewGroup) (getView().getParent())).getId(),new LoginFragment(),"log_in")
                .commit();
    	} 
    	else
    	{
    		getFragmentManager().popBackStack();
    	}
    }
	
	private void showReferralEditText()
	{
		// Acts as a toggle: INVISIBLE or GONE shows the field, anything else hides it. Hiding also
		// means register no longer sends the code, because it checks for VISIBLE.
		if(editReferralId.getVisibility() == View.INVISIBLE || editReferralId.getVisibility() == View.GONE)
		{
			Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
			editReferralId.setVisibility(View.VISIBLE);
			editReferralId.setAnimation(slideDownAnimation);
			editReferralId.requestFocus();
			// The same slide-down animation is set on the sign-up button so it moves in step with
			// the field that appears.
			btnSignUp.setAnimation(slideDownAnimation);
			Util.showKeyboard(getActivity(), editReferralId);
		}
		else
		{
			editEmail.requestFocus();
			editReferralId.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Relies on showReferralEditText, which toggles: the field is shown only if it was hidden at
	 * that moment, and is hidden again if already visible.
	 */
	public void initViewReferalScoopPartnership(String referalCodeScoopPartnership)
	{
		showReferralEditText();
		// Setting the text fires onTextChanged, which clears isVerifiedReferral, so a prefilled
		// code is still checked on the server before it is sent.
		editReferralId.setText(referalCodeScoopPartnership);
	}
	
	/**
	 * After local validation there are three paths: no visible non-empty code registers with an
	 * empty referral; a verified code registers with it; an unverified code starts a server check
	 * with isFromButtonRegister true, whose success callback calls register again, which then
	 * finds the flag set and sends the request.
	 */
	private void register()
	{
		if(validateInput())
		{
			Util.hideKeyboard(getActivity(), editEmail);
			
			String email = editEmail.getText().toString().trim();
			// The password is sent untrimmed, even though validateInput measures the trimmed
			// value.
			String password = editPassword.getText().toString();
            
			if(editReferralId.getVisibility() == View.VISIBLE && !editReferralId.getText().toString().equals(""))
    		{
            	if(isVerifiedReferral)
            	{
            		String	referralId	=	editReferralId.getText().toString();

                	userManager.requestRegister(email, password, referralId);
            	}
            	else
            	{
            		validateReferralId(editReferralId.getText().toString(), true);
            	}
    		}
    		else
    		{
            	userManager.requestRegister(email, password, "");
    		}

		}
	}
	
	/**
	 * Checks run in order and only the first failure is shown. Passwords are trimmed before the
	 * length test, so "  abc  " counts as 3 characters and fails the 6-character minimum, while
	 * "abcdef" passes.
	 */
	private boolean validateInput()
	{
        boolean isValid = false;
        
        if(editEmail.getText().toString().trim().equals(""))
        {
            showErrorText(getActivity().getString(R.string.invalid_email));
        }
        else if(!Util.isValidEmail(editEmail.getText().toString().trim()))
        {
            showErrorText(getActivity().getString(R.string.invalid_email));
        }
        else if(editPassword.getText().toString().trim().equals(""))
        {
	        showErrorText(getActivity().getString(R.string.invalid_password_cannot_be_empty));
        }
        else if(editPassword.getText().toString().trim().length() < 6)
        {
	        showErrorText(getString(R.string.invalid_password));
        }
        else
        {
            isValid = true;
        }

		return isValid;
	}
	
	private String getRegisterRequest(String email, String password, String gender)
	{
		JSONObject jsObject = new JSONObject();
		
		try
		{
			jsObject.put("username", email);
			jsObject.put("password",Util.HashString("SHA1", password, "PASSWORD_SALT_PLACEHOLDER"));
			jsObject.put("email", email);
			jsObject.put("origin_client_id", RequestInfo.getApp_id(getActivity()));

			jsObject.put("title", gender);
			
			SharedPreferences	pref	=	getActivity().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
			boolean isPreload			=	pref.getBoolean("pref.preload", false);
			if(isPreload)
			{
				int origin_partner_id		=	pref.getInt("pref.partner.id", 0);
				
				jsObject.put("origin_partner_id", origin_partner_id);
				jsObject.put("origin_device_model", android.os.Build.MODEL);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return jsObject.toString();
	}
	public RegisterFragment()
    {
    	super();
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause(){
       super.onPause();
	}
	
	@Override
	public void onStop(){
       super.onStop();
	}

	/**
	 * Sends an authorized GET with the code upper-cased and URL-encoded as the referral_id
	 * parameter, so "ab1 2" becomes referral_id=AB1%202. UI updates in the listener are skipped
	 * once the fragment is no longer visible.
	 */
	private void validateReferralId(String referralId, final boolean isFromButtonRegister)
	{
		Auth		auth		=	new Auth(getActivity());

		TaskConnection 	taskConnection	=	new TaskConnection(getActivity());
		taskConnection.setUrl(Global.USER_CAS + "?referral_id=" + Uri.encode(referralId.toUpperCase()));
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() 
		{
			
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) 
			{
				// The isVisible guard keeps callbacks from touching views after the fragment has
				// left the screen; only this branch marks the code as verified.
				if(isVisible()){
					progBarForResendVerificationEmail.setVisibility(View.GONE);
					editReferralId.setTextColor(getActivity().getResources().getColor(R.color.green_color_success));
				
					isVerifiedReferral	=	true;
					enableButtonSignUp();
				}
				
				// Runs outside the visibility guard; when started from register, sign-up continues
				// now that the code is accepted.
				if(isFromButtonRegister)
				{
					register();
				}
			}
			
			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {				
				if(isVisible()){
					progBarForResendVerificationEmail.setVisibility(View.GONE);
					isVerifiedReferral	=	false;
					editReferralId.setTextColor(getActivity().getResources().getColor(R.color.red_color));
					String errorMessage = "";
					try {
						// If the response has no user_message, the error text stays empty.
						errorMessage = response.getString("user_message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The message is written only while the error line is hidden, so an error
					// already shown is kept rather than replaced.
					if(txtError.getVisibility()==View.INVISIBLE){
						txtError.setText(errorMessage);
						txtError.setVisibility(View.VISIBLE);
					}	
	                // Offers to register anyway; showDialog gets an empty referral id, so
	                // confirming registers without the rejected code.
	                showDialog(getString(R.string.confirmation_registration_title), getString(R.string.confirmation_registration_message), "");
					enableButtonSignUp();
				}
			}
			
			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
				if(isVisible()){
					progBarForResendVerificationEmail.setVisibility(View.GONE);
					isVerifiedReferral	=	false;
					// A 204 (No Content) reply is handled like a rejected code; other error codes
					// only clear the spinner and re-enable sign-up.
					if(responseCode == 204){
	
						editReferralId.setTextColor(getActivity().getResources().getColor(R.color.red_color));
						if(txtError.getVisibility()==View.INVISIBLE){
							txtError.setText(getString(R.string.error_referral_code));
							txtError.setVisibility(View.VISIBLE);
						}
						showDialog(getString(R.string.confirmation_registration_title), getString(R.string.confirmation_registration_message), "");
		
					}	
					enableButtonSignUp();
				}
			}
			
			@Override
			public void onPreExecute() 
			{
				// Runs before the request, outside the visibility guard, and keeps sign-up
				// disabled until a callback re-enables it.
				progBarForResendVerificationEmail.setVisibility(View.VISIBLE);
				disableButtonSignUp();
			}
		});
		taskConnection.setTag("Referral id check");
		taskConnection.executeRequest();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Handles only key-down of keycode 66 and returns false, so the event still reaches the
		// field's default handling.
		if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode==66))
		{
    		validateReferralId(editReferralId.getText().toString(), false);
    		Util.hideKeyboard(getActivity(), editReferralId);
		}

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}
	
	/**
	 * This and enableButtonSignUp act only when the state changes, so repeated calls leave the
	 * button's look alone.
	 */
	private void disableButtonSignUp()
	{
		if(btnSignUp.isEnabled())
		{
			btnSignUp.setEnabled(false);
			btnSignUp.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_grey));
			btnSignUp.setTextColor(getActivity().getResources().getColor(R.color.text_color_secondary_button));
		}
	}
	
	private void enableButtonSignUp()
	{
		if(!btnSignUp.isEnabled())
		{
			btnSignUp.setEnabled(true);
			btnSignUp.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_secondary));
			btnSignUp.setTextColor(getActivity().getResources().getColor(R.color.text_color_secondary_button));
		}
	}
	
	/**
	 * OK re-runs validateInput on the current fields before registering with referralId; both
	 * buttons dismiss the dialog.
	 */
	private void showDialog(String title, String message, final String referralId){
	
		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogTranslucent);
		dialog.setContentView(R.layout.global_custom_confirmation_dialog);
	
		TextView dialogTitle 		= (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogMessage 		= (TextView) dialog.findViewById(R.id.dialog_message);
		Button buttonOk				= (Button) dialog.findViewById(R.id.button_ok);
		Button buttonNo				= (Button) dialog.findViewById(R.id.button_cancel);
	
		dialogTitle.setText(title);
		dialogMessage.setText(message);
	
		buttonOk.setText(getString(R.string.confirmation_registration_ok));
		buttonOk.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				if(validateInput()){
					userManager.requestRegister(editEmail.getText().toString().trim(), editPassword.getText().toString(), referralId);
				}
				dialog.dismiss();
			}
		});
	
		buttonNo.setText(getString(R.string.confirmation_registration_no));
		buttonNo.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void PreExecute() {
        if(!loadingDialog.isShowing()){
        	loadingDialog.show();
		}
        disableButtonSignUp();
	}
    
	@Override
	public void onUserRequestSuccess(Object tag, int responseCode, JSONObject response) {
    	
		enableButtonSignUp();
		
    	// A successful register logs a Register app event and then logs in with the same
    	// credentials; the login result comes back here with tag login.
    	if(tag.equals("register")){
    		HashMap<String, String> parameters = new HashMap<String, String>();
    		FBAppEventUtil fbAppEvent = new FBAppEventUtil();
    		fbAppEvent.startSessionWithFBAppEvent(getActivity().getApplicationContext());
    		fbAppEvent.logEventWithFBAppEvent(getActivity().getApplicationContext(), "Register", parameters);
    		userManager.requestLogin(editEmail.getText().toString().trim(), editPassword.getText().toString(), true);
    		
    		if(Global.SCOOP_FEATURE_ENABLE_APPS_FLYER)
    		{
        		AppsFlyerLib.sendTrackingWithEvent(getActivity(), "Register SCOOP ID", "");
    		}
    		
    	}else if(tag.equals("login")){
            // Login is the last step, so the loading dialog is closed and the profile screen is
            // told the user came from registration, with the bonus points and whether a verified
            // referral was used.
            loadingDialog.dismiss();
            
            UpdateProfileFragment updateProfile = new UpdateProfileFragment();
            
            Bundle data = new Bundle();
            data.putString("point_reward", UserManager.getBonusPoint(getActivity()));
            data.putBoolean("from_register", true);
    		data.putBoolean("is_verified_referral", isVerifiedReferral);
    		new Auth(getActivity());
            
            updateProfile.setArguments(data);
            
    		getFragmentManager()
            .beginTransaction()
            .replace(((ViewGroup) (getView().getParent())).getId(),updateProfile)
            .commit();
    		
    		
    	}
    }

	@Override
	public void onUserRequestFailed(Object tag, int responseCode, JSONObject response) {
		
        // Either failure closes the loading dialog and re-enables sign-up so the user can retry.
        loadingDialog.dismiss();
    	enableButtonSignUp();
    	
		if(tag.equals("register")){
			
			try {
				// Shows the server's user_message; a response without it falls back to the fixed
				// text.
				showErrorText(response.getString("user_message"));
			} 
			catch (JSONException e)
		    {
				showErrorText("Failed to register");

				e.printStackTrace();
			}
			
		}
		else if(tag.equals("login")){
			// Registration already succeeded, so a failed automatic login leads to the login
			// screen rather than back to sign-up.
			getFragmentManager()
	        .beginTransaction()
	        .replace(((ViewGroup) (getView().getParent())).getId(),new LoginFragment())
	        .commit();
		}
		
	}
	
	/**
	 * Local and register errors go to txtErrorPassword, while txtError holds referral problems;
	 * the next text change hides both.
	 */
	private void showErrorText(String errorMessage) {
		if(txtErrorPassword.getVisibility()==View.INVISIBLE){
			txtErrorPassword.setVisibility(View.VISIBLE);
		}
		txtErrorPassword.setText(errorMessage);
	}

	@Override
	public void onKeyBoardHidden(int keyCode, KeyEvent event) {
			// Each keyboard dismissal reported by the referral field starts a server check, even
			// if its text has not changed.
			validateReferralId(editReferralId.getText().toString(), false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(txtError.getVisibility() == View.VISIBLE || txtErrorPassword.getVisibility()==View.VISIBLE)
		{
			txtError.setVisibility(View.INVISIBLE);
			txtErrorPassword.setVisibility(View.INVISIBLE);
			
		}
		editReferralId.setTextColor(Color.BLACK);
		if(s == editReferralId.getText()) isVerifiedReferral = false;
		if(count>0)disableButtonSignUp(); else enableButtonSignUp();
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(s.length() != 0)
		{
			if(editEmail.getText().length() > 0 && editPassword.getText().length() > 0 && Util.isValidEmail(editEmail.getText().toString().trim()))
			{
				btnSignUp.setEnabled(true);
				btnSignUp.setTextColor(getActivity().getResources().getColor(R.color.text_color_secondary_button));
				btnSignUp.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_secondary));
			}
			else
			{
				btnSignUp.setEnabled(false);
				btnSignUp.setTextColor(getActivity().getResources().getColor(R.color.text_color_disabled));
				btnSignUp.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_disabled));
			}
		}
		else 
		{
			if(editEmail.getText().length() == 0 || editPassword.getText().length() == 0 || !Util.isValidEmail(editEmail.getText().toString().trim()))
			{
				btnSignUp.setEnabled(false);
				btnSignUp.setTextColor(getActivity().getResources().getColor(R.color.text_color_disabled));
				btnSignUp.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_disabled));
			}
		}
	}
}
