/*
 * Serves as a common parent activity with four jobs: it keeps a stack of animated layouts, shows a
 * styled message dialog that can end the activity when dismissed, schedules reminder alarms each
 * time the activity stops, and can wipe the stored login together with any open Facebook session.
 * Subclasses set behaviour through the protected setters before the matching action happens. For
 * example, setIsShouldFinishedAfterDialog takes effect if it is called before the user taps OK in
 * showDialog.
 */
package com.torberio.scoop.element;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.baselayout.AnimatedLayout;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.receiver.ReminderBroadcastReceiver;
import com.torberio.scoop.receiver.ReminderClearGAFromUrlScheme;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;
import com.facebook.Session;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.util.Stack;

import org.json.JSONObject;

public abstract class BaseActivity extends TrackedActivity {
	
	private RefreshTokenListener listener;
	
	/**
	 * This flag is read when the dialog's OK is tapped, not when the dialog is shown, so a change
	 * made while the dialog is open still applies.
	 */
	private boolean mIsShouldFinishedAfterDialog = false;
	
	private boolean isHTTPS = false;
	
	private Stack<AnimatedLayout> viewStack = new Stack<AnimatedLayout>();
    public void addStackView(AnimatedLayout layout) {
    	// Stack.add appends at the top, the same as push.
    	viewStack.add(layout);
    }

    public void popStackView() {
    	
    }
    
    public interface RefreshTokenListener {
    	void onRefreshSuccess();
    	void onRefreshFailed(JSONObject json);
    }
    
    protected void setRefreshTokenListener(RefreshTokenListener listener) {
    	this.listener = listener;
    }
	
	protected void setIsShouldFinishedAfterDialog(boolean isShouldFinished) {
		this.mIsShouldFinishedAfterDialog = isShouldFinished;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    protected void notifyStoreShouldRefresh(boolean isShouldRefresh) {
		// The application object must be an AppDelegate; any other application class makes this
		// cast throw ClassCastException.
		AppDelegate application = (AppDelegate) getApplicationContext();
		application.setIsStoreShouldRefresh(isShouldRefresh);
	}

	public void showDialog(String title, String message) {
		
		// Showing a dialog from an activity whose window is gone throws BadTokenException. It is
		// caught and printed, so the message is simply not shown.
		try {
			final Dialog dialog = new Dialog(this, R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_dialog);
			
			CustomTextView titleView = (CustomTextView)dialog.findViewById(R.id.dialog_title);
			CustomTextView messageView = (CustomTextView)dialog.findViewById(R.id.dialog_message);
			CustomButton okButton = (CustomButton)dialog.findViewById(R.id.button_ok);
			
			titleView.setText(title);
			messageView.setText(message);
			
			okButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// With the flag true, tapping OK first dismisses the dialog and then finishes
					// this activity.
					if(mIsShouldFinishedAfterDialog) {
						finish();
					}
				}
			});
			
			dialog.show();
		} catch (WindowManager.BadTokenException ex) {
			ex.printStackTrace();
		} 
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

		
	@Override
	protected void onStop() {
		super.onStop();
		
		// The reminder alarm depends on a boolean resource, while the alarm scheduled below is set
		// on every stop whatever that flag says.
		if(getResources().getBoolean(R.bool.SCOOP_FEATURE_ENABLE_REMINDER)) {
			ReminderBroadcastReceiver alarm = new ReminderBroadcastReceiver();
			alarm.setLastAccessTimeStamp(this);
			alarm.setAlarmReminder(this);
		}
		
		ReminderClearGAFromUrlScheme alarmGA = new ReminderClearGAFromUrlScheme();
		alarmGA.setAlarmReminder(this);
		
	}
	
	public void forceLogoutUser() {
        Auth auth = new Auth(getBaseContext());
        // Cached credentials, tokens and the Facebook session are cleared only when the stored
        // credentials are valid; otherwise nothing is touched, including an open Facebook session.
        if(auth.isCredentialValid()) {
        	auth.clearAuthCredentialCache();
            auth.removeAllToken();
            
            Session session = Session.getActiveSession();
			// A missing or already closed session is skipped; closeAndClearTokenInformation also
			// drops the cached Facebook token.
			if(session != null && !session.isClosed()) {
				Logging.setLog(Logging.LOGTYPE.info, "logout fb", "close and clear token", null);
				session.closeAndClearTokenInformation();
			}
        }
    }
	

}
