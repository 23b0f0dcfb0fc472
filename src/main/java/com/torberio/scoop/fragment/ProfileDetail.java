/*
 * Shows the signed-in user's name, email, gender and birth date, read from Auth, in rows found in
 * the host activity. It also wires a back control and a change-password link. initView rebuilds
 * everything on activity creation and again on every resume, so the text and visibility are
 * refreshed from Auth each time. On small and normal screens the cancel button is hidden. When the
 * account is a cafe partnership, the email row and the change-password section are hidden.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ProfileDetail extends Fragment implements View.OnClickListener
{
	private final int BACK_TAG = 1;
	private final int CHANGE_PASSWORD_TAG = 2;
	private CustomTextView txtTitleName, txtDetailName, txtTitleEmail, txtDetailEmail, txtTitleGender, txtDetailGender,
			txtTitleBirthday, txtDetailBirthday, txtChangePassword;
	private CustomButton btnCancel;
	/**
	 * True for small or normal screen sizes. It is recomputed in each initView and controls only
	 * the cancel button's visibility.
	 */
	private boolean mIsPhone;
	private Activity act;
	private LinearLayout layoutChangePassword;
	private View viewEmail;

	public ProfileDetail()
	{
		mIsPhone = false;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.act = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View profileDetail = inflater.inflate(R.layout.profile_detail, null);

		return profileDetail;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// On first display, initView runs twice: once from onActivityCreated and once here.
		initView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private void initView()
	{
		// The size class is taken from the low bits of screenLayout via SCREENLAYOUT_SIZE_MASK;
		// large and xlarge screens yield false.
		mIsPhone = (((act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) || (getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);

		RelativeLayout layoutBack = (RelativeLayout) act.findViewById(R.id.btn_back_layout);
		ImageButton btnBack = (ImageButton) act.findViewById(R.id.btn_back);
		layoutBack.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		layoutBack.setTag(BACK_TAG);
		btnBack.setTag(BACK_TAG);

		Typeface avenirDemiBold = Typeface.createFromAsset(act.getAssets(), "fonts/Avenir_Next_demibold.ttf");

		View viewName = (View) act.findViewById(R.id.layout_name_detail);
		viewEmail = (View) act.findViewById(R.id.layout_email_detail);
		View viewGender = (View) act.findViewById(R.id.layout_gender_detail);
		View viewBirthday = (View) act.findViewById(R.id.layout_birthday_detail);

		// Every info row reuses the same child ids, so each lookup is scoped to its row view
		// instead of the activity.
		txtTitleName = (CustomTextView) viewName.findViewById(R.id.txtTitleInfo);
		txtDetailName = (CustomTextView) viewName.findViewById(R.id.txtInfoDetail);

		txtTitleEmail = (CustomTextView) viewEmail.findViewById(R.id.txtTitleInfo);
		txtDetailEmail = (CustomTextView) viewEmail.findViewById(R.id.txtInfoDetail);

		txtTitleGender = (CustomTextView) viewGender.findViewById(R.id.txtTitleInfo);
		txtDetailGender = (CustomTextView) viewGender.findViewById(R.id.txtInfoDetail);

		txtTitleBirthday = (CustomTextView) viewBirthday.findViewById(R.id.txtTitleInfo);
		txtDetailBirthday = (CustomTextView) viewBirthday.findViewById(R.id.txtInfoDetail);

		txtChangePassword = (CustomTextView) act.findViewById(R.id.txtChangePassword);
		txtChangePassword.setTag(CHANGE_PASSWORD_TAG);
		txtChangePassword.setOnClickListener(this);
		
		layoutChangePassword = (LinearLayout) act.findViewById(R.id.layoutChangePassword);

		setInfoTitle();
		setInfoDetail();
		// For example, a 35-character email becomes its first 29 characters plus "...", which
		// gives 32 characters. Addresses of up to 30 characters are left as they are.
		if (txtDetailEmail.getText().toString().length() > 30)
		{
			String email = txtDetailEmail.getText().toString();
			txtDetailEmail.setText(email.substring(0, 29) + "...");
		}

		btnCancel = (CustomButton) act.findViewById(R.id.btn_cancel);
		// Tag 1 equals BACK_TAG, so the cancel button pops the back stack just like the back
		// controls.
		btnCancel.setTag(1);
		btnCancel.setOnClickListener(this);

		if (mIsPhone)
		{
			btnCancel.setOnClickListener(this);
			// INVISIBLE keeps the button's layout space, whereas GONE would remove it.
			btnCancel.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnCancel.setOnClickListener(this);
			btnCancel.setVisibility(View.VISIBLE);
		}

		txtTitleName.setTypeface(avenirDemiBold);
		txtTitleBirthday.setTypeface(avenirDemiBold);
		txtTitleEmail.setTypeface(avenirDemiBold);
		txtTitleGender.setTypeface(avenirDemiBold);
		txtChangePassword.setTypeface(avenirDemiBold);
		
		configViewScoopPartnership();
	}

	private void configViewScoopPartnership()
	{
		Auth auth = new Auth(act);
		// Both branches set visibility explicitly because initView runs repeatedly and the
		// partnership state can change between runs.
		if(auth.isCafePartnership())
		{
			layoutChangePassword.setVisibility(View.GONE);
			viewEmail.setVisibility(View.GONE);
		}else{
			layoutChangePassword.setVisibility(View.VISIBLE);
			viewEmail.setVisibility(View.VISIBLE);
		}
	}

	private void setInfoTitle()
	{
		txtTitleName.setText(getString(R.string.name));
		txtTitleEmail.setText(getString(R.string.email));
		txtTitleGender.setText(getString(R.string.gender));
		txtTitleBirthday.setText(getString(R.string.date_of_birth));
	}

	private void setInfoDetail()
	{
		Auth auth = new Auth(act);
		// An empty gender is shown as "-".
		String gender = auth.getGender().equalsIgnoreCase("") ? "-" : auth.getGender();

		txtDetailName.setText(auth.getFirstName() + " " + auth.getLastName());
		txtDetailEmail.setText(auth.getEmail());
		txtDetailGender.setText(gender);
		txtDetailBirthday.setText(getBirthdateFormat(Auth.getBirthDate(act)));
	}

	@Override
	public void onClick(View v)
	{
		Integer id = (Integer) v.getTag();
		if (id == BACK_TAG)
		{
			getFragmentManager().popBackStack();
		}
		else if (id == CHANGE_PASSWORD_TAG)
		{
			ChangePasswordFragment chPasswordFrag = new ChangePasswordFragment();
			// Replaces the container that holds this fragment's view and adds the change to the
			// back stack, so going back returns to this profile screen.
			getFragmentManager().beginTransaction().replace(((ViewGroup) getView().getParent()).getId(), chPasswordFrag).addToBackStack("").commit();
		}
	}

	private String getBirthdateFormat(String birthdateRaw)
	{
		// An empty raw value, or one that fails to parse, yields "-". A parseable value is
		// reformatted from the year-month-day timestamp form to day-month-year, and the time part
		// is dropped.
		String birthdate = "-";
		if (!birthdateRaw.equals(""))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

			try
			{
				birthdate = formatter.format(sdf.parse(birthdateRaw));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return birthdate;
	}
}
