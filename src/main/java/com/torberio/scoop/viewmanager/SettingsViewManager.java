/*
 * Hosts the settings screen as an activity whose fragments are arranged either in one container or
 * in a menu pane plus a detail pane, chosen by which container the inflated layout holds. Menu
 * taps arrive through onMainSettingClick and are routed to sharing, other activities or
 * setChangeFragment, which swaps the shown fragment. Facebook session changes reach call() through
 * the UiLifecycleHelper, which starts loginWithFacebook and then requestForAuth; a successful
 * response stores credentials and lets updateView replace the login or register fragment. Fragment
 * tags such as "register", "log_in" and "logged_in" are shared between onCreate,
 * setChangeFragment, updateView and onBackPressed, so they must stay in step.
 */
package com.torberio.scoop.viewmanager;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torberio.scoop.AboutActivity;
import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.component.FlurryUtil;
import com.torberio.scoop.component.ShareHelper;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.component.gcm.CloudMessaging;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.element.PurchaseActivity;
import com.torberio.scoop.fragment.EnableParentalControlFragment;
import com.torberio.scoop.fragment.LoginFragment;
import com.torberio.scoop.fragment.LoginFragment.ILoginWithFacebook;
import com.torberio.scoop.fragment.MainSettingFragment;
import com.torberio.scoop.fragment.MainSettingFragment.MainSettingListener;
import com.torberio.scoop.fragment.RegisterFragment;
import com.torberio.scoop.fragment.UpdateProfileFragment;
import com.torberio.scoop.fragment.UserLoggedInFragment;
import com.torberio.scoop.fragment.transaction.PendingTransactionFragment;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.task.TaskConnection.TaskConnectionListener;
import com.torberio.scoop.view.CustomTextView;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the menu listener for MainSettingFragment, the Facebook session callback, a connection
 * listener and the Facebook login hook for LoginFragment.
 */
public class SettingsViewManager extends PurchaseActivity implements MainSettingListener, StatusCallback, TaskConnectionListener, ILoginWithFacebook {
    private GlobalLoadingView loadingView;
    private Auth userAuth;
    /**
     * Set when the server answers a Facebook login with code 201; updateView reads it once and
     * clears it, so only that first refresh opens the profile update screen.
     */
    private boolean openUpdateProfileView;
    private CloudMessaging cloudMessaging;
    private UiLifecycleHelper uiHelper;
    /**
     * Copied from the session in call() when it opens; loginWithFacebook reads the token from the
     * active session directly rather than from this field.
     */
    private String token="";
    /**
     * Holds the most recent confirmation dialog; the cancel button and the deauthorize OK button
     * both dismiss through this field, so a newer dialog replaces the reference to an older one.
     */
    private Dialog dialog;
    private final String INFO_BONUS_TAG = "Info Bonus";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this activity as the callback routes Facebook session changes to call(); the
        // helper only sees them because onPause, onResume and onActivityResult forward to it
        // below.
        this.uiHelper = new UiLifecycleHelper(this , this); 
        setContentView(R.layout.main_setting);   
        userAuth = new Auth(SettingsViewManager.this);
        // With a valid stored credential, the server time is requested before any fragment is
        // shown.
        if(userAuth.isCredentialValid()){
        	// user credentials valid, do refresh the server time.
        	BuffetManager buffetManager = new BuffetManager(this);
        	buffetManager.requestServerTime(userAuth.getAuthorization());
        }
        openUpdateProfileView = false;

		// Screens in the small or normal size bucket count as phones; onBackPressed uses this to
		// decide whether back navigation stays within the settings fragments.
		mIsPhone = (getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
                                                                  
        MainSettingFragment settingfragment = new MainSettingFragment();
        LoginFragment loginFragment = new LoginFragment();
        RegisterFragment registerFragment = new RegisterFragment();
        
        loadingView = (GlobalLoadingView) findViewById(R.id.global_loading_view);
        
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragmentDetail = new Fragment();
        String identifier = "";
        // The optional extra "Intent Register" picks the first fragment: "Open Register" in any
        // letter case opens registration, while a missing extras bundle or a null string becomes
        // "" and gives the default.
        if(getIntent().getExtras()!=null)
        	identifier = getIntent().getExtras().getString("Intent Register");
        if(identifier == null)
        	identifier = "";
        
        // If the single fragment container exists, we're in the one-pane layout
        if (findViewById(R.id.main_setting_container) != null) {
        	// In one pane the chosen fragment fills the single container. Its tag ("register" or
        	// "main_setting") is what updateView later uses to find and remove the register
        	// screen.
        	if(identifier.equalsIgnoreCase("Open Register"))
        		fragmentDetail = registerFragment;
        	else
        		fragmentDetail = settingfragment;
        	
        	fragmentTransaction.add(R.id.main_setting_container, fragmentDetail, identifier.equalsIgnoreCase("Open Register")?
        			"register"
        			:"main_setting");
            
        } 
        // Otherwise, we're in the two-pane layout
        else { 
            // Put main_settings on the left side
            getFragmentManager().beginTransaction()
                    .add(R.id.frame_main_setting, settingfragment, "main_setting")
                    .commit();
            
        	// The detail pane starts with the logged-in screen when the stored credential is
        	// valid, otherwise with login or registration as the extra asks.
        	if (userAuth.isCredentialValid()) {//if authorization valid 
                // Put user_logged_in on the right side
        		fragmentDetail = new UserLoggedInFragment();
        		fragmentTransaction.add(R.id.frame_detail_setting, fragmentDetail, "logged_in");
        	} else {
        		
            	if(identifier.equalsIgnoreCase("Open Register"))
            		fragmentDetail = registerFragment;
            	else
            		fragmentDetail = loginFragment;
            	
        		// Put log_in on the right side
            	fragmentTransaction.add(R.id.frame_detail_setting, 
            			fragmentDetail, identifier.equalsIgnoreCase("Open Register")?
                		"register"
                		:"log_in");
        	}
        }
        
        // Commits whichever detail fragment was added; in the one-pane branch this is the only
        // fragment.
        fragmentTransaction.commit();
    }

	/**
	 * The Flurry session is opened here and closed in onStop under the same "Setting" name, so
	 * each visible period is counted once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// start session flurry analytics
		FlurryUtil.startSessionWithFlurry(this, "Setting");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// end flurry session
		FlurryUtil.endSessionWithFlurry(this, "Setting");
	}
	
	/**
	 * The pause, resume and activity-result calls all go to uiHelper so the Facebook session
	 * tracks this activity and receives its login result.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        uiHelper.onActivityResult(requestCode, resultCode, data);
	    }
	/**
	 * Dispatches on the menu's numeric tag: 4 shares the app, 8 returns to the library, 7 closes
	 * settings, and any other tag goes to setChangeFragment. Tags that setChangeFragment does not
	 * handle still commit an empty, animated transaction.
	 */
	@Override
	public void onMainSettingClick(int tag) {
		Logging.setLog(Logging.LOGTYPE.info,
				"listener tag", "listener tag =" + tag, null);
		
        // The detail frame only exists in the two-pane layout
        FrameLayout frame = (FrameLayout) findViewById(R.id.frame_detail_setting);
		switch (tag) {
		case 4:
			// send the invite to social network and email.
		    String subject = String.format(getString(R.string.love_scoop_share_subject),getString(R.string.app_name));
		    // The store link and app name fill the mail text; the Twitter text also gets the app's
		    // Twitter handle.
		    String message = String.format(getString(R.string.love_scoop_mailtab_share_message), getString(R.string.app_name),Uri.parse(getString(R.string.googleplay_scoop_link)));
		    String descForTwitter = String.format(getString(R.string.love_scoop_twittertab_share_message), getString(R.string.app_name),getString(R.string.googleplay_scoop_link),getString(R.string.scoop_twitter));
		    shareScoopApps(message, descForTwitter,subject, getString(R.string.icon_url_scoop), getString(R.string.googleplay_scoop_link));
			break;	
			
		case 8:
			// CLEAR_TOP with the no-animation flag and overridePendingTransition(0, 0) make the
			// switch to the library instant, and finish() removes settings from the task.
			Intent libraryIntent = new Intent(SettingsViewManager.this, LibraryActivity.class);
			libraryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			libraryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(libraryIntent);
			finish();
			overridePendingTransition(0, 0);
			break;
	
		case 7:
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
            // Show the selected fragment in whichever container the layout has
            if (frame == null) {
            	// No detail frame, so we're in the one-pane layout
            	Logging.setLog(Logging.LOGTYPE.info, "fragment settings phone", "frame == null", null);
				// Whether the detail frame exists decides the container, so on phones the new
				// fragment replaces the whole screen and on tablets only the right pane.
				setChangeFragment(R.id.main_setting_container, tag);
            }
            else {
            	setChangeFragment(R.id.frame_detail_setting, tag);
            }
	        break;
		}
	}

	private void shareScoopApps(String body, String descForTwitter,String subject, String cover, String url) {
	    ShareHelper shareHelper = new ShareHelper(SettingsViewManager.this, 
	    		subject, 
	    		body, descForTwitter, cover,
	    		url);
	    shareHelper.share();
	}
	
	/**
	 * Builds one replace transaction with a slide animation for the tag: 3 pending transactions, 1
	 * login or logged-in, 5 register, 11 parental control, 6 about. Tags 3, 1, 5 and 6 use the
	 * tags that the lookups elsewhere expect.
	 */
	private void setChangeFragment(int frameContainer, int tag) {
        Auth auth = new Auth(getApplicationContext());
		Fragment newFragment;
	    FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Slide animation for the fragment change
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

	    switch (tag) {
            case 3:
            	newFragment = new PendingTransactionFragment();

            	transaction.replace(frameContainer, newFragment, "pending_transaction");
            	break;
            case 1:
            	// Tag 1 checks a fresh Auth. The login fragment made here gets this activity as
            	// its Facebook login hook, which the fragment created in onCreate does not.
            	if(auth.isCredentialValid()){
                    newFragment = new UserLoggedInFragment();
                	transaction.replace(frameContainer, newFragment, "logged_in");
            	}else{
                    newFragment = new LoginFragment();
                    ((LoginFragment) newFragment).setILoginWithFacebook(this);
                	transaction.replace(frameContainer, newFragment, "log_in");
            	}
            	break;
            case 5:
            	newFragment = new RegisterFragment();
            	transaction.replace(frameContainer, newFragment, "register");
            	break;
            case 11:
            	ParentalControlModel.getPascodeParentalControl(SettingsViewManager.this);
            	ParentalControlModel.getEmailParentalControl(SettingsViewManager.this);
				EnableParentalControlFragment parentalControlRegisterFragment = new EnableParentalControlFragment();
				transaction.replace(frameContainer, parentalControlRegisterFragment, "parental_control_enable");
            	break;
            case 6:
            	AboutActivity aboutFragment = new AboutActivity();
            	transaction.replace(frameContainer, aboutFragment, "about");
            	break;
	    }
        // Only the single-container layout records a back stack entry, and onBackPressed checks
        // the back stack count when deciding how to go back.
        if (frameContainer == R.id.main_setting_container) {
            // Add the transaction to the back stack so the user can navigate back
            transaction.addToBackStack("main");
        }
        // Commit the transaction
        transaction.commit();
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
        
		Logging.setLog(Logging.LOGTYPE.info, "call ui helper ", "callback called", null);
        SharedPreferences pref = getSharedPreferences("com.torberio.scoop",Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		if(session.isOpened()&&!userAuth.isCredentialValid()){
			if(session!=null&&session.getState().isOpened())
				token = session.getAccessToken();
			
			loginWithFacebook();
		} else if (state.equals(SessionState.OPENING)) {
			//do nothing
		}else{
			editor.putBoolean("pref.fbconnect", false);
			editor.commit();
			if(session!=null&&session.isClosed())
			{
				session.closeAndClearTokenInformation();
			}
		}
        
	}
	
	/**
	 * Builds the login body from the active session's access token, the app's client id, a fixed
	 * two-part scope and the device id.
	 */
	private void loginWithFacebook(){
	Session session = Session.getActiveSession();
	
	Calendar cal = Calendar.getInstance();
	JSONObject jsonRequest = new JSONObject();
	JSONArray jsonBooks = new JSONArray();
	String scope = "can_read_write_public_ext can_read_write_public_cafe_partnership";

	try {
		jsonRequest.put("fb_access_token", session.getAccessToken());
		jsonRequest.put("client_id", RequestInfo.getApp_id(getApplicationContext()));
		jsonRequest.put("scope", scope);
		jsonRequest.put("device_id", Auth.getDeviceId());
		 
	} catch (JSONException e) {
		// A JSONException is only printed; the request is still sent with whatever keys were added
		// before it.
		e.printStackTrace();
	}

	// request for refresh auth.
	requestForAuth(jsonRequest);
	

		
	}
	/**
	 * Sends the login body to Global.LOGIN_FB_CAS with the current authorization header. The
	 * loading view is shown in onPreExecute and hidden again on every outcome.
	 */
	private void requestForAuth(final JSONObject jsonRequest) {
		TaskConnection task = new TaskConnection(this);
		task.setRequest(jsonRequest.toString());
		task.setUrl(Global.LOGIN_FB_CAS);
		task.setNeedAuthorization(true);
		task.setAuthorizationValue(userAuth.getAuthorization());
		task.setTaskConnectionListener(new TaskConnectionListener() {			
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				Log.i("session scoop","facebook login response received");
				int responseCode = 0;
				try {
					// A missing response_code leaves 0, which is treated as a normal login rather
					// than a newly created account.
					responseCode = response.getInt("response_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// check response code
				// if 201 then it means created. so this time we should go to update profile view
				if(responseCode==201) {
					openUpdateProfileView = true;
				}
				
				// The credentials and token are saved and pref.fbconnect is set to true before
				// updateView swaps fragments and the store is told to refresh.
				userAuth.saveAuthCredentialToCache(response);
				
				// save token and deviceId
				userAuth.saveToken(response);						

		        SharedPreferences pref = getSharedPreferences("com.torberio.scoop",Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				
				editor.putBoolean("pref.fbconnect", true);
				editor.commit();		
				updateView();
				notifyStoreShouldRefresh(true);
				
				// HIDE LOADING
				loadingView.showView(false, true);			
			}
			
			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				// HIDE LOADING
				loadingView.showView(false, true);
				String message = "";
				try {
					int error_code = response.getInt("error_code");
					// This error code leads to a confirmation dialog instead of the error message.
					// Confirming sends a deauthorize request that reuses the same Facebook token
					// and client id.
					if (error_code == Global.DEAUTHORIZE_STATUS_CODE_CAS) {		
		                OnClickListener resetDevicesOnClickListener=new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Auth auth = new Auth(SettingsViewManager.this);
								
								final JSONObject jsRequest = new JSONObject();
								
								try {		
									jsRequest.put("fb_access_token", jsonRequest.getString("fb_access_token"));
									jsRequest.put("client_id", jsonRequest.getInt("client_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// The deauthorize request's callbacks only log on success and
								// ignore failures, so nothing on screen reflects its outcome.
								TaskConnection task = new TaskConnection(SettingsViewManager.this);
								task.setUrl(Global.DEAUTHORIZE_FB_LOGIN_CAS);
								task.setNeedAuthorization(true);
								task.setAuthorizationValue(auth.getAuthorization());
								task.setRequest(jsRequest.toString());
								task.setTaskConnectionListener(new TaskConnectionListener() {
									
									@Override
									public void onTaskRequestSuccess(Object tag, JSONObject response) {
										Logging.setLog(Logging.LOGTYPE.info, "log success deauthorize", "success deauthorize", null);
										
									}
									
									@Override
									public void onTaskRequestFailed(Object tag, JSONObject response) {
										
									}
									
									@Override
									public void onTaskConnectionFailedWithErrorCode(Object tag,
											int responseCode) {
										
									}
									
									@Override
									public void onPreExecute() {
										
									}
								});
								task.executeRequest();
								// The dialog is dismissed through the shared field right after the
								// request is queued, without waiting for its response.
								dialog.dismiss();
							}
							};
					        showConfirmationDialog(
					    			        getResources().getString(R.string.deauthorized_title),
					    			        getResources().getString(R.string.deauthorized_message),
					    			        getResources().getString(R.string.deauthorized),
					    			        getResources().getString(R.string.cancel),resetDevicesOnClickListener);
						// Returning here keeps the generic connection-error dialog below from also
						// appearing.
						return;
					} else {
						message = response.getString("user_message");
					}
				} catch (JSONException e) {
					// A body without error_code or user_message falls back to a fixed text, which
					// is then shown under the connection-error title.
					message = "Error while parsing response";
					e.printStackTrace();
				}
				showDialog(getBaseContext().getString(R.string.connection_error), message);
			}
			
			@Override
			public void onPreExecute() {
				// SHOW LOADING
				loadingView.showView(true, true);
			}
			
			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
				// HIDE LOADING
				loadingView.showView(false, true);
				
				// Transport failures show a message chosen from the HTTP status code.
				showDialog(getBaseContext().getString(R.string.connection_error),
						Util.generateMessageFromHttpResponseCode(getBaseContext(), responseCode));
			}
		});
		task.executeRequest();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	   invokeFragmentManagerNoteStateNotSaved();
	}
	/**
	 * Climbs superclasses until one is named "Activity" and reads its private mFragments field,
	 * then invokes noteStateNotSaved on that object. Below API 11 it returns early. A missing
	 * field or method, or running out of superclasses, ends in an exception that is only logged.
	 */
	private void invokeFragmentManagerNoteStateNotSaved() {
	    if (Build.VERSION.SDK_INT < 11) {
	        return;
	    }
	    try {
	        Class cls = getClass();
	        do {
	            cls = cls.getSuperclass();
	        } while (!"Activity".equals(cls.getSimpleName()));
	        Field fragmentMgrField = cls.getDeclaredField("mFragments");
	        fragmentMgrField.setAccessible(true);

	        Object fragmentMgr = fragmentMgrField.get(this);
	        cls = fragmentMgr.getClass();

	        Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved");
	        noteStateNotSavedMethod.invoke(fragmentMgr);
	        

	        Log.d("DLOutState", "Successful call for noteStateNotSaved!!!");
	    } catch (Exception ex) {
	        Log.e("DLOutState", "Exception on worka FM.noteStateNotSaved", ex);
	    }
	}




	/**
	 * Runs after a successful login. It removes any register and login fragments by tag and
	 * refreshes push registration, then shows either the profile update screen or the logged-in
	 * screen in whichever container the layout has.
	 */
	protected void updateView() {
        Logging.setLog(Logging.LOGTYPE.debug, "fragment backstack", "count="+getFragmentManager().getBackStackEntryCount(), null);
        Fragment fragment = getFragmentManager().findFragmentByTag("register");
        Fragment fragmentLogin = getFragmentManager().findFragmentByTag("log_in");
        setPushNotification();
        
        if(fragment!=null)
        	getFragmentManager().beginTransaction().remove(fragment).commit();
        
        if(fragmentLogin!=null)
        	getFragmentManager().beginTransaction().remove(fragmentLogin).commit();

        // check if update profile view should be opened ?
        if(openUpdateProfileView) {
        	// The flag is cleared before use, so the profile update screen opens once per new
        	// account.
        	openUpdateProfileView = false;
        	UpdateProfileFragment updateProfile = new UpdateProfileFragment();
        	if (findViewById(R.id.main_setting_container) != null) {
        		getFragmentManager().beginTransaction().replace(R.id.main_setting_container, updateProfile).commit();
        	}
        	else {
        		getFragmentManager().beginTransaction().replace(R.id.frame_detail_setting, updateProfile).commit();
        	}
        }
        else {
        	
        	// The "logged_in" tag lets onBackPressed find this fragment later; the profile update
        	// screen gets no tag.
        	UserLoggedInFragment userFragment = new UserLoggedInFragment();
        	if (findViewById(R.id.main_setting_container) != null) {
        		getFragmentManager().beginTransaction().replace(R.id.main_setting_container, userFragment, "logged_in").commit();
        	}
        	else {
        		getFragmentManager().beginTransaction().replace(R.id.frame_detail_setting, userFragment, "logged_in").commit();
        	}
        }

	}
	
	/**
	 * Re-register for push notification if the app is already registered.
	 */
	private void setPushNotification() {
		// Devices that are not registered are left alone; registered ones go through an unregister
		// followed by a register.
		cloudMessaging = new CloudMessaging(this);
		boolean isActiveNotif = cloudMessaging.isIdRegistered();
		if(isActiveNotif) {
			cloudMessaging.unregisterId(this);
	    	cloudMessaging.registerId(this);
		}
	}
	
    @Override
    public void onBackPressed() {
        Logging.setLog(Logging.LOGTYPE.warn, "on back pressed ", "on Back pressed", null);
        if(mIsPhone){
        	Logging.setLog(Logging.LOGTYPE.warn, "getFragmentManager().getBackStackEntryCount() ", 
        			"getFragmentManager().getBackStackEntryCount() : " +getFragmentManager().getBackStackEntryCount(), null);
            // An empty back stack means the user is on the first screen, so the exit confirmation
            // is shown.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
	            // replace with Main Settings
	            MainSettingFragment mainFragment = new MainSettingFragment();

	    		if(userAuth.isCredentialValid()){
	    			UserLoggedInFragment userFrag = (UserLoggedInFragment) getFragmentManager().findFragmentByTag("logged_in");
	    			// if authorization valid then check whether it's UserLoggedInFragment
	        		if (userFrag!=null && userFrag.isVisible()) {
	        			getFragmentManager().beginTransaction().replace(R.id.main_setting_container, mainFragment).commit();
	        		}
	        		else {
						showConfirmationDialogExit(String.format(getString(R.string.exit_confirmation), getString(R.string.app_name)), 
								String.format(getString(R.string.exit_message), getString(R.string.app_name)), getString(R.string.exit), getString(R.string.cancel));
	        		}
	        		
	    		}
	    		else {
	    			LoginFragment loginFrag = (LoginFragment) getFragmentManager().findFragmentByTag("log_in");
	    			// if invalid, check whether loginfragment is shown
	        		if (loginFrag!=null && loginFrag.isVisible()) {
	        			getFragmentManager().beginTransaction().replace(R.id.main_setting_container, mainFragment).commit();
	        		}
	        		else {
						showConfirmationDialogExit(String.format(getString(R.string.exit_confirmation), getString(R.string.app_name)), 
								String.format(getString(R.string.exit_message), getString(R.string.app_name)), getString(R.string.exit), getString(R.string.cancel));
	        		}	
	    		}
            }
            else {
				showConfirmationDialogExit(String.format(getString(R.string.exit_confirmation), getString(R.string.app_name)), 
						String.format(getString(R.string.exit_message), getString(R.string.app_name)), getString(R.string.exit), getString(R.string.cancel));
            }
        }
        else {
			showConfirmationDialogExit(String.format(getString(R.string.exit_confirmation), getString(R.string.app_name)), 
					String.format(getString(R.string.exit_message), getString(R.string.app_name)), getString(R.string.exit), getString(R.string.cancel));
        }
    }
    
    /**
     * Method <code>showConfirmationDialog</code> is used to show a confirmation modal dialog.
     * @param title title of the modal.
     * @param message message of the modal.
     */
    private void showConfirmationDialog(String title, String message,String okButtonTitle,String cancelButtonTitle,View.OnClickListener okBtnClickListener) {
    	// The new dialog is stored in the shared dialog field before it is filled in, so the
    	// cancel button and any caller's OK handler dismiss this instance.
    	try {
    		dialog = new Dialog(SettingsViewManager.this, R.style.ThemeDialogTranslucent);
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
		    if (cancelButtonTitle.equals("")) {
		    	cancelButton.setVisibility(View.GONE);
		    }
		    else {
		    	cancelButton.setText(cancelButtonTitle);
		    	cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		// show() runs even if building the dialog threw, using whatever the field then holds.
		dialog.show();
    }
    
	/**
	 * The Facebook login hook does nothing here; login is started from call() when the session
	 * opens.
	 */
	@Override
	public void loginFacebook() {

	}

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		
	}

	/**
	 * Of the activity's own connection callbacks, only success does anything, and it just logs.
	 */
	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		Logging.setLog(Logging.LOGTYPE.info, "log success deauthorize", "success deauthorize", null);
		
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag,
			int responseCode) {
		
	}

	private void showDialogReset() {
	}
    
}
