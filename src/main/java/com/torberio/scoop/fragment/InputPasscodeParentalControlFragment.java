/*
 * Lets the user set a parental-control passcode or remove it by typing the current one, with the
 * mode picked by the DISABLE_PARENTAL_CONTROL argument read in initView. To enable, two entries
 * must be at least 4 characters and equal; then the email from the arguments, the restriction flag
 * and the passcode are stored through ParentalControlModel. To disable, one entry is checked
 * against the stored passcode, and the restriction flag is cleared on a match. After too many
 * wrong entries a dialog offers to POST the stored passcode to the stored email. Each finished
 * path swaps this fragment for EnableParentalControlFragment in the same container.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPasscodeParentalControlFragment extends Fragment implements View.OnClickListener, View.OnKeyListener{
	public final static String FRAGMENT_PARENTAL_CONTROL_PASSCODE_TAG = "parental_control_passcode";
	/**
	 * Argument key read in initView; true switches the screen to disable mode, which hides the
	 * confirmation field and checks the entry against the stored passcode instead of saving a new
	 * one.
	 */
	public final static String DISABLE_PARENTAL_CONTROL = "disable.parental.control";
	
	private final String TAG_SEND_EMAIL = "tag.send.email";
	private final String EMAIL_VALUE = "email";
	private final String DEVICE_NAME_VALUE = "device_name";
	private final String PASSCODE_VALUE_ = "passcode";
	private final String PASCODE_VALUE_ = "pascode";
	/**
	 * With 3, the third wrong passcode in a row shows the email dialog and resets the counter, so
	 * a fourth wrong entry is counted as 1 again.
	 */
	private static final int LIMIT_MAX_WORNG_PASSCODE = 3;
	
	/** Button tag **/
	private static final int TAG_BUTTON_DONE 	= 1;
	/**
	 * onClick reads these values back from the view tag, so any clickable view wired in initView
	 * must carry one of them.
	 */
	private static final int TAG_BUTTON_BACK	= 2;
	
	private CustomTextView btnNext;
	private ImageButton	btnBack;
	EditText passcodeEditText;
	EditText re_passcodeEditText;
	
	TextView passcodeLabel;
	TextView re_passcodeLabel;
	
	private CustomTextView txtErrorPasscode;
	private CustomTextView txtErrorPasscodeInputAvaiable;
	
	boolean isDisableParentalControl;
	String email;
	ProgressDialog progressDialog;
	String passCode1;
	String passCode2;
	/**
	 * Wrong attempts since the last match or the last limit dialog; it lives only in this
	 * instance, so a new fragment starts again at 0.
	 */
	private int count_worng_input_passcode;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the container does not resolve the root's layout parameters.
		return inflater.inflate(R.layout.parental_control_input_passcode, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView looks views up through the activity's hierarchy, so it runs only once the
		// activity and this fragment's layout exist.
		initView();
	}
	
	/**
	 * Called from onActivityCreated and again from onResume, so lookups, tags and listeners are
	 * set again on each resume, each new listener replacing the old one.
	 */
	private void initView(){
		btnNext					= (CustomTextView) getActivity().findViewById(R.id.btn_next_enable_parental_control);
		passcodeLabel 			= (TextView) getActivity().findViewById(R.id.wording_passcode1_parentalcontrol);
		passcodeEditText 		= (EditText) getActivity().findViewById(R.id.passcode_1);
		re_passcodeEditText 	= (EditText) getActivity().findViewById(R.id.passcode_2);
		re_passcodeLabel 		= (CustomTextView) getActivity().findViewById(R.id.wording_passcode2_parentalcontrol);
		txtErrorPasscode		= (CustomTextView) this.getActivity().findViewById(R.id.txt_error_passcode);
		// The back button is wired only when the activity layout contains the header; otherwise
		// btnBack stays null.
		if(getActivity().findViewById(R.id.header_fragment_detail)!=null){
			btnBack				= (ImageButton) getActivity().findViewById(R.id.btn_back_input_passcode_parental_control);
			btnBack.setTag(TAG_BUTTON_BACK);
			btnBack.setOnClickListener(this);
		}
		
		btnNext.setTag(TAG_BUTTON_DONE);
		btnNext.setOnClickListener(this);
		
		// With no arguments set, email defaults to empty and the screen runs in enable mode.
		email = getArguments().getString(InputEmailParentalControlFragment.EMAIL_PARENTAL_CONTROL, "");
		isDisableParentalControl = getArguments().getBoolean(DISABLE_PARENTAL_CONTROL, false);
		// In disable mode only the first field is visible, so Enter on it submits; in enable mode
		// Enter on the second field submits.
		if(isDisableParentalControl){
			re_passcodeLabel.setVisibility(View.GONE);
			re_passcodeEditText.setVisibility(View.GONE);
			// listening 'Enter button' and listen from input from user in onKey()
			passcodeEditText.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean consumed = false;// no need to consume event
					// If the event is a key-down event on the "enter" button
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_ENTER) {
						// Returning true consumes Enter so the field does not also handle it.
						processParentalControl();
						return true;
					}
					return consumed;
				}
			});
		}
		// listening 'Enter button' and listen from input from user in onKey()
		re_passcodeEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;// no need to consume event
				// If the event is a key-down event on the "enter" button
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					processParentalControl();
					return true;
				}
				return consumed;
			}
		});
		
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			Log.i("", "parental_control passcode enter keyCode : " + keyCode);
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_ENTER:
				processParentalControl();
	            break;
			case KeyEvent.KEYCODE_BACK:
				Log.i("", "passcodeInput KEYCODE_BACK");
				break;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// The tag is unboxed by the comparisons, so values are compared, not Integer references.
		Integer id = (Integer) v.getTag();
		if(id == TAG_BUTTON_DONE){
			processParentalControl();
		}else if(id == TAG_BUTTON_BACK){
			// The container id comes from the parent of this fragment's view, so the replacement
			// lands where this fragment is shown.
			getFragmentManager().beginTransaction().replace(((ViewGroup)getView().getParent()).getId(), new EnableParentalControlFragment() , "parental_control_enable").commit();
		}
	}
	
	public void processParentalControl(){
		// The previous error is hidden first, so only the outcome of this attempt is shown.
		txtErrorPasscode.setVisibility(View.GONE);
		if(isDisableParentalControl){
			Util.hideKeyboard(getActivity(), passcodeEditText);
			// All mismatch handling, including the wrong-attempt count and the email dialog,
			// happens inside isCurrentPasscodeMatch; here only a match proceeds.
			if(isCurrentPasscodeMatch(passcodeEditText.getText().toString())){
				disableParentalControl();
			}
		}else{
			enableParentalContrl();		
		}
	}
	
	public void enableParentalContrl(){
		Util.hideKeyboard(getActivity(), re_passcodeEditText);
		if (validateInputPasscode(passcodeEditText.getText().toString(), re_passcodeEditText.getText().toString())) {
			// Store products are cleared, then email, flag and passcode are saved before leaving
			// the screen; nothing is saved when validation fails.
			EditionProductModel.removeAllStoreProductFromDB();
			ParentalControlModel pasCodeModel = new ParentalControlModel();
			pasCodeModel.setEmailParentalControl(email, getActivity());
			pasCodeModel.setIsRestrictionEnable(true, getActivity());
			pasCodeModel.setPasswordParentalControl(passcodeEditText.getText()
					.toString(), getActivity());
			changeFragmentEnableRestriction();
		}

	}
	
	public void disableParentalControl(){
		ParentalControlModel pasCodeModel = new ParentalControlModel();
		// Only the flag is cleared; the stored email and passcode stay. commit only schedules the
		// swap, so clearing products runs before the new fragment appears.
		pasCodeModel.setIsRestrictionEnable(false, getActivity());
		getFragmentManager().beginTransaction().replace(((ViewGroup)getView().getParent()).getId(), new EnableParentalControlFragment() , "parental_control_enable").commit();
		EditionProductModel.removeAllStoreProductFromDB();
	}
	// confirmation dialog to send the passcode to the parental control email
	public void showMessageDialog() {
		// Outside touches cannot close the dialog; only OK, which also sends the email, or Cancel
		// does.
		final Dialog dialog = new Dialog(getActivity(),R.style.ThemeDialogTranslucent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.parental_confirmation_send_passcode_parental_dialog);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView messsage1 = (TextView) dialog.findViewById(R.id.dialog_message1);
		Button btnOk = (Button) dialog.findViewById(R.id.button_ok);
		Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel);

		title.setText(getActivity().getString(R.string.parental_control_email_dialog_title_wording));
		// The message shows the email saved in ParentalControlModel, not the one passed in the
		// arguments.
		messsage1.setText(String.format(getActivity().getString(R.string.passcode_disable_send_email_popup_wording), ParentalControlModel.getEmailParentalControl(getActivity())));

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendPasCodeToEmail();
			}
		});
		dialog.show();
	}
	
	
	public void sendPasCodeToEmail(){
		// The spinner is shown from onPreExecute and dismissed in each of the three result
		// callbacks; it cannot be cancelled by the user.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Send Passcode Processing");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
		JSONObject paramSendEmail = new JSONObject();
		// If a put throws, the trace is printed and the request still goes out with whatever keys
		// were added before it.
		try {
			paramSendEmail.put(EMAIL_VALUE, ParentalControlModel.getEmailParentalControl(getActivity()));
			paramSendEmail.put(DEVICE_NAME_VALUE, DeviceInfo.getDeviceName());
			paramSendEmail.put(PASSCODE_VALUE_, ParentalControlModel.getPascodeParentalControl(getActivity()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Auth auth = new Auth(getActivity());
		final HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Content-Type", "application/json");	
		final TaskConnection taskConnection = new TaskConnection(getActivity());
		taskConnection.setUrl(Global.COR_PARENTAL_CONTROL_SEND_EMAIL);
		taskConnection.setHeaderMap(headerMap);
		taskConnection.setRequest(paramSendEmail.toString());
		taskConnection.setTag(TAG_SEND_EMAIL);
		// Authorization is required, and its value comes from Auth for the current activity.
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setRequestMethod("POST");
		taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				Log.i("", "parental control RequestSuccess "+response);
				Toast.makeText(getActivity(), "Passcode send, check your email :"+ParentalControlModel.getEmailParentalControl(getActivity()), Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				// Both a success and a failed response return to the enable screen; only a
				// connection error leaves the user here to retry.
				changeFragmentEnableRestriction();
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				Log.i("", "parental control RequestFailed "+response);
				Toast.makeText(getActivity(), "Send passcode is failed", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				changeFragmentEnableRestriction();
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,	int responseCode) {
				Toast.makeText(getActivity(), "Send passcode is failed, check Your network", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
		});
		taskConnection.executeRequest();
	}
	
	
	/**
	 * Empty and short entries clear or keep the field but do not count as attempts; only entries
	 * of 4 or more characters raise the counter. The checks read the field, while the comparison
	 * uses passCode; processParentalControl passes the same field text. Example: wrong entries
	 * show counts 1 and 2, the third shows 3, opens the dialog and resets to 0.
	 */
	public boolean isCurrentPasscodeMatch(String passCode){
		boolean isPasscodeMatch = false;
		if(passcodeEditText.getText().toString().equals("")){
			txtErrorPasscode.setVisibility(View.VISIBLE);
			txtErrorPasscode.setText(getActivity().getString(R.string.passcode_error_input));
		}else if(passcodeEditText.getText().toString().length() < 4){
			passcodeEditText.setText("");
			txtErrorPasscode.setVisibility(View.VISIBLE);
			txtErrorPasscode.setText(getActivity().getString(R.string.passcode_error_input_length));
			
		}else{
			count_worng_input_passcode++;
			String current_passcode = ParentalControlModel.getPascodeParentalControl(getActivity());
			if(current_passcode.equals(passCode)){
				// A match resets the counter, so earlier wrong attempts no longer count toward the
				// limit.
				count_worng_input_passcode = 0;
				isPasscodeMatch = true;
			}else{
				passcodeEditText.setText("");
				txtErrorPasscode.setVisibility(View.VISIBLE);
				txtErrorPasscode.setText(String.format(getActivity().getString(R.string.passcode_error_disable_wording1), count_worng_input_passcode));
				if(count_worng_input_passcode >= LIMIT_MAX_WORNG_PASSCODE){
					showMessageDialog();
					count_worng_input_passcode = 0;
				}
			}
		}
		return isPasscodeMatch;
	}
	
	private void changeFragmentEnableRestriction(){
		// Same replacement the back button performs, reused after enabling and after the email
		// request returns.
		getFragmentManager().beginTransaction().replace(((ViewGroup)getView().getParent()).getId(), new EnableParentalControlFragment(), "parental_control_enable").commit();
	}
	
	/**
	 * Checks run in order: either trimmed field empty, either parameter under 4 characters, then
	 * equality. The empty check trims but the length check does not, so "   " is reported as empty
	 * while "12  " passes the length check. Example: "1234" and "1235" fail with the not-match
	 * message; true only when both are at least 4 characters and equal.
	 */
	private boolean validateInputPasscode(String passcode_1, String passcode_2) {
		boolean validateInput = false;
		if (passcodeEditText.getText().toString().trim().equals("") || re_passcodeEditText.getText().toString().trim().equals("")) {
			txtErrorPasscode.setVisibility(View.VISIBLE);
			txtErrorPasscode.setText(getActivity().getString(R.string.passcode_error_input));
		} else if (passcode_1.length() < 4 || passcode_2.length() < 4) {
			txtErrorPasscode.setVisibility(View.VISIBLE);
			txtErrorPasscode.setText(getActivity().getString(R.string.passcode_error_input_length));
		} else {
			validateInput = passcode_1.equals(passcode_2);
			if (!validateInput) {
				txtErrorPasscode.setVisibility(View.VISIBLE);
				txtErrorPasscode.setText(getActivity().getString(R.string.passcode_error_input_pascode_not_match));
			}
		}
		return validateInput;
	}
	
	@Override
	public void onResume() {
		// Views and listeners are re-bound before super.onResume runs.
		initView();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


}
