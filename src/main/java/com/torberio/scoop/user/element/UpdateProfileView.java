/*
 * A profile-completion dialog that collects first name, last name, gender and birthday, sends them
 * through UserManager.requestUpdateUser, and forwards the outcome to UpdateProfileListener. A
 * TextWatcher on the first-name and birthday fields enables the update button once the first name
 * has more than two characters and the birthday text starts with a digit. The birthday comes from
 * a DatePickerDialog as yyyy-MM-dd. UserManager calls back PreExecute and then the success or
 * failure method, which show and dismiss a ProgressDialog; success also caches the returned
 * credentials through Auth.
 */
package com.torberio.scoop.user.element;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.torberio.scoop.R;
import com.torberio.scoop.manager.UserInterface;
import com.torberio.scoop.manager.UserManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class UpdateProfileView extends DialogDismissView implements
		TextWatcher, UserInterface.UserRequestListener, DatePickerDialog.OnDateSetListener,
		View.OnClickListener {

	private UpdateProfileListener listener;
	private static int LAYOUT = R.layout.update_profile_dialog;
	private static int LAYOUT_ID = R.id.update_profile_scoop;
	private CustomTextView txtError;
	private EditText firstName;
	private EditText lastName;
	private Spinner gender;
	private CustomTextView birthday, benefitTitle;
	private CustomButton btnUpdateProfile, btnSkip;
	private ImageButton btnBack;
	private ArrayAdapter<String> adapter;
	private String[] itemGender;
	private Context context;
	/**
	 * onClick compares tags by identity, so it matches only these exact Integer objects; the skip
	 * button and the skip text share SKIP_TAG.
	 */
	private final Integer UPDATE_PROFILE_TAG = new Integer(1);
	private final Integer BIRTHDAY_TAG = new Integer(2);
	private final Integer BACK_TAG = new Integer(3);
	private final Integer SKIP_TAG = new Integer(4);
	private ImageButton mCloseButton;
	private UserManager userManager;
	private ProgressDialog loadingDialog;
	private CustomTextView skip;

	private CustomTextView txtBenefitPoints;
	/**
	 * Starts as "0" and is replaced in initView by UserManager.getBonusPoint, then formatted into
	 * the benefit_point text.
	 */
	private String point = "0";

	public UpdateProfileView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		this.context = context;
		userManager = new UserManager(context);
		userManager.setUserRequestListener(this);
		initView();
	}

	public UpdateProfileView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		this.context = context;
		userManager = new UserManager(context);
		userManager.setUserRequestListener(this);
		initView();
	}

	public UpdateProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		this.context = context;
		userManager = new UserManager(context);
		userManager.setUserRequestListener(this);
		initView();
	}

	private void initView() {
		super.setAlpha(255);
		benefitTitle = (CustomTextView) findViewById(R.id.txt_benefit_title);
		firstName = (EditText) findViewById(R.id.edit_first_name);
		lastName = (EditText) findViewById(R.id.edit_last_name);
		gender = (Spinner) findViewById(R.id.spinner_gender);
		birthday = (CustomTextView) findViewById(R.id.txt_birthday);
		btnUpdateProfile = (CustomButton) findViewById(R.id.btn_update_profile);
		btnSkip = (CustomButton) findViewById(R.id.btn_skip);
		txtError = (CustomTextView) findViewById(R.id.txt_error);
		txtBenefitPoints = (CustomTextView) findViewById(R.id.txt_benefit_detail_3);
		point = UserManager.getBonusPoint(context);
		txtBenefitPoints.setText(String.format(
				getResources().getString(R.string.benefit_point), point));
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		skip = (CustomTextView) findViewById(R.id.txt_skip);
		// A single indeterminate progress dialog, reused for every update request.
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage(getResources().getString(R.string.updating));
		btnBack.setOnClickListener(this);
		btnBack.setTag(BACK_TAG);
		skip.setOnClickListener(this);
		skip.setTag(SKIP_TAG);

		Typeface fontType = Typeface.createFromAsset(context.getAssets(),
				"fonts/Avenir_Next_medium.ttf");
		firstName.setTypeface(fontType);
		lastName.setTypeface(fontType);
		benefitTitle.setTypeface(fontType);
		firstName.addTextChangedListener(this);
		// Watching the birthday text means that picking a date reruns afterTextChanged and can
		// enable the button.
		birthday.addTextChangedListener(this);
		birthday.setOnClickListener(this);
		itemGender = context.getResources().getStringArray(R.array.item_gender);

		adapter = new ArrayAdapter<String>(context, R.layout.spinner_gender,
				itemGender);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		gender.setAdapter(adapter);
		gender.setSelection(0);

		btnUpdateProfile.setOnClickListener(this);
		btnUpdateProfile.setTag(UPDATE_PROFILE_TAG);
		btnSkip.setOnClickListener(this);
		btnSkip.setTag(SKIP_TAG);
		birthday.setTag(BIRTHDAY_TAG);
		// The update button starts disabled and is enabled only by afterTextChanged.
		setEnableButton(false);
	}

	@Override
	public void onClick(View v) {

		// Gender is sent as the spinner position plus one, so position 0 gives "1" and position 1
		// gives "2"; the birthday is sent as its displayed text.
		if (v.getTag() == UPDATE_PROFILE_TAG) {
			updateProfile(firstName.getText().toString(), lastName.getText()
					.toString(), String.valueOf(gender.getSelectedItemPosition() + 1),
					birthday.getText().toString());
		}

		else if (v.getTag() == BIRTHDAY_TAG) {
			showDialogBirthday();
		}

		else if (v.getTag() == BACK_TAG || v.getTag() == SKIP_TAG) {
			// Back and skip both reset the form before the listener is told to close.
			clearTextField();
			listener.onCloseUpdateProfile();

		}

	}

	/**
	 * Restores the form to its initial state: empty names, first gender entry, hidden error and
	 * the date_of_birth placeholder text.
	 */
	private void clearTextField() {

		firstName.setText("");
		lastName.setText("");
		gender.setSelection(0);
		txtError.setVisibility(View.INVISIBLE);
		birthday.setText(getResources().getString(R.string.date_of_birth));

	}

	/*
	 * Send Request to Server for update profile
	 */
	private void updateProfile(String firstName, String lastName,
			String gender, String birthday) {

		if (validInput()) {
			Auth auth = new Auth(context);
			userManager.requestUpdateUser(firstName, lastName, gender,
					birthday, auth.getUserId());
		}

	}

	/**
	 * Repeats only the first-name rule of at least 3 characters; the birthday is not checked here.
	 */
	private boolean validInput() {
		boolean status = false;
		if (firstName.getText().toString().length() >= 3) {
			status = true;
		}

		return status;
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

		// Example: "Al" shows the error and disables the button; "Ali" together with the birthday
		// "1990-05-12" enables it.
		if (firstName.getText().toString().length() > 2) {
			txtError.setVisibility(View.INVISIBLE);
			if (isValidBirthday(birthday.getText().toString()))
				setEnableButton(true);
		} else {
			if (firstName.getText().toString().length() < 3) {
				txtError.setVisibility(View.VISIBLE);
				txtError.setText("First name at least 3 character");
			}
			setEnableButton(false);
		}
	}

	// show dialog birthday
	private void showDialogBirthday() {
		// The picker opens in January 2000 on today's day of the month and allows only dates from
		// 1 January 1900 up to the current time.
		Calendar calendar = Calendar.getInstance();
		Calendar calendarMin = Calendar.getInstance();
		Date date = new Date();
		Date dateMin = new Date();
		date.setTime(System.currentTimeMillis());
		calendar.setTime(date);
		calendarMin.set(1900, Calendar.JANUARY, 1);
		dateMin = calendarMin.getTime();

		DatePickerDialog dateDialog = new DatePickerDialog(context, this, 2000,
				Calendar.JANUARY, calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.getDatePicker().setMaxDate(date.getTime());
		dateDialog.getDatePicker().setMinDate(dateMin.getTime());
		dateDialog.show();

	}

	@Override
	public void PreExecute() {
		// The dialog is shown only if it is not already showing, so repeated calls do not show it
		// again.
		if (!loadingDialog.isShowing())
			loadingDialog.show();
	}

	@Override
	public void onUserRequestSuccess(Object tag, int responseCode,
			JSONObject response) {

		// On success the form is cleared and the response is cached as the auth credentials before
		// the listener is notified.
		loadingDialog.dismiss();
		clearTextField();
		Auth auth = new Auth(context);
		auth.saveAuthCredentialToCache(response);

		if (listener != null) {
			listener.onUpdateProfileSuccess(response);
		}

	}

	@Override
	public void onUserRequestFailed(Object tag, int responseCode,
			JSONObject response) {
		loadingDialog.dismiss();
		if (listener != null) {
			listener.onUpdateProfileFailed(responseCode, response);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, as in Calendar, so picking 12 May 1990 (month 4) produces
		// "1990-05-12". setText then triggers afterTextChanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		sdf.setCalendar(calendar);
		String dateBirth = sdf.format(calendar.getTime());
		birthday.setText(dateBirth);
	}

	private void setEnableButton(boolean isEnable) {
		// Enabled and disabled states differ in text color as well as in clickability.
		int color = (isEnable) ? R.color.text_color_secondary_button
				: R.color.text_color_disabled;

		btnUpdateProfile.setTextColor(context.getResources()
				.getColor(color));
		btnUpdateProfile.setEnabled(isEnable);

	}

	private boolean isValidBirthday(String birthDate) {

		// Matches one or more leading digits followed by anything, so "1990-05-12" passes and any
		// text that starts with a non-digit fails.
		String regex = "\\d+.*";

		return birthDate.matches(regex);
	}

	public interface UpdateProfileListener {
		public void onCloseUpdateProfile();

		public void onUpdateProfileSuccess(JSONObject response);

		public void onUpdateProfileFailed(int responseCode, JSONObject response);
	}

	public void setListener(UpdateProfileListener listener) {
		this.listener = listener;
	}

	@Override
	public void showView(boolean isShow, boolean isAnimated) {
		super.showView(isShow, isAnimated);
		// The view is clickable only while shown.
		this.setClickable(isShow);
	}

}
