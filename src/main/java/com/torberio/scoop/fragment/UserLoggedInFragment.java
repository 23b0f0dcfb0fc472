/*
 * Shows the signed-in user's account screen (name or email, Scoop points, verification status,
 * package plan and referral code) and routes its buttons to sign-out, resending the verification
 * email, profile screens or referral sharing. onCreateView sends the points, verification and
 * owned-buffet requests to UserManager and BuffetManager. Their replies come back through this
 * fragment's listener methods, keyed by tag, and update the views and stored preferences. initView
 * looks up views through the hosting activity and runs from both onActivityCreated and onResume,
 * so the fragment's view must already be attached. Sign-out is confirmed in a dialog, clears
 * stored credentials, then swaps in LoginFragment.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.ShareHelper;
import com.torberio.scoop.component.TimeUtility;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.component.gcm.CloudMessaging;
import com.torberio.scoop.component.gcm.GCMIntentService;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.manager.UserInterface;
import com.torberio.scoop.manager.UserManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.BuffetModel;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UserLoggedInFragment extends Fragment implements View.OnClickListener, TaskConnection.TaskConnectionListener, UserInterface.UserRequestListener, BuffetManager.UserOwnedBuffetListener {

	/**
	 * Internal codes for replaceFragment; changePassword (2) is also the tag the buffet callbacks
	 * compare against.
	 */
	private final int signOut = 1;
	private final int changePassword = 2;
	private CustomTextView txtUserEmail;
	private TextView txtUserId;
	private CustomTextView txtPoints;
	private CustomButton btnSignOut,btnAccountStatus, btnUpdateProfile,btnProfileDetail;

	/**
	 * Cached verification flag, read from Auth in initView and refreshed by the "check verified
	 * user" reply; it decides whether the points text is set to full opacity.
	 */
	private boolean active;
	private CloudMessaging cloudMessaging;

	private RelativeLayout btnBackLayout;
	private ImageButton btnBack;

	private String email;
	/**
	 * Id of the container holding this fragment's view, captured in initView and used when
	 * sign-out swaps in LoginFragment.
	 */
	private int containerId;
	private CustomTextView txtVerified;
	private ProgressBar progBar;
	
	private ProgressBar progBarForResendVerificationEmail;
	private CustomTextView txtUpdateInfo;
	private UserManager userManager;
	private Auth userAuth;
	/**
	 * View tags read back in onClick to decide which action a click means; each clickable view
	 * must carry one of these as an Integer.
	 */
	public static final int SIGN_OUT_TAG = 1;
	public static final int RESEND_VERIFY_TAG = 2;
	public static final int BACK_BUTTON_TAG = 3;
	public static final int UPDATE_PROFILE_TAG = 4;
	public static final int PROFILE_DETAIL_TAG = 5;
	public static final int SHARE_REFERRAL_TAG = 6;
	private CustomTextView txtReferralProgram;
	private CustomTextView txtReferralCode;
	private String points;
	private LinearLayout layoutReferalProgram;
	private Activity mActivity;
	private LinearLayout layoutUserPoints;
	private CustomTextView txtPackagePlan;
	
	private CustomTextView txtValidUntil;
	private RelativeLayout pakacgePlanlayout,scoopPointLayout,verifedAccountLayout;
	private View dividerUserScoopId,dividerPremiumUser,dividerScoopPoint,dividerBottom;
	private BuffetManager buffetManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Three requests go out before the layout is inflated; their replies update views that
		// initView looks up later.
		userAuth= new Auth(getActivity());
		userManager=new UserManager(getActivity());
		userManager.setUserRequestListener(this);
		userManager.requestScoopPoint(userAuth.getUserId());
		userManager.checkVerifiedUser( userAuth.getUserId());
		
		buffetManager=new BuffetManager(getActivity());
		buffetManager.setUserOwnedBuffetListener(this);
		// Integer.valueOf requires the stored user id to be a numeric string, otherwise a
		// NumberFormatException is thrown here.
		buffetManager.requestOwnedBuffet(Integer.valueOf(userAuth.getUserId()), userAuth.getAuthorization());
		
		
		View rootView = inflater.inflate(R.layout.user_profile, null);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Runs before onCreateView, so email is already set when initView writes it into
		// txtUserId.
		mActivity = activity;
		userAuth= new Auth(mActivity);
		email = userAuth.getEmail();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Replies that arrive after the user has left are not handed to this fragment.
		userManager.setUserRequestListener(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks for a fresh verification status on every resume; the reply updates the stored flag,
		// and initView reads that flag the next time it runs.
		userManager.checkVerifiedUser( userAuth.getUserId());
		initView();
		Logging.setLog(Logging.LOGTYPE.info, "user login fragment onResume", "on Resume", null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	/**
	 * Looks up views through the activity rather than the inflated root, so it only works once
	 * this fragment's layout is attached to the activity's hierarchy; it rebinds tags and
	 * listeners on every call.
	 */
	private void initView() {
		userAuth= new Auth(getActivity());
		active=userAuth.isVerifiedUser();
		
		pakacgePlanlayout = (RelativeLayout) mActivity.findViewById(R.id.layout_package_plan);
		verifedAccountLayout = (RelativeLayout) mActivity.findViewById(R.id.layout_account_verifed);
		scoopPointLayout = (RelativeLayout) mActivity.findViewById(R.id.layout_scoop_point);
		dividerUserScoopId =  mActivity.findViewById(R.id.divider_user_scoop_id);
		dividerPremiumUser =  mActivity.findViewById(R.id.divider_premium_user);
		dividerScoopPoint =  mActivity.findViewById(R.id.divider_scoop_point);
		dividerBottom = mActivity.findViewById(R.id.divider_bottom);
		
		layoutUserPoints=(LinearLayout)mActivity.findViewById(R.id.user_points);
		txtUserId = (TextView) mActivity.findViewById(R.id.txt_user_scoop_id);
		// These four views are searched inside the user_points layout, so it must contain them.
		txtPoints = (CustomTextView) layoutUserPoints.findViewById(R.id.txt_user_points);
		btnAccountStatus =(CustomButton)layoutUserPoints.findViewById(R.id.btn_account_status);
		txtPackagePlan =(CustomTextView)layoutUserPoints.findViewById(R.id.txt_package_plan);
		txtValidUntil = (CustomTextView) layoutUserPoints.findViewById(R.id.txt_valid_until);
		
		btnSignOut = (CustomButton) mActivity.findViewById(R.id.btn_log_out);
		
		// progBar and progBarForResendVerificationEmail both resolve R.id.loading in the activity,
		// so they refer to the same view.
		progBar = (ProgressBar) getActivity().findViewById(R.id.loading);
		txtUpdateInfo =(CustomTextView) mActivity.findViewById(R.id.txt_update_profile_info);
		// The bonus point value is inserted into the string resource and the result parsed as
		// HTML.
		txtUpdateInfo.setText(Html.fromHtml(String.format(getString(R.string.update_profile_info),String.valueOf(UserManager.getBonusPoint(mActivity)))));
		btnUpdateProfile = (CustomButton) mActivity.findViewById(R.id.btn_update_profile);
		txtVerified=(CustomTextView)layoutUserPoints.findViewById(R.id.txt_verified);
		btnProfileDetail=(CustomButton)mActivity.findViewById(R.id.btn_detail_profile);
		txtReferralCode=(CustomTextView)mActivity.findViewById(R.id.txt_referral_id);
		txtUserEmail = (CustomTextView) mActivity.findViewById(R.id.txt_user_scoop_email);
		
		txtReferralProgram=(CustomTextView)mActivity.findViewById(R.id.txt_referral_program);
		layoutReferalProgram=(LinearLayout)mActivity.findViewById(R.id.layout_referral_program);
		
		
		Typeface custom_font_bold = Typeface.createFromAsset(mActivity.getAssets(),
				"fonts/Avenir_Next_bold.ttf");

		Typeface.createFromAsset(mActivity
				.getAssets(), "fonts/Avenir_Next_medium.ttf");

		
		txtReferralProgram.setTypeface(custom_font_bold);
		
		txtUserId.setTypeface(custom_font_bold);
		
		txtUserId.setText(email);
		txtPoints.setTypeface(custom_font_bold);

		btnSignOut.setTag(SIGN_OUT_TAG);
		btnAccountStatus.setTag(RESEND_VERIFY_TAG);
		// UPDATE_PROFILE_TAG may be replaced by SHARE_REFERRAL_TAG in setReferralCodeVisibility
		// below, so this button can mean either action.
		btnUpdateProfile.setTag(UPDATE_PROFILE_TAG);
		btnProfileDetail.setTag(PROFILE_DETAIL_TAG);
		
		// With the feature flag off, the plan row, referral section and update hint are hidden and
		// referral setup is skipped.
		if(Global.FEATURE_SHARE_TITLE){
			setReferralCodeVisibility();
		}else{
			pakacgePlanlayout.setVisibility(View.GONE);
			dividerPremiumUser.setVisibility(View.GONE);
			layoutReferalProgram.setVisibility(View.GONE);
			txtUpdateInfo.setVisibility(View.GONE);
		}
		
		
		btnSignOut.setOnClickListener(this);
		btnAccountStatus.setOnClickListener(this);
		btnUpdateProfile.setOnClickListener(this);
		btnProfileDetail.setOnClickListener(this);

		// getView().getParent() must be a ViewGroup with an id; that id becomes the target of the
		// sign-out transaction.
		containerId=((ViewGroup)(getView().getParent())).getId();
		Logging.setLog(Logging.LOGTYPE.info, "activate ", "activate="+active, null);

		// The back controls exist only when the activity shows the detail header; both carry
		// BACK_BUTTON_TAG so either one triggers the same handler.
		if (mActivity.findViewById(R.id.header_fragment_detail) != null) {
			btnBackLayout = (RelativeLayout) getActivity().findViewById(
					R.id.btn_back_layout);
			btnBack = (ImageButton) getActivity()
					.findViewById(R.id.btn_back);
			btnBackLayout.setTag(BACK_BUTTON_TAG);
			btnBack.setTag(BACK_BUTTON_TAG);
			btnBackLayout.setOnClickListener(this);
			btnBack.setOnClickListener(this);
		}
		// Shows the stored points at once; the "scoop point" reply replaces them when it arrives.
		String currPoints=userManager.getScoopPoints();
		txtPoints.setText(currPoints);

		SharedPreferences pref = getActivity().getSharedPreferences(
				"com.torberio.scoop", Activity.MODE_PRIVATE);
		pref.getBoolean("pref.fbconnect", false);
		// For verified users the resend button is swapped for the verified label; unverified users
		// keep the button to request another email.
		if (active) {
			btnAccountStatus.setVisibility(View.GONE);
			txtVerified.setVisibility(View.VISIBLE);
			txtPoints.setAlpha(1);
		}
		progBarForResendVerificationEmail =(ProgressBar)getActivity().findViewById(
				R.id.loading);
		progBarForResendVerificationEmail.setIndeterminate(true);
		progBarForResendVerificationEmail.setVisibility(View.INVISIBLE);
		
		
		// Runs last so the partner layout overrides whatever the referral and feature-flag code
		// above showed.
		configViewCafePartnership();
	}
	
	/**
	 * For a cafe-partner account, shows first and last name and hides the referral, profile, plan,
	 * points and verification sections with their dividers; other accounts are left unchanged.
	 */
	private void configViewCafePartnership() {
		Auth auth= new Auth(getActivity());
		boolean isCafePartner=auth.isCafePartnership();
		if(isCafePartner){
			txtUserId.setText(auth.getFirstName() +" "+auth.getLastName());
			layoutReferalProgram.setVisibility(View.GONE);
			txtUpdateInfo.setVisibility(View.GONE);
			btnUpdateProfile.setVisibility(View.GONE);
			btnProfileDetail.setVisibility(View.GONE);
			txtUserEmail.setVisibility(View.INVISIBLE);
			pakacgePlanlayout.setVisibility(View.GONE);
			scoopPointLayout.setVisibility(View.GONE);
			verifedAccountLayout.setVisibility(View.GONE);
			dividerUserScoopId.setVisibility(View.GONE);
			dividerBottom.setVisibility(View.GONE);
			dividerScoopPoint.setVisibility(View.GONE);
			dividerPremiumUser.setVisibility(View.GONE);
		}
	}

	/**
	 * Sign-out puts LoginFragment in place without a back-stack entry, so Back does not return to
	 * the logged-in screen; change-password is added to the back stack. Any other tag commits an
	 * empty transaction.
	 */
	protected void replaceFragment(int container, int tag) {
		FragmentTransaction fragTransaction = getFragmentManager()
				.beginTransaction();

		if (tag == signOut) {
			LoginFragment loginFragment = new LoginFragment(); 
			fragTransaction.replace(container, loginFragment,"log_in");
		}else if (tag==changePassword) {
			ChangePasswordFragment chPasswordFrag = new ChangePasswordFragment();
			fragTransaction.replace(container,
					chPasswordFrag).addToBackStack("");
		}
		fragTransaction.commit();
	}

	/**
	 * Only when a push id is already registered, it is unregistered and then registered again, in
	 * that order; nothing happens otherwise.
	 */
	private void setPushNotification() {
		cloudMessaging=new CloudMessaging(getActivity());
		boolean isActiveNotif=cloudMessaging.isIdRegistered();
		if(isActiveNotif){
			
			cloudMessaging.unregisterId(getActivity());
			cloudMessaging.registerId(getActivity());
		}
		
	}

	@Override
	public void onClick(View v) {
		// The tag is unboxed without checks, so a view with a null or non-Integer tag would throw
		// here.
		Integer id=(Integer)v.getTag();
		if (id.intValue()==SIGN_OUT_TAG) {
			
			showConfirmationDialogLogout(getString(R.string.confirm_signout_title), getString(R.string.confirm_signout_message), getString(R.string.ok),
					getString(R.string.cancel));
			
        } else if(id.intValue()==RESEND_VERIFY_TAG) {
			// Shows the spinner before the request; both the success and failure callbacks hide it
			// again.
			progBarForResendVerificationEmail.setVisibility(View.VISIBLE);
        	requestVerifyEmail();
        } else if(id.intValue()==BACK_BUTTON_TAG){
        	
        	Logging.setLog(Logging.LOGTYPE.debug,"fragment backstack register", "count="+getFragmentManager().getBackStackEntryCount(), null);
        	
        	// Replaces the parent container with MainSettingFragment without adding to the back
        	// stack.
        	getFragmentManager().beginTransaction().replace(((ViewGroup)(getView().getParent())).getId(), new MainSettingFragment()).
			commit();
        }else if(id.intValue()==UPDATE_PROFILE_TAG){
        	//display fragment
        	UpdateProfileFragment updateProfile = new UpdateProfileFragment();
    		Bundle data = new Bundle();
    		// The bonus value travels to UpdateProfileFragment under the "point_reward" key.
    		data.putString("point_reward", UserManager.getBonusPoint(getActivity()));
    		updateProfile.setArguments(data);
    		getFragmentManager().beginTransaction()
        	.replace(((ViewGroup) (getView().getParent())).getId(), updateProfile)        	
        	.addToBackStack("main logged in")
        	.commit();
    		
        }else if(id.intValue()==PROFILE_DETAIL_TAG){
        	getFragmentManager().beginTransaction()
        	.replace(((ViewGroup) (getView().getParent())).getId(), new ProfileDetail())        	
        	.addToBackStack("main logged in")
        	.commit();
        }else if(id.intValue()==SHARE_REFERRAL_TAG){
    		// Subject, plain-text body and Twitter text all include the referral bonus and the
    		// displayed referral code; the body's HTML is parsed and flattened to plain text with
    		// toString.
    		String subject=String.format(getString(R.string.share_referral_title),txtUserId.getText(),String.valueOf(UserManager.getBonusPointReferral(mActivity)));
    		String message=Html.fromHtml(String.format(getString(R.string.share_referral_message),String.valueOf(UserManager.getBonusPointReferral(mActivity)),txtReferralCode.getText(),Uri.parse(getString(R.string.share_referral_message_url)))).toString();
    		String descForTwitter =String.format(getString(R.string.share_referral_message_twitter),
    				getString(R.string.app_name),String.valueOf(UserManager.getBonusPointReferral(mActivity)),txtReferralCode.getText(),Uri.parse(getString(R.string.share_referral_message_url)));
			String cover = getString(R.string.icon_url_scoop);
			String url = getString(R.string.share_referral_message_url);
    		shareEmail(message,descForTwitter, subject, cover, url);
		}
	}
	/**
	 * Hands all share texts to ShareHelper, which builds and starts the sharing flow.
	 */
	public void shareEmail(String body,String descForTwitter, String subject, String cover, String url) {
		ShareHelper shareHelper;
		shareHelper = new ShareHelper(getActivity(), subject,
				body, descForTwitter, cover, url);
		shareHelper.share();
	}


	/**
	 * Runs only when the push-notification feature resource is true and the stored push setting
	 * (default true) is on. An empty registration id starts a new registration; otherwise the
	 * existing id is sent to the server.
	 */
	private void registerGCM() {
		if (getResources().getBoolean(R.bool.SCOOP_FEATURE_ENABLE_PUSH_NOTIFICATION)) {
			
			SharedPreferences pref = mActivity.getSharedPreferences(
					"com.torberio.scoop", Activity.MODE_PRIVATE);
			boolean isActiveNotif = pref.getBoolean(
					"Prefs.Setting.PushNotif", true);

			GCMRegistrar.checkDevice(getActivity());
			GCMRegistrar.checkManifest(getActivity());
			if (isActiveNotif) {
				final String regId = GCMRegistrar.getRegistrationId(getActivity());
				if (regId.equals("")) {
					GCMRegistrar.register(getActivity(), "YOUR_GCM_SENDER_ID");
				} else {
					// Already registered
					GCMIntentService.registerIdToServer(getActivity(), regId);
				}
			}
			
		}
	}
  
	
	private void requestVerifyEmail() {
		
		// The label is cleared while the spinner runs and restored to the "not verified" text by
		// either reply.
		btnAccountStatus.setText("");
		
		String userId = userAuth.getUserId();
		userManager.requestResendVerificationEmail(userId);
	}
	@Override
	public void onPreExecute() {
		progBar.setVisibility(View.VISIBLE);

	}
	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int code) {
		

	}
	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		progBar.setVisibility(View.GONE);

	}
	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {


	}
	
	/**
	 * Stores the flag on the application object so other screens can see that the store should
	 * reload.
	 */
	protected void notifyStoreShouldRefresh(boolean isShouldRefresh) {
		AppDelegate application = (AppDelegate) mActivity.getApplicationContext();
		application.setIsStoreShouldRefresh(isShouldRefresh);
	}
	
	@Override
	public void PreExecute() {
		

	}
	@Override
	public void onUserRequestSuccess(Object tag, int httpCode,
			JSONObject response) {
		
		// Reply tags are matched against the literal strings UserManager uses; a tag with no
		// matching branch is ignored.
		if (tag.equals("resend verification email")){
			btnAccountStatus.setText(getResources().getString(R.string.not_verified));
			progBarForResendVerificationEmail.setVisibility(View.GONE);
			showDialog(getString(R.string.verification_email_success_title), String.format(getString(R.string.verification_email_success_message),userAuth.getEmail()));
			
		}else if(tag.equals("scoop point")){
			// Starts at 0, so if available_points is missing or not an int, 0 is stored and shown.
			// For example, {"available_points":150} stores "150" and shows the stored value.
			int sPoint=0;
			try {
				 sPoint=response.getInt("available_points");
				 userManager.setPrefSPoint(String.valueOf(sPoint));
				 String currPoints=userManager.getScoopPoints();
					txtPoints.setText(currPoints);
					if(active){
						txtPoints.setAlpha(1);
					}
			} catch (Exception e) {
				userManager.setPrefSPoint(String.valueOf(sPoint));
				txtPoints.setText(String.valueOf(sPoint));
				
				e.printStackTrace();
			}
			
		}else if(tag.equals("check verified user")){
			try {
				// Only the stored flag and the active field change here; the verified label and
				// resend button are switched by the next initView.
				userAuth.setVerifedUser(response.getBoolean("is_verified"));
				active=userAuth.isVerifiedUser();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}

	}
	@Override
	public void onUserRequestFailed(Object tag, int httpCode, JSONObject response) {
		if (tag.equals("resend verification email")){
			btnAccountStatus.setText(getActivity().getResources().getString(R.string.not_verified));
			progBarForResendVerificationEmail.setVisibility(View.GONE);
			showDialog(getString(R.string.connection_error), Util.generateMessageFromHttpResponseCode(mActivity, httpCode));
		}else if(tag.equals("scoop point")){
			// When the points request fails the stored value is reset to "0" and displayed,
			// instead of keeping the old count.
			userManager.setPrefSPoint("0");
			
			String currPoints=userManager.getScoopPoints();
			txtPoints.setText(currPoints);
			if(active){
				txtPoints.setAlpha(1);
				
			}
			
		}
	}
	
	/**
	 * One-button message dialog. BadTokenException, which Android throws when the activity window
	 * is no longer valid, is caught so a late reply does not crash.
	 */
	protected void showDialog(String title, String message){
        try {
    		
    		final Dialog dialog = new Dialog(getActivity(),R.style.ThemeDialogTranslucent);
    		dialog.setContentView(R.layout.global_custom_dialog);
    		    		
    		CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.dialog_title);
    		CustomTextView messageView = (CustomTextView)dialog.findViewById(R.id.dialog_message);
    		
    		CustomButton okButton = (CustomButton) dialog.findViewById(R.id.button_ok);
    		
    		titleView.setText(title);
    		messageView.setText(message);
    		
    		okButton.setOnClickListener(new View.OnClickListener() {				
    			@Override
    			public void onClick(View arg0) {
    				dialog.dismiss();
    			}
    		});
    		
    		dialog.show();
    		
    		
        } catch (WindowManager.BadTokenException e) {
        	e.printStackTrace();
        }
        
 	}
	
	/**
	 * A referral id counts as present only if it is non-null, non-empty and not the text "null" in
	 * any case. When present, the update-profile button becomes a share button and the header
	 * shows the full name and email.
	 */
	private void setReferralCodeVisibility() {
		String referralId=Auth.getReferralId(mActivity);
		Auth auth= new Auth(mActivity);
		if(referralId!=null && !referralId.equalsIgnoreCase("") && !referralId.equalsIgnoreCase("null")){
			txtReferralCode.setText(referralId);
			txtReferralCode.setVisibility(View.VISIBLE);
			btnUpdateProfile.setText(getString(R.string.share_button_title));
			btnUpdateProfile.setTag(SHARE_REFERRAL_TAG);
			txtUserId.setText(auth.getFirstName() +" "+auth.getLastName());
			txtUserEmail.setText(auth.getEmail());
			txtUserEmail.setVisibility(View.VISIBLE);
			txtUpdateInfo.setText(Html.fromHtml(String.format(getString(R.string.share_referral_info),String.valueOf(UserManager.getBonusPointReferral(mActivity)))));
		}
	}

	/**
	 * The OK handler clears cached credentials and tokens, closes an open Facebook session, flags
	 * the store for refresh, redoes push registration, then replaces this fragment with
	 * LoginFragment. Cancel only dismisses.
	 */
	private void showConfirmationDialogLogout(String title, String message, String okButtonTitle,
			String cancelButtonTitle){
		try {
			
			final Dialog dialog = new Dialog(getActivity(),R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_confirmation_dialog);
				
			CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.dialog_title);
			CustomTextView messageView = (CustomTextView)dialog.findViewById(R.id.dialog_message);
			CustomButton okButton = (CustomButton) dialog.findViewById(R.id.button_ok);
			CustomButton cancelButton = (CustomButton) dialog.findViewById(R.id.button_cancel);
			
			titleView.setText(title);
			messageView.setText(message);
			okButton.setText(okButtonTitle);
			cancelButton.setText(cancelButtonTitle);
			
			cancelButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
				
			okButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					userAuth.clearAuthCredentialCache();
					userAuth.removeAllToken();  
					Session fb = Session.getActiveSession();  
					if (!fb.isClosed()){
						Logging.setLog(Logging.LOGTYPE.info, "logout fb", "close and clear token", null);
						fb.closeAndClearTokenInformation();
					}
    	    		    	
					notifyStoreShouldRefresh(true);
					setPushNotification();
			    		
					// containerId was captured in initView, since this click may run after the
					// view hierarchy has changed.
					replaceFragment(containerId, signOut);
					AppDelegate.updateItemStoreAfterLogOut();
				}
			});
			
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } catch (Throwable e) {
	    }
	}

	@Override
	public void onUserOwnedBuffetSuccess(Object tag, int responseCode,
			ArrayList<BuffetModel> arrBuffet) {
		// Acts only when the reply tag equals changePassword (2); the expiry date is taken from
		// the first buffet, or left empty when the list is null or empty.
		if(tag.equals(changePassword)){
			String expiredDate="";
			if(arrBuffet!=null){
				if(arrBuffet.size()>0){
					expiredDate=arrBuffet.get(0).EXPIRED_DATE;
				}
			}
			changeStatusPackagePlan(buffetManager.isPremiumUser(),expiredDate);
		}
		
	}
	@Override
	public void onUserOwnedBuffetFailed(Object tag, int responeCode,
			JSONObject response) {
		if(tag.equals(changePassword)){
			// On failure the plan status comes from what BuffetManager already holds, including
			// its valid-to date.
			changeStatusPackagePlan(buffetManager.isPremiumUser(),buffetManager.buffetValidTo());
		}
		
	}
	/**
	 * Premium accounts get the gold premium label and a "valid until" line. A non-blank date is
	 * formatted by TimeUtility into valid_until_message, while an empty or blank date is shown as
	 * it is. Other accounts get the grey "none" label and the date line is hidden.
	 */
	private void changeStatusPackagePlan(boolean userPlan,String expiredDate){
		String formatExpiratedDate="";
		if(userPlan){
			txtPackagePlan.setTextColor(mActivity.getResources().getColor(R.color.gold_color));
			txtPackagePlan.setText(mActivity.getResources().getString(R.string.premium_plan));
			if(expiredDate!=null){
				if(expiredDate.trim().length()>0){
					
					formatExpiratedDate=TimeUtility.formatValidUntil(expiredDate);
					expiredDate=String.format(mActivity.getString(R.string.valid_until_message),	formatExpiratedDate);
				}
			}
			
			txtValidUntil.setVisibility(View.VISIBLE);
			txtValidUntil.setText(expiredDate);
			
		}else{
			
			txtPackagePlan.setTextColor(mActivity.getResources().getColor(R.color.text_color_general_grey));
			txtPackagePlan.setText(mActivity.getResources().getString(R.string.none));
			txtPackagePlan.setAlpha(1);
			txtPackagePlan.setTextSize(16);
			txtPackagePlan.setPadding(10, 10, 10, 10);
			
			txtValidUntil.setVisibility(View.GONE);
		}
	}
}
