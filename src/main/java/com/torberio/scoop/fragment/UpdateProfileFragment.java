/*
 * Shows a profile form with first name, last name, a gender spinner and a birthday picker, and
 * sends it through UserManager once the first name and birthday pass local checks. onAttach stores
 * the host activity, then onActivityCreated runs initView before it creates the UserManager and
 * registers this fragment as its listener. Clicks are routed by the Integer tags that initView and
 * the completion dialog put on each clickable view. A successful request caches the returned
 * credentials, then shows the completion screen as a replacement fragment on small or normal
 * screens and as a dialog on larger ones; a failed request writes its message to the shared error
 * text.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.manager.UserInterface;
import com.torberio.scoop.manager.UserManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileFragment extends Fragment implements View.OnClickListener, UserInterface.UserRequestListener, TextWatcher, DatePickerDialog.OnDateSetListener{

	private ArrayAdapter<String> adapter;
	private String[] itemGender;
	private Activity act;
	private CustomTextView benefitTitle, txtAccountCreated, txtBenefitPoints, txtError, txtTitleBar, txtCongratulateReferral, birthday, skip;
	private EditText firstName, lastName;
	private Spinner gender;
	private CustomButton btnUpdateProfile, btnSkip;
	private ImageButton btnBack;
	private UserManager userManager;
	private ProgressDialog loadingDialog;
	/**
	 * Distinct tag values that onClick compares against view tags; each clickable view gets one of
	 * them when it is registered.
	 */
	private final int UPDATE_PROFILE_TAG = 1, BIRTHDAY_TAG = 2, BACK_TAG = 3, SKIP_TAG = 4, GO_TO_LIBRARY_TAG = 5,
			GO_STORE_TAG = 6;
	/**
	 * Assigned only in showDialogCompleteProfil, so the onClick branches that dismiss it apply
	 * only after that dialog has been built.
	 */
	private Dialog dialogCompleteProfile;
	/**
	 * True for small or normal screen layouts; onUserRequestSuccess uses it to choose between the
	 * completion fragment and the completion dialog.
	 */
	private boolean mIsPhone = false;
	
	
	@Override
	public void onAttach(Activity activity) {
		this.act = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.update_profile, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView looks views up through the activity, so the layout inflated in onCreateView
		// must already be attached to the activity's hierarchy, which holds by the time
		// onActivityCreated runs.
		initView();
		userManager = new UserManager(getActivity());
		userManager.setUserRequestListener(this);
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView() {
		// Masks the size bits out of screenLayout and treats only SMALL or NORMAL as a phone.
		mIsPhone = ((act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) 
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);
		boolean isFromRegister = false, isReferralValid = false;
		// Both flags stay false when no arguments were passed, so the register-only texts stay
		// hidden and the skip link is made invisible.
		if (getArguments() !=null){
			isFromRegister = getArguments().getBoolean("from_register");
			isReferralValid = getArguments().getBoolean("is_verified_referral");
		}
		String point = UserManager.getBonusPoint(act);
		String pointReferral = UserManager.getBonusPointReferral(act);
		benefitTitle = (CustomTextView) act.findViewById(R.id.txt_benefit_title);
		firstName = (EditText) act.findViewById(R.id.edit_first_name);
		lastName = (EditText) act.findViewById(R.id.edit_last_name);
		gender = (Spinner) act.findViewById(R.id.spinner_gender);
		birthday = (CustomTextView) act.findViewById(R.id.txt_birthday);
		btnUpdateProfile = (CustomButton) act.findViewById(R.id.btn_update_profile);
		btnSkip = (CustomButton) act.findViewById(R.id.btn_skip);
		txtBenefitPoints = (CustomTextView) act.findViewById(R.id.txt_benefit_detail_3);
		txtError = (CustomTextView) act.findViewById(R.id.txt_error);
		txtAccountCreated = (CustomTextView) act.findViewById(R.id.txt_account_created);
		txtTitleBar = (CustomTextView) act.findViewById(R.id.txt_title_bar);
		txtCongratulateReferral = (CustomTextView) act.findViewById(R.id.txt_congratulate_referral);
		btnBack = (ImageButton) act.findViewById(R.id.btn_back);
		skip = (CustomTextView) act.findViewById(R.id.txt_skip);
		
		txtBenefitPoints.setText(String.format(getResources().getString(R.string.benefit_point), point));
		if (isFromRegister){
			txtAccountCreated.setVisibility(View.VISIBLE);
			txtTitleBar.setText(getString(R.string.congratulation));
			btnBack.setVisibility(View.INVISIBLE);
			// The referral message is shown only when the user came from registration and the
			// referral was verified.
			if (isReferralValid){
				txtCongratulateReferral.setVisibility(View.VISIBLE);
				txtCongratulateReferral.setText(String.format(getResources().getString(R.string.congratulate_referral_code), pointReferral));
			}	
		}else{
			skip.setVisibility(View.INVISIBLE);
		}
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage(getResources().getString(R.string.updating));
		
		btnBack.setOnClickListener(this);
		btnBack.setTag(BACK_TAG);
		skip.setOnClickListener(this);
		skip.setTag(SKIP_TAG);
		
		Typeface fontType = Typeface.createFromAsset(act.getAssets(), "fonts/Avenir_Next_medium.ttf");
		firstName.setTypeface(fontType);
		lastName.setTypeface(fontType);
		benefitTitle.setTypeface(fontType);
		// The same watcher is attached to the first name and to the birthday text, so a change in
		// either field re-checks whether the update button may be enabled.
		firstName.addTextChangedListener(this);
		birthday.addTextChangedListener(this);
		birthday.setOnClickListener(this);
		
		itemGender = getActivity().getResources().getStringArray(R.array.item_gender);
		adapter = new ArrayAdapter<String>(act, R.layout.spinner_gender,  
				itemGender);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		gender.setAdapter(adapter);
		// Position 0 is selected by default; onClick sends the position plus one, so the first
		// item is sent as "1".
		gender.setSelection(0);
		
		btnUpdateProfile.setOnClickListener(this);
		btnUpdateProfile.setTag(UPDATE_PROFILE_TAG);
		
		btnSkip.setOnClickListener(this);
		btnSkip.setTag(SKIP_TAG);	
		
		birthday.setTag(BIRTHDAY_TAG);
		// The update button starts disabled until afterTextChanged sees valid input.
		setEnableButton(false);
	}
	
	@Override
	public void onClick(View v) {
		// Tags were set as autoboxed ints, so equals compares the Integer values; the tag set on
		// every registered view keeps getTag from being null here.
		if (v.getTag().equals(UPDATE_PROFILE_TAG)) {
			updateProfile(firstName.getText().toString(), lastName.getText().toString(), 
					String.valueOf(gender.getSelectedItemPosition() + 1), birthday.getText().toString());
		}else if (v.getTag().equals(BIRTHDAY_TAG)){
			showDialogBirthday();
		}else if (v.getTag().equals(BACK_TAG) || v.getTag().equals(SKIP_TAG)){
			// Back and skip both replace this fragment with UserLoggedInFragment in the same
			// container, under the tag "logged_in".
			getFragmentManager().beginTransaction()
			.replace(((ViewGroup)getView().getParent()).getId(), new UserLoggedInFragment(),
					"logged_in").commit();
		}else if (v.getTag().equals(SKIP_TAG)){
			dialogCompleteProfile.dismiss();
		}else if (v.getTag().equals(GO_TO_LIBRARY_TAG)){
			dialogCompleteProfile.dismiss();
			// The library and store buttons exist only in the completion dialog; each closes it,
			// starts its activity and finishes the host activity.
			Intent intent = new Intent(act, LibraryActivity.class);
			act.startActivity(intent);
			act.finish();
		}else if (v.getTag().equals(GO_STORE_TAG)){
			dialogCompleteProfile.dismiss();
			Intent intent = new Intent(act, StoreActivity.class);
			act.startActivity(intent);
			act.finish();
		}
	}
	
	private void updateProfile(String firstName, String lastName, String gender, String birth) {
		// Re-checks the trimmed name, because afterTextChanged measures untrimmed text: "  ab" has
		// 4 characters and enables the button, but trims to 2 here, so the button is disabled
		// again and no request is sent.
		boolean valid = validInput();
		if (valid) {
			Auth auth = new Auth(act);
			userManager.requestUpdateUser(firstName, lastName, gender, birth, auth.getUserId());
			JSONObject jsonObject = new JSONObject();
			}else{
				setEnableButton(false);
			}
	}
	
	private boolean validInput(){
		if (firstName.getText().toString().trim().length() >= 3 ){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void PreExecute() {
		// Shows the indeterminate "updating" dialog once, even if the callback fires again while
		// it is already visible.
		if (!loadingDialog.isShowing()){
			loadingDialog.show();
		}		
	}

	@Override
	public void onUserRequestSuccess(Object tag, int responseCode,
			JSONObject response) {
		loadingDialog.dismiss();
		// Stays empty if "first_name" is missing. Because the credential save follows inside the
		// same try, a missing name also skips caching the credentials.
		String name = "";
		try {
			name = response.getString("first_name");
			Auth auth = new Auth(act);
			auth.saveAuthCredentialToCache(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mIsPhone){
			// On phone-size screens the completion screen replaces this fragment in its parent
			// container and gets the name in its "name" argument.
			CompleteProfile completeProfile = new CompleteProfile();
			Bundle data = new Bundle();
			data.putString("name", name);
			completeProfile.setArguments(data);
			getFragmentManager().beginTransaction()
			.replace(((ViewGroup)getView().getParent()).getId(), completeProfile)
					.commit();
		}else{
			showDialogCompleteProfil(name);
		}
	}

	private void showDialogCompleteProfil(String name) {
		dialogCompleteProfile = new Dialog(act);
		dialogCompleteProfile.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCompleteProfile.setContentView(R.layout.complete_profile);
		// Not cancelable and with back and skip hidden, so this dialog can be left only through
		// the library or explore buttons.
		dialogCompleteProfile.setCancelable(false);
		LinearLayout layout = (LinearLayout) dialogCompleteProfile.findViewById(R.id.title_bar);
		RelativeLayout layoutBack = (RelativeLayout) layout.findViewById(R.id.btn_back_layout);
		RelativeLayout layoutSkip = (RelativeLayout) layout.findViewById(R.id.skip_layout);
		layoutSkip.setVisibility(View.INVISIBLE);
		layoutBack.setVisibility(View.INVISIBLE);
		CustomTextView view = (CustomTextView) layout.findViewById(R.id.txt_auth_title_bar);
		CustomTextView txtPointsBenefit = (CustomTextView) dialogCompleteProfile.findViewById(R.id.benefit_points);
		CustomTextView txtMagazinesBenefit = (CustomTextView) dialogCompleteProfile.findViewById(R.id.benefit_magazines);
		CustomTextView txtCongratulate = (CustomTextView) dialogCompleteProfile.findViewById(R.id.txt_thank_you);
		CustomButton btnGoLibrary = (CustomButton) dialogCompleteProfile.findViewById(R.id.btn_go_library);
		CustomButton btnExplore = (CustomButton) dialogCompleteProfile.findViewById(R.id.btn_explore);
		btnGoLibrary.setTag(GO_TO_LIBRARY_TAG);
		btnGoLibrary.setOnClickListener(this);
		btnExplore.setTag(GO_STORE_TAG);
		btnExplore.setOnClickListener(this);
		
		// The name may be empty when the response lacked "first_name".
		txtCongratulate.setText(String.format(act.getString(R.string.thank_you_with_name), name));
		txtPointsBenefit.setText(Html.fromHtml(act.getString(R.string.bonus_points_benefit)));
		txtMagazinesBenefit.setText(Html.fromHtml(act.getString(R.string.free_magazine_benefit)));
		dialogCompleteProfile.show();
	}

	@Override
	public void onUserRequestFailed(Object tag, int responseCode,
			JSONObject response) {
		// Closes the dialog opened in PreExecute. The error text view is also used by
		// afterTextChanged for name validation, so later typing can hide or replace this message.
		loadingDialog.dismiss();
		// Server errors show a fixed message. Other codes show the server's user_message, and if
		// that key is missing the fixed message is shown instead.
		if (responseCode == 500 || responseCode == 502){
			txtError.setVisibility(View.VISIBLE);
			txtError.setText(getString(R.string.update_user_error));
		}else{
			try {
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(response.getString("user_message"));
			} catch (JSONException e) {
				e.printStackTrace();
				txtError.setText(getString(R.string.update_user_error));
			}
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
		// The button is enabled only when the name has more than 2 characters and the birthday
		// starts with a digit; a valid name alone hides the error but leaves the button state
		// unchanged.
		if (firstName.getText().toString().length() > 2){
			txtError.setVisibility(View.INVISIBLE);
			if (isValidBirthday(birthday.getText().toString())){
				setEnableButton(true);
			}
		}else{
			if (firstName.getText().toString().length() < 3){
				txtError.setVisibility(View.VISIBLE);
				txtError.setText("First name at least 3 character");
			}
			setEnableButton(false);
		}
		
	}

	private void showDialogBirthday(){
		// The picker opens at year 2000 with today's month and day, and its maximum date is now,
		// so dates after the current moment cannot be chosen.
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		calendar.setTime(date);
		DatePickerDialog dateDialog = new DatePickerDialog(act, this, 
				2000, calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
		dateDialog.getDatePicker().setMaxDate(date.getTime());
		dateDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// monthOfYear is zero-based as in Calendar: year 1995, month 2, day 7 formats as
		// "1995-03-07". Setting the text fires afterTextChanged through the watcher.
		Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		sdf.setCalendar(calendar);
		String dateBirth = sdf.format(calendar.getTime());
		birthday.setText(dateBirth);
		
	}
	
	private void setEnableButton(boolean isEnable){
		// Text colour follows the enabled state, so a disabled button also looks disabled.
		btnUpdateProfile.setTextColor(act.getResources().getColor(isEnable ?
				R.color.text_color_secondary_button : R.color.text_color_disabled));
		btnUpdateProfile.setEnabled(isEnable);
	}
	
	private boolean isValidBirthday(String birthDate){
		// Accepts any text that starts with at least one digit, for example "1995-03-07"; text
		// without a leading digit fails.
		String regex = "\\d+.*"; 
		return birthDate.matches(regex);
	}
}
