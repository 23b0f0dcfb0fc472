/*
 * Shows a view where the user enters an email address and asks for a password reset. init wires
 * both buttons to onClick through their tags and registers the view as the email field's
 * TextWatcher, so the send button's state follows whether the trimmed text passes
 * Util.isValidEmail. Pressing send validates again and posts a JSON body holding the username to
 * Global.RESET_PASSWORD_CAS through a Task. The Task calls back into this view, which hides the
 * loading overlay, shows a dialog or toast, and forwards the outcome to the optional
 * ForgotPasswordViewListener.
 */
package com.torberio.scoop.user.element;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.Task;
import com.torberio.scoop.view.CustomButton;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, Task callback and text watcher, so every event for this screen is
 * handled by this one instance.
 */
public class ForgotPasswordView extends DialogDismissView implements View.OnClickListener, Task.TaskListener, TextWatcher
{
    private static int LAYOUT = R.layout.user_element_forgot_password;
    private static int LAYOUT_ID = R.id.forgot_password_layout;
    /**
     * These boxed tags are stored on the buttons in init, and onClick compares the same Integer
     * objects by reference, so a button is matched only if init tagged it with this exact object.
     */
    private static Integer CLOSE_BUTTON_TAG = 1;
    private static Integer SEND_BUTTON_TAG = 2; 

    private ImageButton mCloseButton;
    private CustomButton mSendButton;
    private EditText mEmail;
    private GlobalLoadingView mLoadingView;
    
    /**
     * Optional; every callback checks it for null before calling, so the view works with no
     * listener set.
     */
    private ForgotPasswordViewListener mListener = null;
    
    /******************************************************************************************************************
     *                                           CONSTRUCTOR & INITIAL
     ******************************************************************************************************************/
    public ForgotPasswordView(Context context) {
        // The layout and its root id go to the superclass, which must inflate them before init can
        // find the child views.
        super(context, LAYOUT, LAYOUT_ID);
        init(context);
    }
    
    public ForgotPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs, LAYOUT, LAYOUT_ID);
        init(context);
    }
    
    private void init(Context context){

    	// Do action to see password view
		super.setAlpha(255);
		
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Avenir_Next_medium.ttf");
        
        // These lookups depend on the superclass having already inflated LAYOUT; a missing id
        // leaves the field null and the calls below fail.
        mCloseButton = (ImageButton) findViewById(R.id.button_close);

        mSendButton = (CustomButton) findViewById(R.id.button_send);
        
        mEmail = (EditText) findViewById(R.id.email_text);
        mEmail.addTextChangedListener(this);
        mEmail.setTypeface(typeFace);

        mCloseButton.setOnClickListener(this);
        mCloseButton.setTag(CLOSE_BUTTON_TAG);

        mSendButton.setOnClickListener(this);
        mSendButton.setTag(SEND_BUTTON_TAG);
   
        mLoadingView = (GlobalLoadingView)findViewById(R.id.global_loading_view);
    }
    
    /******************************************************************************************************************
     *                                           ACTION METHOD
     ******************************************************************************************************************/
    @Override
    public void onClick(View v) 
    {
        // A view with no tag or a different tag matches neither branch and the click is ignored.
        if(v.getTag() == CLOSE_BUTTON_TAG)
        {
            if(mListener != null)
                {mListener.onCloseButtonForgotPasswordViewClick();}
        }
        else if(v.getTag() == SEND_BUTTON_TAG)
        {
            // A failed check shows an error dialog from validateInput and sends nothing.
            if (validateInput())
            {
                Auth auth = new Auth(getContext());
                Calendar c = Calendar.getInstance();
                
                // The trimmed text is sent, the same text that validation checks.
                String username = mEmail.getText().toString().trim();

                JSONObject jsobj = new JSONObject();
                try {
                    jsobj.put("username", username);
                } catch (JSONException e) {
                    // A put failure is only printed, and the request is still sent with whatever
                    // the object holds.
                    e.printStackTrace();
                }
                
                // executeRequest runs the request and reports back through onPreExecute, then
                // onRequestSuccess, onRequestFailed or onConnectionFailedWithErrorCode on this
                // view.
                Task task = new Task(getContext());
                task.setTaskListener(this);
                task.setUrl(Global.RESET_PASSWORD_CAS);
                task.setNeedAuthorization(true);
                task.setAuthorizationValue(auth.getAuthorization());
                task.setRequest(jsobj.toString());
                task.executeRequest();
            } 
        }
    }
    
    private boolean validateInput()
    {
        boolean isValidate = true;
        if(mEmail.getText().toString().trim().equals("") || !Util.isValidEmail(mEmail.getText().toString().trim()))
        {
        	showDialog(getContext().getString(R.string.send_email_error),
        			getContext().getString(R.string.invalid_email));
        	isValidate =  false;
        }
        
        return isValidate;
    }
    
    /**
     * Uses the email field's window token, so the keyboard opened for that field is the one
     * dismissed.
     */
    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
    }
    
    /******************************************************************************************************************
     *                                           HELPER METHOD
     ******************************************************************************************************************/
    @Override
    public void showView(boolean show, boolean animate)
    {
        // The superclass handles showing or hiding first; afterwards the email field gets focus
        // when shown, or the keyboard is closed when hidden.
        super.showView(show, animate);
        
        if(show)
        {
            if(mEmail != null)
            {mEmail.requestFocus();}
        }
        
        if(!show)
        {hideKeyboard();}
    }
    
    /*****************************************************************************************************************************************
     *                                                             TASK LISTENER
     *****************************************************************************************************************************************/
    public void onPreExecute() 
    {
    	// Covers the form while the request runs; every result callback below hides it again.
    	mLoadingView.showViewWithParam(true, true);
    }

    public void onConnectionFailedWithErrorCode(Object tag, int error) 
    {
    	// For these two codes the keyboard is closed and a long toast is shown; any other code
    	// gets a dialog, with text from Util.generateMessageFromHttpResponseCode in both cases.
    	mLoadingView.showViewWithParam(false, true);

		// 408 and 600 are shown as a toast instead of a dialog
		if(error == 408 || error == 600)
		{
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(getWindowToken(), 0);
			Toast.makeText(getContext(), Util.generateMessageFromHttpResponseCode(getContext(),error),Toast.LENGTH_LONG).show();
		}
		else
        {
            showDialog(getContext().getString(R.string.connection_error), 
                    Util.generateMessageFromHttpResponseCode(getContext(), error));
        }
    }

    /**
     * Left empty, so a key pair error changes nothing on screen and the loading overlay stays as
     * it is.
     */
    public void onKeyPairError() 
    {
	}

    public void onRequestSuccess(Object tag, JSONObject response) 
    {	
        // The success dialog is shown before the listener is told, and the listener then gets the
        // close request right after the response, in that order.
        mLoadingView.showViewWithParam(false, true);
        
        showDialog(getContext().getString(R.string.send_email_success), "Succesfully reset password, please check your inbox");
        
        if(mListener != null)
        {
        	mListener.onSendEmailSuccess(response);
        	mListener.onCloseButtonForgotPasswordViewClick();
	    }
    }

    /**
     * If the response has no "user_message" string, the JSONException is only printed and no
     * dialog appears, but the listener is still told of the failure.
     */
    public void onRequestFailed(Object tag, JSONObject response) 
    {
    	mLoadingView.showViewWithParam(false, true);
    	try 
    	{
			showDialog(getContext().getString(R.string.send_email_error), response.getString("user_message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	if(mListener != null)
        	mListener.onSendEmailFailed(response);
    }
    
    /******************************************************************************************************************
     *                                           LISTENER / CALLBACK METHOD
     ******************************************************************************************************************/
    public void setForgotPasswordViewListener(ForgotPasswordViewListener listener)
    {
        // Replaces any earlier listener; passing null turns the callbacks off.
        mListener = listener;
    }
    
    /**
     * Callbacks for the owner: close is used both for the close button and after a successful
     * send, and the two send callbacks receive the raw server JSON.
     */
    public interface ForgotPasswordViewListener
    {
        public void onCloseButtonForgotPasswordViewClick();
        public void onSendEmailSuccess(JSONObject json);
        public void onSendEmailFailed(JSONObject json);
    }
    
    /******************************************************************************************************************
     *                                           TEXT WATCHER METHOD
     ******************************************************************************************************************/
    
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * s is the email field's text because only mEmail registers this watcher. Non-empty text that
	 * passes Util.isValidEmail after trimming enables the send button with secondary styling, and
	 * any other non-empty text disables it with disabled styling.
	 */
	public void afterTextChanged(Editable s) 
	{
		if (s.length() != 0){
			if (mEmail.getText().length()>0 && Util.isValidEmail(mEmail.getText().toString().trim()))
			{
				mSendButton.setEnabled(true);	
			    mSendButton.setTextColor(getResources().getColor(R.color.text_color_secondary_button));
			    mSendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_secondary));
			}
			else
			{
			    mSendButton.setEnabled(false);
			    mSendButton.setTextColor(getResources().getColor(R.color.text_color_disabled));
				mSendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disabled));
			}
			
		}
		else
		{
			// With empty text this condition always holds, so clearing the field always disables
			// the button.
			if(mEmail.getText().length() == 0 || !Util.isValidEmail(mEmail.getText().toString().trim()) )
			{
				mSendButton.setEnabled(false);
			    mSendButton.setTextColor(getResources().getColor(R.color.text_color_disabled));
				mSendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disabled));
			}
		}
		
	}
}
