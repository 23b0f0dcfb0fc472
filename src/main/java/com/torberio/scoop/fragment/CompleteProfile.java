/*
 * Post-registration screen that greets the user by name and offers to go to the library or the
 * store, or on phones to skip to the logged-in fragment. The name comes from the fragment
 * arguments. initView is called from onActivityCreated, wires the title bar and buttons, and fills
 * the texts. Clicks are told apart by their integer view tags. The library and store choices start
 * a new activity and finish the current one, while skip swaps this fragment out in place.
 */
package com.torberio.scoop.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

public class CompleteProfile extends Fragment implements View.OnClickListener {
	/**
	 * Activity saved in onAttach and used for every view lookup and navigation below.
	 */
	private Activity act;
	private boolean mIsPhone = false;
	private CustomTextView txtMagazinesBenefit;
	private CustomTextView txtPointsBenefit;
	private CustomTextView txtCongratulate;
	private CustomTextView txtCompleteProfileBar;
	private CustomButton btnExplore;
	private CustomButton btnGoLibrary;
	
	private final int GO_TO_LIBRARY_TAG = 1;
	private final int GO_STORE_TAG = 2;
	private final int SKIP_TAG = 3;
	private String name;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.act = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// This restored value is replaced in onActivityCreated, which always reads the name
			// from the arguments, so arguments must be set when the fragment is created.
			name = savedInstanceState.getString("name", "error");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		name = getArguments().getString("name", "error");
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.complete_profile, null);

		return view;
	}

	private void initView() {
		// Treats small and normal screen sizes as phones; large and xlarge screens are handled as
		// tablets.
		mIsPhone = (act.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL
                 || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
             == Configuration.SCREENLAYOUT_SIZE_SMALL;
		
		LinearLayout layout = (LinearLayout) act.findViewById(R.id.title_bar);
		RelativeLayout layoutBack = (RelativeLayout) layout.findViewById(R.id.btn_back_layout);
		RelativeLayout layoutSkip = (RelativeLayout) layout.findViewById(R.id.skip_layout);
		
		// Skip is offered only on phones; on tablets it is hidden but keeps its space in the
		// layout.
		if (mIsPhone) {
			layoutSkip.setOnClickListener(this);
			layoutSkip.setTag(SKIP_TAG);
		}
		else
		{
			layoutSkip.setVisibility(View.INVISIBLE);
		}
		layoutBack.setVisibility(View.INVISIBLE);
		txtCompleteProfileBar = (CustomTextView) layout.findViewById(R.id.txt_auth_title_bar);
		txtPointsBenefit = (CustomTextView) act.findViewById(R.id.benefit_points);
		txtMagazinesBenefit = (CustomTextView) act.findViewById(R.id.benefit_magazines);
		txtCongratulate = (CustomTextView) act.findViewById(R.id.txt_thank_you);
		btnExplore = (CustomButton) act.findViewById(R.id.btn_explore);
		btnGoLibrary = (CustomButton) act.findViewById(R.id.btn_go_library);
		
		btnExplore.setTag(GO_STORE_TAG);
		btnExplore.setOnClickListener(this);
		btnGoLibrary.setTag(GO_TO_LIBRARY_TAG);
		btnGoLibrary.setOnClickListener(this);
		// The string resource must have a format placeholder for the name; "error" is shown if the
		// argument was missing.
		txtCongratulate.setText(String.format(act.getString(R.string.thank_you_with_name), name));
		txtPointsBenefit.setText(Html.fromHtml(act.getString(R.string.bonus_points_benefit)));
		txtMagazinesBenefit.setText(Html.fromHtml(act.getString(R.string.free_magazine_benefit)));
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		
		// The int constants are autoboxed, so equals compares Integer values against the tag set
		// in initView.
		if(tag.equals(SKIP_TAG)) {
			changeFragmentLoggedIn();
		}
		else {
			openIntent(tag);
		}
	}
	
	private void openIntent(Object tag) {
		Intent intent = null;
		
		if(tag.equals(GO_TO_LIBRARY_TAG)) {
			intent = new Intent(act, LibraryActivity.class);
		}
		else if(tag.equals(GO_STORE_TAG)) {
			intent = new Intent(act, StoreActivity.class);
		}
		
		// The current activity is finished after the new one starts, so back does not return to
		// this screen.
		act.startActivity(intent);
		act.finish();
	}
	
	private void changeFragmentLoggedIn () {
		 // Replaces whatever is in the container that holds this fragment's view with
		 // UserLoggedInFragment under the tag "logged_in". The transaction is not added to the
		 // back stack.
		 getFragmentManager()
         .beginTransaction()
         .replace(((ViewGroup)getView().getParent()).getId(), new UserLoggedInFragment(), "logged_in")
		 .commit();
	}
}
