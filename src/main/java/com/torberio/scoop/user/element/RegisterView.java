/*
 * Shows a sign-up form that collects an email, a password and an optional referral code, and turns
 * it into a registration followed by an automatic login. Local checks gate the sign-up button, and
 * a server lookup can verify the referral code before registering. The isVerifiedReferral flag
 * carries the result of that lookup into register(). UserManager callbacks identify the step by
 * tag: a "register" success starts a "login" request with the same credentials, and a "login"
 * success clears the form and notifies the SignUpViewListener. The sign-up button's enabled state
 * is changed from several places: the text watcher, both request flows and the referral check
 * callbacks.
 */
package com.torberio.scoop.user.element;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.component.FBAppEventUtil;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.manager.UserInterface;
import com.torberio.scoop.manager.UserManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomEditText;
import com.torberio.scoop.view.CustomTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click, key, focus, text and keyboard listener for its own child views.
 * onClick tells the clicked views apart by the Integer tag each one carries.
 */
public class RegisterView extends DialogDismissView implements
		UserInterface.UserRequestListener, View.OnFocusChangeListener, View.OnKeyListener,
		TextWatcher, View.OnClickListener, CustomEditText.KeyBoardListener {

	private static int LAYOUT = R.layout.register_layout_dialog;
	private static int LAYOUT_ID = R.id.register_scoop;

	/**
	 * onClick compares the tag it reads back with these constants using ==, which compares
	 * references. Each view's tag must therefore be set to these same constant objects.
	 */
	public static final Integer SIGN_UP_TAG = 1;
	public static final Integer BACK_BUTTON_TAG = 2;
	public static final Integer REFERRAL_ID_TAG = 3;
	public static final Integer VERIFY_TAG = 4;

	private ImageButton btnBack;
	private RelativeLayout btnBackLayout;

	private CustomButton btnSignUp;
	private CustomButton btnCancel;
	private ImageButton mCloseButton;
	private EditText editPassword;
	private EditText editEmail;

	private CustomTextView txtError;
	private CustomTextView txtErrorPassword;
	private ProgressDialog loadingDialog;

	private UserManager userManager;

	private Context context;

	private CustomTextView txtReferralId;
	private CustomEditText editReferralId;

	/**
	 * Set true only when the server accepts the referral code. Any edit to the referral field, or
	 * a failed check, resets it to false. register() sends the code only while this is true.
	 */
	private boolean isVerifiedReferral = false;

	private final String INFO_BONUS_TAG = "Info Bonus";
	/**
	 * True for small and normal screen sizes. It decides whether btnCancel or mCloseButton is
	 * wired up as the back control; the other field stays null.
	 */
	private boolean mIsPhone = false;
	/**
	 * Shown while a referral code check is in flight and hidden by every outcome callback.
	 */
	private ProgressBar progBarForResendVerificationEmail;

	private SignUpView.SignUpViewListener listener;

	private Handler handler;

	/**
	 * initView must run first because it looks up all child views. The UserManager reports back to
	 * this view through setUserRequestListener.
	 */
	public RegisterView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		this.context = context;
		initView();
		userManager = new UserManager(context);
		userManager.setUserRequestListener(this);
	}

	public RegisterView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		this.context = context;
		initView();
		userManager = new UserManager(context);
		userManager.setUserRequestListener(this);
	}

	private void initView() {

		super.setAlpha(255);
		Typeface typeFace = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/Avenir_Next_medium.ttf");
		// Masks screenLayout down to its size bits, so the comparison with
		// SCREENLAYOUT_SIZE_NORMAL or SCREENLAYOUT_SIZE_SMALL ignores the other layout flags.
		mIsPhone = ((context
				.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				|| ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);

		if (mIsPhone) {
			btnCancel = (CustomButton) findViewById(R.id.btn_cancel);
			btnCancel.setTag(BACK_BUTTON_TAG);
			btnCancel.setOnClickListener(this);
			btnCancel.setVisibility(View.VISIBLE);
		} else {
			mCloseButton = (ImageButton) findViewById(R.id.button_close);
			mCloseButton.setTag(BACK_BUTTON_TAG);
			mCloseButton.setOnClickListener(this);
			mCloseButton.setVisibility(View.VISIBLE);
		}

		btnSignUp = (CustomButton) findViewById(R.id.button_signup);
		btnSignUp.setTag(SIGN_UP_TAG);
		btnSignUp.setOnClickListener(this);
		// Starts disabled; afterTextChanged enables it once the email is valid and a password is
		// present.
		btnSignUp.setEnabled(false);

		editEmail = (EditText) findViewById(R.id.email_text);
		editEmail.addTextChangedListener(this);
		editEmail.setTypeface(typeFace);

		editPassword = (EditText) findViewById(R.id.edit_password);
		editPassword.addTextChangedListener(this);
		editPassword.setTypeface(typeFace);

		txtError = (CustomTextView) findViewById(R.id.txt_error);

		loadingDialog = new ProgressDialog(this.context);
		loadingDialog.setIndeterminate(true);
		loadingDialog
				.setMessage(getResources().getString(R.string.registering));

		editReferralId = (CustomEditText) findViewById(R.id.edit_referral_id);
		editReferralId.setTypeface(typeFace);
		editReferralId.setOnFocusChangeListener(this);
		editReferralId.setOnKeyListener(this);
		// All three fields share this TextWatcher. onTextChanged tells the referral field apart by
		// comparing identity with its Editable.
		editReferralId.addTextChangedListener(this);
		editReferralId.setKeyboardListener(this);

		txtReferralId = (CustomTextView) findViewById(R.id.txt_referral_code);
		txtErrorPassword = (CustomTextView) findViewById(R.id.txt_error_password);

		txtReferralId.setTag(REFERRAL_ID_TAG);
		txtReferralId.setOnClickListener(this);

		// When the layout includes a detail header, its back layout and back image both act as the
		// back control, and the cancel button is hidden.
		if (findViewById(R.id.header_fragment_detail) != null) {
			btnBackLayout = (RelativeLayout) findViewById(R.id.btn_back_layout);
			btnBack = (ImageButton) findViewById(R.id.btn_back);
			btnBackLayout.setTag(BACK_BUTTON_TAG);
			btnBack.setTag(BACK_BUTTON_TAG);
			btnBackLayout.setOnClickListener(this);
			btnBack.setOnClickListener(this);
			btnCancel.setVisibility(View.INVISIBLE);
		}

		progBarForResendVerificationEmail = (ProgressBar) findViewById(R.id.loading);
		progBarForResendVerificationEmail.setIndeterminate(true);
		progBarForResendVerificationEmail.setVisibility(View.INVISIBLE);
		
		// Prefills a partner referral code first. The feature flag check after it can still hide
		// both referral views.
		configReferalcodeCafe();

		if(!Global.FEATURE_ENABLE_REFERRAL_CODE) {
			txtReferralId.setVisibility(View.GONE);
			editReferralId.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Only when the stored credentials are valid and marked as a cafe partnership does this make
	 * the referral field visible and fill in the cafe's code.
	 */
	public void configReferalcodeCafe(){
		Auth auth = new Auth(getContext());
		if (auth.isCredentialValid() && auth.isCafePartnership()) {
			Log.i("", "getReferalCode configReferalcodeCafe :"+auth.getReferalCodeCafe());
			initViewReferalScoopPartnership(auth.getReferalCodeCafe());
		}
	}
	
	/**
	 * Runs before a UserManager request. It shows the single shared loading dialog if it is not
	 * already up and disables sign-up so the request cannot be sent twice.
	 */
	@Override
	public void PreExecute() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		disableButtonSignUp();
	}

	public void initViewReferalScoopPartnership(String referalCodeScoopPartnership) {
		editReferralId.setVisibility(View.VISIBLE);
		editReferralId.setText(referalCodeScoopPartnership);
	}

	/**
	 * After a "register" success the loading dialog stays up. A Register app event is logged, then
	 * a login starts with the trimmed email and the untrimmed password, matching what register()
	 * sent. After a "login" success the dialog closes, the fields are cleared and the listener
	 * receives the login result.
	 */
	@Override
	public void onUserRequestSuccess(Object tag, int code, JSONObject result) {

		enableButtonSignUp();

		if (tag.equals("register")) {
			final HashMap<String, String> params = new HashMap<String, String>();
			FBAppEventUtil fBAppEventUtil = new FBAppEventUtil();
			fBAppEventUtil.startSessionWithFBAppEvent(context);
			fBAppEventUtil.logEventWithFBAppEvent(context,"Register", params);
			userManager.requestLogin(editEmail.getText().toString().trim(),
					editPassword.getText().toString(), true);

		} else if (tag.equals("login")) {
			loadingDialog.dismiss();
			clearTextField();
			if(listener!=null){
				listener.onSignUpSuccess(result);
			}
		}
	}

	/**
	 * Every failure dismisses the dialog and re-enables sign-up. A failed login only closes the
	 * view, even though registration already succeeded.
	 */
	@Override
	public void onUserRequestFailed(Object tag, int code, JSONObject result) {
		loadingDialog.dismiss();
		enableButtonSignUp();
		if (tag.equals("register")) {
			txtErrorPassword.setVisibility(View.VISIBLE);

			// A 408 status gets a fixed timeout message. Other failures show the server's
			// user_message, or a generic text when that key is absent.
			if (code == 408) {
				txtErrorPassword.setText("Request Timeout, Please try again later");
			} else {
				try {
					txtErrorPassword.setText(result.getString("user_message"));
				} catch (JSONException e) {
					txtErrorPassword.setText("Failed to register");
					e.printStackTrace();
				}
			}
		} else if (tag.equals("login")) {
			showView(false, true);
		}
	}

	@Override
	public void onClick(View v) {
		Integer id = (Integer) v.getTag();

		// The keyboard is hidden before any tag is handled, whichever control was tapped.
		if (Util.isKeyboardShow(context)) {
			Util.hideKeyboard(context, editEmail);
		} 
		
		if (id == SIGN_UP_TAG) {
			register();
		} else if (id == BACK_BUTTON_TAG) {
			clearTextField();
			showView(false, true);
		} else if (id == REFERRAL_ID_TAG) {
			showReferralEditText();
			Util.showKeyboard(context, editReferralId);
		} else if (id == VERIFY_TAG) {
			validateReferralId(editReferralId.getText().toString(), false);
			Util.hideKeyboard(context, editReferralId);
		} 
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * Toggles the referral field. When it is shown, it slides in together with the controls below
	 * it and takes focus. When it is hidden again, focus moves back to the email field.
	 */
	public void showReferralEditText() {
		if (editReferralId.getVisibility() == View.INVISIBLE
				|| editReferralId.getVisibility() == View.GONE) {
			Animation slideIn = AnimationUtils.loadAnimation(context,R.anim.slide_down);
			editReferralId.setVisibility(View.VISIBLE);
			editReferralId.setAnimation(slideIn);
			editReferralId.requestFocus();

			btnSignUp.setAnimation(slideIn);
			if(mIsPhone){
				btnCancel.setAnimation(slideIn);
			}
			Log.i("", "showReferralEditText true");
		} else {
			Log.i("", "showReferralEditText false"+editReferralId.getVisibility());
			editEmail.requestFocus();
			editReferralId.setVisibility(View.GONE);

		}
	}

	/**
	 * If the referral field is visible and not empty but not yet verified, this starts a check
	 * with isFromButtonRegister true. When that check succeeds it calls register() again, and the
	 * code is then sent through the verified branch. A hidden or empty referral field registers
	 * with an empty code.
	 */
	private void register() {
		if (validateInput()) {
			Util.hideKeyboard(context, editEmail);

			String email = editEmail.getText().toString().trim();
			String password = editPassword.getText().toString();


			if (editReferralId.getVisibility() == View.VISIBLE 
					&& !editReferralId.getText().toString().equals("")) {
				if (isVerifiedReferral) {
					String referralId = editReferralId.getText().toString();

					userManager.requestRegister(email, password, referralId);
				}else {
					validateReferralId(editReferralId.getText().toString(),true);
				}
				
			}else {
				userManager.requestRegister(email, password, "");
			}
			
		}
	}

	/**
	 * Checks run in order and the first failure wins, so only one message is ever shown in
	 * txtErrorPassword. The length rule applies to the trimmed password: "  abc12  " trims to 5
	 * characters and is rejected, while a password that passes is still sent untrimmed.
	 */
	private boolean validateInput() {
		boolean isValid = false;

		if (editEmail.getText().toString().trim().equals("")) {
			txtErrorPassword.setVisibility(View.VISIBLE);
			txtErrorPassword
					.setText(context.getString(R.string.invalid_email));

		} else if (!Util.isValidEmail(editEmail.getText().toString().trim())) {
			txtErrorPassword.setVisibility(View.VISIBLE);
			txtErrorPassword
					.setText(context.getString(R.string.invalid_email));
		} else if (editPassword.getText().toString().trim().equals("")) {
			txtErrorPassword.setVisibility(View.VISIBLE);
			txtErrorPassword
					.setText(context
							.getString(R.string.invalid_password_cannot_be_empty));
		} else if (editPassword.getText().toString().trim().length() < 6) {
			txtErrorPassword.setVisibility(View.VISIBLE);
			txtErrorPassword
					.setText(context
							.getString(R.string.invalid_password));

		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Builds a two-button confirmation. OK registers with the current email and password plus the
	 * given referralId, then closes the dialog. Cancel only closes it. Both callers pass "", so
	 * confirming registers without a referral code.
	 */
	private void showDialog(String title, String msg, final String referralId) {

		final Dialog dialog = new Dialog(this.context,
				R.style.ThemeDialogTranslucent);

		dialog.setContentView(R.layout.global_custom_confirmation_dialog);

		TextView dialogTitle;
		TextView dialogMessage;
		Button okButton;
		Button cancelButton;

		dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
		okButton = (Button) dialog.findViewById(R.id.button_ok);
		cancelButton = (Button) dialog.findViewById(R.id.button_cancel);

		dialogTitle.setText(title);
		dialogMessage.setText(msg);

		okButton.setText(context.getString(R.string.confirmation_registration_ok));
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userManager.requestRegister(editEmail.getText().toString().trim(),
						editPassword.getText().toString(), referralId);
				dialog.dismiss();

			}
		});

		cancelButton.setText(context.getString(R.string.confirmation_registration_no));
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Sends an authorized GET to Global.USER_CAS with the code upper-cased, so "abc12" is queried
	 * as "ABC12". Its callbacks set isVerifiedReferral and the field's color, re-enable sign-up
	 * and, on success, optionally resume register().
	 */
	private void validateReferralId(String referrerCode,final boolean isFromButtonRegister) {

		Auth auth = new Auth(context);

		TaskConnection task = new TaskConnection(context);
		task.setUrl(Global.USER_CAS + "?referral_id=" + referrerCode.toUpperCase());
		task.setRequestMethod("GET");
		task.setRequest("");
		task.setNeedAuthorization(true);
		task.setAuthorizationValue(auth.getAuthorization());
		// onPreExecute disables sign-up and shows the progress bar. Every other callback hides the
		// bar and enables the button again.
		task.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				
				progBarForResendVerificationEmail.setVisibility(View.GONE);
				txtError.setVisibility(View.INVISIBLE);
				
				editReferralId.setTextColor(getResources().getColor(R.color.green_color_success));
				
				isVerifiedReferral = true;

				enableButtonSignUp();
				
				if (isFromButtonRegister) {
					register();
				}
				
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				progBarForResendVerificationEmail.setVisibility(View.GONE);
				isVerifiedReferral = false;
				editReferralId.setTextColor(getResources().getColor(R.color.red_color));
				
				
				String msg = "";
				try {
					msg = response.getString("user_message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The message is written only while txtError is hidden, so an error already on
				// screen is not replaced. A missing user_message leaves msg empty.
				if (txtError.getVisibility() == View.INVISIBLE) {
					txtError.setText(msg);
					txtError.setVisibility(View.VISIBLE);
				}

				// After a rejected code, the user is offered to register without it through
				// showDialog.
				showDialog(context.getString(R.string.confirmation_registration_title),
						context.getString(R.string.confirmation_registration_message),
						"");
				
				enableButtonSignUp();
								
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int statusCode) {
				progBarForResendVerificationEmail.setVisibility(View.GONE);
				isVerifiedReferral = false;
				
				// A 204 status is handled like an unknown referral code, with an error text and
				// the same confirmation dialog. Any other status only clears the flag and
				// re-enables sign-up, with no message.
				if (statusCode == 204) {
					editReferralId.setTextColor(getResources().getColor(R.color.red_color));
					
					if (txtError.getVisibility() == View.INVISIBLE) {
						txtError.setText(context.getString(R.string.error_referral_code));
						txtError.setVisibility(View.VISIBLE);
					}
					
					showDialog(context.getString(R.string.confirmation_registration_title),
							context.getString(R.string.confirmation_registration_message),
							"");
				}
				
				enableButtonSignUp();
				
				
			}

			@Override
			public void onPreExecute() {
				disableButtonSignUp();
				progBarForResendVerificationEmail.setVisibility(View.VISIBLE);
			}
		});
		task.setTag("Referral id check");
		task.executeRequest();

	}

	/**
	 * The isEnabled guards make repeated calls harmless. afterTextChanged sets the same states
	 * directly, without these guards.
	 */
	private void disableButtonSignUp() {
		if (btnSignUp.isEnabled()) {
			btnSignUp.setEnabled(false);
			btnSignUp.setTextColor(getResources().getColor(R.color.text_color_disabled));
			btnSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disabled));
		} 
	}
	private void enableButtonSignUp() {
		if (!btnSignUp.isEnabled()) {
			btnSignUp.setEnabled(true);
			btnSignUp.setTextColor(getResources().getColor(R.color.text_color_secondary_button));
			btnSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_secondary));
		} 
	}

	public void setSignUpListener(SignUpView.SignUpViewListener listener){
		this.listener = listener;
	}  

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Any edit in any field hides both error texts. It also resets the referral text to black so a
	 * green or red verification color does not stay after the code changes. Inserting characters
	 * (count > 0) disables sign-up and deleting enables it. afterTextChanged then runs and settles
	 * the final state.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (txtError.getVisibility() == View.VISIBLE
				|| txtErrorPassword.getVisibility() == View.VISIBLE) {
			txtError.setVisibility(View.INVISIBLE);
			txtErrorPassword.setVisibility(View.INVISIBLE);
		}
		editReferralId.setTextColor(getResources().getColor(R.color.black_color));
		editReferralId.setTextColor(Color.BLACK);
		// This is a reference comparison: only the referral field's own Editable clears the
		// verified flag.
		if (s == editReferralId.getText()) {
			isVerifiedReferral = false;
		}
		
		if (count > 0) {
			disableButtonSignUp();
		}else {
			enableButtonSignUp();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// When the edited field is not empty, the button is enabled only if email and password are
		// both filled and the email is valid. When the edited field is now empty, the button is
		// disabled if any of those checks fails. Otherwise the state from onTextChanged stays: for
		// example, clearing the referral field while the email and password are valid leaves the
		// button enabled by the deletion.
		if (s.length() != 0) {
			if (editEmail.getText().length() > 0 &&
					editPassword.getText().length() > 0 && Util.isValidEmail(editEmail.getText().toString().trim())) {
				btnSignUp.setEnabled(true);
				btnSignUp.setTextColor(getResources().getColor(R.color.text_color_secondary_button));
				btnSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_secondary));
			}else {
				btnSignUp.setEnabled(false);
				btnSignUp.setTextColor(getResources().getColor(R.color.text_color_disabled));
				btnSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disabled));
			}

		} else {
			if (editEmail.getText().length() == 0 ||
					editPassword.getText().length() == 0 || !Util.isValidEmail(editEmail.getText().toString().trim())) {
				btnSignUp.setEnabled(false);
				btnSignUp.setTextColor(getResources().getColor(R.color.text_color_disabled));
				btnSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disabled));
			} 

		}
	}

	/**
	 * Enter on key-down checks the referral code without registering. Returning false lets the key
	 * event continue to default handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// perform action on key press
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				validateReferralId(editReferralId.getText().toString(),false);
				Util.hideKeyboard(context, editReferralId);
			}
		}
		return false;
	}

	/**
	 * Each setText runs the text watcher. Clearing the referral field also resets
	 * isVerifiedReferral before the field is hidden.
	 */
	private void clearTextField() {
		editEmail.setText("");
		editPassword.setText("");
		
		editReferralId.setText("");
		editReferralId.setVisibility(View.GONE);
		txtError.setVisibility(View.INVISIBLE);
		txtErrorPassword.setVisibility(View.INVISIBLE);
	}

	
		/**
		 * Called when the keyboard closes from the referral field. It runs a referral check on the
		 * field's current text, without continuing on to registration.
		 */
		@Override
		public void onKeyBoardHidden(int keyCode, KeyEvent event) {
			validateReferralId(editReferralId.getText().toString(), false);
		} 

	/**
	 * Clickable follows visibility, so the view takes clicks only while it is shown.
	 */
	@Override
	public void showView(boolean isShow, boolean useAnimation) {
		super.showView(isShow, useAnimation);
		setClickable(isShow);
	}
}
