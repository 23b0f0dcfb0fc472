/*
 * Hosts the app's authentication panels (sign-in, registration, forgot password, profile update,
 * profile completion and a loading view) inside one dialog layout, and listens to each of them.
 * Each callback hides the panel that reported and shows the next one, so the flow runs sign-in,
 * then register, then update profile, then complete profile, while close and failure paths fall
 * back to sign-in. The public isShown flag is reassigned on each transition. Final outcomes reach
 * the host only through the UserAuthViewListener. init runs in both constructors, and every other
 * method relies on the panel fields it fills being non-null.
 */
package com.torberio.scoop.user.element;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.baselayout.DialogLayout;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthView extends DialogLayout 
		implements 	SignUpView.SignUpViewListener, 
					SignInView.SignInViewListener, 
					ForgotPasswordView.ForgotPasswordViewListener,
					SignInUsingFacebook.SignInUsingFacebookListener,
					UpdateProfileView.UpdateProfileListener,
					CompleteProfileView.CompleteProfileListener
{
	/**
	 * Host callback; each notifying call checks it for null first, so the view also works with no
	 * listener set.
	 */
	private UserAuthViewListener mListener = null;
	final boolean VALUE_NO_VIEW = false;
	final boolean VALUE_VIEW_SHOWN = true;
	private Context context;
	/**
	 * True while some auth panel is meant to be visible; the transition methods reassign it using
	 * the two constants above.
	 */
	public boolean isShown = VALUE_NO_VIEW;
	private CompleteProfileView completeProfile;
	
	private SignInView mSignInView;
	private RegisterView registerView;
	private ForgotPasswordView mForgotPasswordView;
	private GlobalLoadingView mLoadingView;
	private UpdateProfileView updateProfile;
	
	public UserAuthView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public UserAuthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Each id must exist in global_user_auth_view with the cast type, otherwise the cast or the
	 * setter call fails during construction.
	 */
	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.global_user_auth_view, this);
		
		mSignInView = (SignInView) findViewById(R.id.sign_in_view);
		mSignInView.setSignInViewListener(this);
		
		registerView = (RegisterView) findViewById(R.id.register_view);
		registerView.setSignUpListener(this);
		
		mForgotPasswordView = (ForgotPasswordView) findViewById(R.id.forgot_password_view);
		mForgotPasswordView.setForgotPasswordViewListener(this);
		
		updateProfile = (UpdateProfileView) findViewById(R.id.update_profile_view);
		updateProfile.setListener(this);
		
		completeProfile = (CompleteProfileView) findViewById(R.id.complete_profile_view);
		completeProfile.setListener(this);
		
		mLoadingView = (GlobalLoadingView) findViewById(R.id.global_loading_view);
	}
	
	/**
	 * Hides all five panels and clears isShown; the loading view is left as it is.
	 */
	public void closeAuthView()
	{
		mSignInView.showView(false, VALUE_VIEW_SHOWN);
		registerView.showView(false, VALUE_VIEW_SHOWN);
		mForgotPasswordView.showView(false, VALUE_VIEW_SHOWN);
		updateProfile.showView(false, VALUE_VIEW_SHOWN);
		completeProfile.showView(false, VALUE_VIEW_SHOWN);
		isShown = false;
	}
	public void setLoginMessage(String message)
	{
		mSignInView.setMessage(message);
	}
	/**
	 * The cached credential and all tokens are cleared before the host is notified, so a listener
	 * that reads Auth in onSignOutSuccess already finds the user signed out.
	 */
	public void logout()
	{
		Util.log("FB LOGOUT");
        clearAuth();
        
        if(mListener !=null)
        	mListener.onSignOutSuccess();
	}
	
	/*
	 * show auth view
	 * @param isShow: show or hide authentication view
	 * @param isAnimated: use animation or not
	 */
	public void showAuthView(boolean isShow, boolean isAnimated)
	{
		// The other entry panels are hidden first, so sign-in is the only one left; the two
		// profile panels are not touched here.
		registerView.showView(false, isAnimated);
		mForgotPasswordView.showView(false, isAnimated);
		
		mSignInView.showView(isShow, isAnimated);
		if(isShow)
			isShown = VALUE_VIEW_SHOWN;
		else
			isShown = VALUE_NO_VIEW;
		
	}
	
	/*
	 * show register view; both parameters are ignored
	 */
	public void showRegisterView(boolean isShow, boolean isAnimated)
	{
		onOpenSignUpViewButtonDidTap();
	}
	
	private void clearAuth()
	{
		Auth auth = new Auth(getContext());
		auth.clearAuthCredentialCache();
		auth.removeAllToken();
	}	
	
	/*
	 * forgot password interface area
	 */
	@Override
	public void onSendEmailSuccess(JSONObject data) {
		
	}

	@Override
	public void onSendEmailFailed(JSONObject data) {
		
	}
	@Override
	public void onCloseButtonForgotPasswordViewClick() {
		// Closing forgot-password returns to sign-in, so the dialog stays visible.
		mForgotPasswordView.showView(false, true);
		mSignInView.showView(true, true);
		isShown = VALUE_VIEW_SHOWN;
	}
	
	/*
	 * sign in interface area
	 */
	@Override
	public void onOpenSignUpViewButtonDidTap() {
		// Switching to registration also runs the cafe partnership check, which may open a notice
		// dialog over the register panel.
		mSignInView.showView(false, true);
		registerView.showView(true, true);
		isShown = VALUE_VIEW_SHOWN;
		showDialogMessageScoopCafe();
	}
	public void showDialogMessageScoopCafe() {

		Auth auth = new Auth(this.getContext());
		// The notice appears only when the stored credential is valid and marked as a cafe
		// partnership, and the cafe referral code reaches the register panel before the dialog
		// opens.
		if (auth.isCredentialValid() && auth.isCafePartnership()) {
			registerView.initViewReferalScoopPartnership(auth.getReferalCodeCafe());
			showDialogMessageCafe();
			Log.i("", "RegisterViewLog3:" +  auth.isCredentialValid() + "--" + auth.isCafePartnership()); 
		} 
		
	}
	private void showDialogMessageCafe() {
		final Dialog dialog = new Dialog(
				this.getContext(),
				R.style.ThemeDialogTranslucent);
		dialog.setContentView(R.layout.global_custom_confirmation_dialog);
		
		final TextView titleView = (TextView) dialog
				.findViewById(R.id.dialog_title);
		final TextView messageView = (TextView) dialog
				.findViewById(R.id.dialog_message);
		final Button okButton = (Button) dialog
				.findViewById(R.id.button_ok);
		final Button cancelButton = (Button) dialog
				.findViewById(R.id.button_cancel);
		titleView.setText(this
				.getContext().getString(
						R.string.cafe_register_title));
		messageView.setText(this
				.getContext().getString(
						R.string.cafe_register_msg));
		// OK only dismisses the notice, leaving the register panel open.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Cancel also closes the register panel and clears isShown without reopening sign-in.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				registerView.showView(false,
						true);
				UserAuthView.this.isShown = VALUE_NO_VIEW;
			}
		});

		dialog.show();
	}
	
	@Override
	public void onForgotPasswordViewButtonDidTap() {
		mSignInView.showView(false, true);
		mForgotPasswordView.showView(true, true);
		isShown = VALUE_VIEW_SHOWN;
	}
	

	@Override
	public void onSignInSuccess(JSONObject data) {
		// Sign-in closes the whole dialog before the host hears of success; the response data is
		// not read here.
		mSignInView.showView(false, true);
		isShown = VALUE_NO_VIEW;
		if(mListener !=null)
        	mListener.onSignInSuccess();
	}

	@Override
	public void onSignInFailed(JSONObject data) {
		isShown = VALUE_NO_VIEW;
		// Stays empty when the response has no user_message, so the error dialog then shows only
		// its title text.
		String errorMessage = "";
		try {
			errorMessage = data.getString("user_message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showDialog(getContext().getString(R.string.signin_error), errorMessage);
		if(mListener !=null)
        	mListener.onSignInFailed();
	}
	/*
	 *Sign up interface area 
	 */
	@Override
	public void onSignUpSuccess(JSONObject data) {
		registerView.showView(false, true);
		try {
			String.valueOf(data.getInt("point"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After registration the user goes straight to the profile update panel rather than back
		// to sign-in.
		updateProfile.showView(true, true);
		isShown = VALUE_VIEW_SHOWN;
	}
	@Override
	public void onCloseButtonSignUpViewClick() {
		// Closing registration returns to sign-in, so the dialog stays visible.
		registerView.showView(false, true);
		mSignInView.showView(true, true);
		isShown = VALUE_VIEW_SHOWN;
	}
	@Override
	public void onSignUpFailed(JSONObject data)
	{
		
	}
	
	/*
	 * Facebook Connection
	 */
	@Override
	public void onFacebookConnectClick() {}
	@Override
	public void onGraphMePreExecute() {
		Util.log("ON GRAPH ME PRE EXECUTE");
	}
	@Override
	public void onGraphMeSuccessAndSendCredential() {
		Util.log("ON GRAPH ME SUCCESS AND SEND CREDENTIAL");
	}

	@Override
	public void onSignInWithFacebookSuccess(JSONObject data) {
		Util.log("ON SIGN IN WITH FB SUCCESS");
		
		// Unlike the email path, this also hides the loading view, through showViewWithParam, so
		// isLoading keeps its old value.
		mSignInView.showView(false, true);
		mLoadingView.showViewWithParam(false, true);
		isShown = VALUE_NO_VIEW;
		if(mListener !=null)
        	mListener.onSignInSuccess();
	}
	
	@Override
	public void onSignInWithFacebookFailed(JSONObject data) {
		Util.log("ON SIGN IN WITH FB FAILED");
		isShown = VALUE_NO_VIEW;
		mLoadingView.showViewWithParam(false, true);
		if(mListener !=null)
        	mListener.onSignInFailed();
	}
	
	public void setUserAuthViewListener(UserAuthViewListener listener)
	{
		this.mListener = listener;
	}
	public void setEnableDismissDialog(boolean enable)
	{
		mSignInView.setEnableCloseButton(enable);
	}
	
	public interface UserAuthViewListener
	{
		public void onSignInSuccess();
		public void onSignInFailed();
		public void onSignOutSuccess();
		public void onSignOutFailed();
	}
	/**
	 * Forwards the Facebook Session status callback to the sign-in panel.
	 */
	public void setCallback(Session.StatusCallback callback)
	{
		mSignInView.setCallBack(callback);
	}
	
	/**
	 * Mirrors only the last argument given to showLoading; the Facebook callbacks hide the loading
	 * view without resetting it.
	 */
	private boolean isLoading = false;
	public void showLoading(boolean isShow, boolean isAnimated) 
	{
		isLoading = isShow;
		mLoadingView.showView(isShow, isAnimated);
	}
	public boolean isLoadingShow()
	{
		return isLoading;
	}

	@Override
	public void onUpdateProfileSuccess(JSONObject data) {
		// first_name, or an empty string when it is missing, is handed to the completion panel
		// through setName.
		String fullName = "";
		try {
			fullName = data.getString("first_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateProfile.showView(false, true);
		completeProfile.setName(fullName);
		completeProfile.showView(true, true);
		isShown = VALUE_VIEW_SHOWN;
	}
	@Override
	public void onUpdateProfileFailed(int errorID, JSONObject data)
	{
		// A failed profile update drops the profile step and reopens sign-in.
		updateProfile.showView(false, true);
		mSignInView.showView(true, true);
		isShown = VALUE_VIEW_SHOWN;
	}

	@Override
	public void continueShopping() {
		completeProfile.showView(false, true);
		isShown = VALUE_NO_VIEW;
		if(mListener !=null)
        	mListener.onSignInSuccess();
	}
	public void showUpdateProfileView()
	{
		updateProfile.showView(true, true);
		isShown = VALUE_VIEW_SHOWN;
	}

	@Override
	public void onCloseUpdateProfile() {
		// Closing the update panel skips profile completion; continueShopping hides the completion
		// panel and still reports onSignInSuccess.
		updateProfile.showView(false, true);
		isShown = VALUE_NO_VIEW;
		continueShopping();
	}
	
}
