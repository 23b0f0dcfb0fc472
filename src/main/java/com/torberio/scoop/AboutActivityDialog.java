/*
 * Shows the app's about screen as a dialog with version and about text, links to the terms and
 * privacy pages, a close button, and buttons to send support email or rate the app. The
 * constructor inflates the layout and fills the texts. It then gives each clickable view one of
 * the TAG_ constants, with this dialog as listener, and onClick reads the tag back to choose the
 * action. Rating first stores a rated flag in shared preferences, then opens the store link.
 * Feedback opens an email chooser whose subject carries version and device data.
 */
package com.torberio.scoop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

public class AboutActivityDialog extends Dialog implements View.OnClickListener {

	/**
	 * Tags stored on the clickable views; onClick matches them by value, so each view needs its
	 * own distinct constant.
	 */
	public static final int TAG_BACK_BUTTON = 1;
	public static final int TAG_FEEDBACK = 2;
	public static final int TAG_REVIEW = 3;
	public static final int TAG_TC = 4;
	public static final int TAG_PRIVACY = 5;
	/**
	 * Version name kept from the constructor so RequestFeedback can put it in the mail subject.
	 */
	private String appVersion;
	private CustomTextView mVersionText;
	private CustomTextView mAboutText;
	private CustomTextView mTcAndPrivacypolicy;
	private CustomTextView mPrivacypolicy;
	private ImageButton mCloseButton;
	private CustomButton btnFeedback;
	private CustomButton btnReview;
	
	public AboutActivityDialog(Context context) {
		super(context);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		// A transparent window background means only what the layout itself draws is visible, not
		// the default dialog background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mVersionText = (CustomTextView) findViewById(R.id.version_text);
		appVersion = context.getString(R.string.scoop_version_name);
		StringBuilder versionString = new StringBuilder(String.format("version " + context.getString(R.string.scoop_version_name)));
		// In development builds a version name of 3.2 gives the text "version 3.2 (d)"; otherwise
		// it is just "version 3.2".
		versionString.append(Global.IN_DEVELOPMENT ? " (d)" : "");
		mVersionText.setText(Html.fromHtml(versionString.toString()));
		mVersionText.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		mAboutText = (CustomTextView) findViewById(R.id.about_text);
		StringBuilder aboutString = new StringBuilder(String.format(context.getString(R.string.about_us_new)));
		aboutString.append(Global.IN_DEVELOPMENT ? " (d)" : "");
		mAboutText.setText(Html.fromHtml(aboutString.toString()));
		mAboutText.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		mTcAndPrivacypolicy = (CustomTextView) findViewById(R.id.tc_privacy_policy_text);
		mTcAndPrivacypolicy.setTag(TAG_TC);
		mTcAndPrivacypolicy.setOnClickListener(this);
		
		StringBuilder reviewUs = new StringBuilder(String.format(context.getString(R.string.t_and_c)));
		mTcAndPrivacypolicy.setText(Html.fromHtml(reviewUs.toString()));
		mTcAndPrivacypolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		mPrivacypolicy = (CustomTextView) findViewById(R.id.privacy_policy_text);
		mPrivacypolicy.setTag(TAG_PRIVACY);
		mPrivacypolicy.setOnClickListener(this);
		
		StringBuilder privacyPolicy = new StringBuilder(String.format(context.getString(R.string.privacy_policy)));
		mPrivacypolicy.setText(Html.fromHtml(privacyPolicy.toString()));
		mPrivacypolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		mCloseButton = (ImageButton) findViewById(R.id.button_close);
		mCloseButton.setTag(TAG_BACK_BUTTON);
		mCloseButton.setOnClickListener(this);
		
		btnFeedback = (CustomButton) findViewById(R.id.btn_feedback_support);
		btnFeedback.setTag(TAG_FEEDBACK);
		btnFeedback.setOnClickListener(this);
		
		btnReview = (CustomButton) findViewById(R.id.btn_review_playstore);
		btnReview.setTag(TAG_REVIEW);
		btnReview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// getTag returns the Integer boxed by setTag, and equals boxes the int constant again, so
		// the comparison is by value.
		if (v.getTag().equals(TAG_BACK_BUTTON)) {
			this.dismiss();
		}else if (v.getTag().equals(TAG_FEEDBACK)) {
			RequestFeedback();
		}else if (v.getTag().equals(TAG_REVIEW)) {
			RequestRating();
		}else if (v.getTag().equals(TAG_TC)) {
			// Both text links open the same activity; only the raw resource id passed along
			// differs.
			RequestTcAndPrivacyPolicy(R.raw.indexterms);
		}else if (v.getTag().equals(TAG_PRIVACY)) {
			RequestTcAndPrivacyPolicy(R.raw.index);
		}
	}
	
	private void RequestTcAndPrivacyPolicy(int file){
		Intent intent = new Intent(getContext(), TcAndPrivacyPolicy.class);
		// The raw resource id travels as an int extra under this key to the started activity.
		intent.putExtra("tc_privacy_policy", file);
		getContext().startActivity(intent);
	}
	
	private void RequestRating(){
		SharedPreferences preferences = getContext().getSharedPreferences("com.torberio.scoop", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The flag is saved with commit, which writes synchronously, before the store link opens,
		// so it is set whether or not a rating is actually left.
		editor.putBoolean("Prefs.RateGooglePlay.isRated", true);
		editor.commit();
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(getContext().getString(R.string.googleplay_market_link)));
	    getContext().startActivity(intent);
	}
	
	private void RequestFeedback() {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// Empty defaults keep the subject buildable if reading the Build fields throws; that
		// failure is only logged in debug mode.
		String deviceModel = "";
		String deviceOSVer = "";
		try{
			deviceModel = Build.MODEL;
			deviceOSVer = Build.VERSION.RELEASE;
		}catch(Exception ex){
			if(Global.DEBUG_MODE) Logging.setLog(Logging.LOGTYPE.error, "", "get device model and os ver. ", ex);
		}
		String adstring = String.format(
				getContext().getResources().getString(
						R.string.send_feedback_subject),
				getContext().getResources().getString(R.string.app_name));
		
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { getContext().getString(R.string.SCOOPSupportEmail) });
		// For example, formatted text "Feedback Scoop", version 3.2, model "Pixel 3" and release
		// "10" give the subject "Feedback Scoop v3.2 Pixel 3 (10)".
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, adstring + " v" + appVersion +" "+deviceModel +" ("+deviceOSVer +")");
		// The chooser lists apps that handle ACTION_SEND with the text/html type.
		getContext().startActivity(
				Intent.createChooser(emailIntent,
						getContext().getString(R.string.send_mail)));

	}
}
