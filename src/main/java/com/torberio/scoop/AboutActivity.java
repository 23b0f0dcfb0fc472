/*
 * Fragment for the about screen that fills the version, about, terms and privacy texts from string
 * resources and tags each clickable view with an int constant. All taps go through one onClick
 * that dispatches on that tag. The buttons open the terms or privacy page in TcAndPrivacyPolicy,
 * launch the store listing, start a feedback email, or build a problem report whose attachment is
 * written to error_log.txt under Global.DEFAULT_DOWNLOAD_PATH. Views are looked up in
 * onActivityCreated, so they exist only after that callback. In development builds the version
 * text also opens the FilterServer dialog, whose choice comes back through
 * OnItemSelectedFilterServer.
 */
package com.torberio.scoop;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torberio.scoop.component.FlurryUtil;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.FilterServer;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends Fragment implements View.OnClickListener,
		FilterServer.OnFilterServerSelected {

	private CustomTextView mVersionText, mPrivacypolicy;
	FrameLayout frame;
	private CustomTextView mAboutText;
	private CustomTextView mTcAndPrivacypolicy;
	private CustomButton btnFeedback;
	private CustomButton btnReview;
	private CustomButton btnReport;
	private RelativeLayout btnBackLayout;
	private ImageButton btnBack;
	
	private String appVersion;
	/**
	 * True for small and normal screen layouts; only then are the back views looked up and wired.
	 */
	private boolean mIsPhone;
	
	/**
	 * Tag values set on clickable views and matched in onClick; each must stay distinct.
	 */
	public static final int BACK_BUTTON_TAG = 1;
	public static final int FEEDBACK_TAG = 2;
	public static final int REVIEW_TAG = 3;
	public static final int TC_TAG = 4;
	public static final int PRIVACY_TAG = 5;
	public static final int REPORT_TAG = 6;
	public static final int SERVER_FILTER_TAG = 7;
	
	private Filter filter;
	/**
	 * Server type read from Filter during setup, then overwritten by each dialog selection.
	 */
	private int filterServerType;
	private FilterServer filterServerDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null parent, so no container applies the layout params from the XML
		// root.
		return inflater.inflate(R.layout.about_activity, null);

	}
	
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// appVersion is read here and later appended to the feedback subject in RequestFeedback.
		appVersion = RequestInfo.getVersionName(this.getActivity().getApplicationContext());
		
		frame = (FrameLayout) this.getActivity().findViewById(R.id.frame);

		// Masks out the size bits of screenLayout, so small or normal counts as a phone. On large
		// and xlarge screens btnBack and btnBackLayout stay null.
		mIsPhone = (((this.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) || ((getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL));

		mVersionText = (CustomTextView) this.getActivity().findViewById(R.id.version_text);
		// Retrieving string from XML
		StringBuilder versionString = new StringBuilder(String.format("version " + this.getActivity().getApplicationContext().getString(R.string.scoop_version_name)));
		versionString.append(Global.IN_DEVELOPMENT?" (d)":"");
		mVersionText.setText(Html.fromHtml(versionString.toString()));
		mVersionText.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// Only development builds make the version text clickable, giving it the tag that opens
		// the server dialog.
		if (Global.IN_DEVELOPMENT) {
			mVersionText.setTag(SERVER_FILTER_TAG);
			mVersionText.setOnClickListener(this);
		}

		mAboutText = (CustomTextView) this.getActivity().findViewById(R.id.about_text);
		StringBuilder aboutString = new StringBuilder(String.format(this.getActivity().getApplicationContext().getString(R.string.about_us_new)));
		aboutString.append(Global.IN_DEVELOPMENT?" (d)":"");
		
		mAboutText.setText(Html.fromHtml(aboutString.toString()));
		mAboutText.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		

		mTcAndPrivacypolicy = (CustomTextView) this.getActivity().findViewById(R.id.tc_privacy_policy_text);
		mTcAndPrivacypolicy.setTag(TC_TAG);
		mTcAndPrivacypolicy.setOnClickListener(this);
		StringBuilder reviewUs = new StringBuilder(
				String.format(getString(R.string.t_and_c)));
		mTcAndPrivacypolicy.setText(Html.fromHtml(reviewUs.toString()));
		mTcAndPrivacypolicy.setMovementMethod(ScrollingMovementMethod
				.getInstance());

		mPrivacypolicy = (CustomTextView) this.getActivity().findViewById(R.id.privacy_policy_text);
		mPrivacypolicy.setTag(PRIVACY_TAG);
		mPrivacypolicy.setOnClickListener(this);
		StringBuilder privacyPolicy = new StringBuilder(
				String.format(getString(R.string.privacy_policy)));
		mPrivacypolicy.setText(Html.fromHtml(privacyPolicy.toString()));
		mPrivacypolicy.setMovementMethod(ScrollingMovementMethod.getInstance());

		btnFeedback = (CustomButton) this.getActivity().findViewById(R.id.btn_feedback_support);
		btnFeedback.setTag(FEEDBACK_TAG);
		btnFeedback.setOnClickListener(this);

		btnReview = (CustomButton) this.getActivity().findViewById(R.id.btn_review_playstore);
		btnReview.setTag(REVIEW_TAG);
		btnReview.setOnClickListener(this);

		btnReport = (CustomButton) this.getActivity().findViewById(R.id.btn_send_report);
		btnReport.setTag(REPORT_TAG);
		btnReport.setOnClickListener(this);

		if (mIsPhone) {
			btnBackLayout = (RelativeLayout) this.getActivity().findViewById(R.id.btn_back_layout);
			btnBack = (ImageButton) this.getActivity().findViewById(R.id.btn_back);
			
			btnBackLayout.setTag(BACK_BUTTON_TAG);
			btnBack.setTag(BACK_BUTTON_TAG);
			btnBackLayout.setOnClickListener(this);
			btnBack.setOnClickListener(this);
		}
		
		filter = new Filter(this.getActivity());
		filterServerType = filter.getFilterServerType();
		
		filterServerDialog = new FilterServer(this.getActivity());
		// The dialog reports picks back to this fragment through OnItemSelectedFilterServer.
		filterServerDialog.setListenerFilterItemLibrary(this);

	}

	@Override
	public void onClick(View v) {
		// Every view that uses this listener gets an Integer tag first. The int constants autobox
		// to Integer, so equals compares values. Back pops the top back stack entry.
		if(v.getTag().equals(BACK_BUTTON_TAG)) {
			getFragmentManager().popBackStack();
		} else if (v.getTag().equals(FEEDBACK_TAG)) {
			RequestFeedback();
		} else if (v.getTag().equals(REVIEW_TAG)) {
			RequestRating();
		} else if (v.getTag().equals(TC_TAG)) {
			// Terms and privacy share one launcher and differ only in the raw resource id passed
			// as the extra.
			RequestTcAndPrivacyPolicy(R.raw.indexterms);
		} else if (v.getTag().equals(PRIVACY_TAG)) {
			RequestTcAndPrivacyPolicy(R.raw.index);
		} else if (v.getTag().equals(REPORT_TAG)) {
			sendReport();
		} else if (v.getTag().equals(SERVER_FILTER_TAG)) {
			// Reached only in development builds, because only then does the version text get this
			// tag.
			filterServerDialog.startAnimation();
			filterServerDialog.show();
		}

	}

	@Override
	public void onStart() {

		super.onStart();
		// The analytics session opens on start and closes in onStop under the same "About" label,
		// so the pair must stay matched.
		FlurryUtil.startSessionWithFlurry(this.getActivity(), "About");

	}

	@Override
	public void onStop() {

		super.onStop();
		FlurryUtil.endSessionWithFlurry(this.getActivity(), "About");
		
	}

	@Override
	public void onPause() {

		super.onPause();

		// Deactivates app event logging on pause, mirroring the activation in onResume.
		AppEventsLogger.deactivateApp(this.getActivity().getApplicationContext(),
				getString(R.string.SCOOP_FEATURE_FB_APPLICATION_ID));
	}

	@Override
	public void onResume() {

		super.onResume();

		// Failures while activating app events are logged instead of thrown, so resume continues.
		try {

			AppEventsLogger.activateApp(this.getActivity(),
					getString(R.string.SCOOP_FEATURE_FB_APPLICATION_ID));
			Settings.setAppVersion(getString(R.string.scoop_version_name));

		} catch (Exception ex) {

			Logging.setLog(Logging.LOGTYPE.error, "",
					"Facebook Mobile App Install Ads", ex);

		}

	}

	private void RequestTcAndPrivacyPolicy(int file) {

		Intent intentRequestTC = new Intent(this.getActivity(),
				TcAndPrivacyPolicy.class);
		intentRequestTC.putExtra("tc_privacy_policy", file);
		startActivity(intentRequestTC);

	}

	private void RequestRating() {

		// Mark as rated in settings
		SharedPreferences settings = this.getActivity().getSharedPreferences("com.torberio.scoop",
				Context.MODE_PRIVATE);
		// commit writes the rated flag synchronously before the store link opens, so the flag is
		// set even if no app can open the link.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Prefs.RateGooglePlay.isRated", true);
		editor.commit();

		Intent sendRating = new Intent(Intent.ACTION_VIEW);
		sendRating.setData(Uri.parse(this
				.getString(R.string.googleplay_market_link)));

		startActivity(sendRating);

	}

	private void sendReport() {

		Auth auth = new Auth(this.getActivity());

		// The subject names the signed-in email when credentials are valid, otherwise the device
		// model.
		String subject = (auth.isCredentialValid()) ? auth.getEmail()
				: Build.MODEL;

		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));

		getUserInformation();

		emailIntent.setType("text/plain");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.SCOOPSupportEmail) });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.problem_report_from) + " " + subject);
		emailIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + getFileError().getAbsolutePath()));

		// createChooser lets the user pick which app sends the mail.
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.send_mail)));

	}

	/**
	 * Builds plain text from "Label : value" lines, one per field, with no newline after the last
	 * (City) line.
	 */
	private String getUserInformation() {

		Auth auth = new Auth( this.getActivity() );
		String scoopId = "";
		String clientName = "";
		String clientVersion = "";
		String clientBuild = "";
		String deviceId = "";
		String IMEI = "";
		String manufacture = "";
		String model = "";
		String osVersion = "";
		String network = "";
		String ipAddress = "";
		String latitude = "";
		String longitude = "";
		String country = "";
		String city = "";

		// Fields are filled in order, and an exception stops the fill, so earlier values stay and
		// later ones remain empty. For example, if getIPAddress throws, the IP, latitude,
		// longitude, country and city lines all print empty.
		try {

			if (auth.isCredentialValid()) {
				scoopId = auth.getEmail();
			}

			clientName = getString(R.string.app_name);
			clientVersion = getString(R.string.scoop_version_name);
			// Build and version both come from scoop_version_name, so the two lines always match.
			clientBuild = getString(R.string.scoop_version_name);

			deviceId = DeviceInfo.getDeviceId(this.getActivity());
			IMEI = DeviceInfo.getIMEI(this.getActivity());
			manufacture = android.os.Build.MANUFACTURER;
			model = android.os.Build.MODEL;
			osVersion = android.os.Build.VERSION.RELEASE;
			network = DeviceInfo.getNetworkProvider(this.getActivity());
			ipAddress = DeviceInfo.getIPAddress(this.getActivity());
			latitude = DeviceInfo.getLatitude(this.getActivity());
			longitude = DeviceInfo.getLongitude(this.getActivity());
			country = DeviceInfo.getCountryName(this.getActivity());
			city = DeviceInfo.getCity(this.getActivity());

		} catch (Exception ex) {

			// The failure is logged only when DEBUG_MODE is on; otherwise it is silent.
			if (Global.DEBUG_MODE) {

				Logging.setLog(Logging.LOGTYPE.error, "",
						"get device model and os ver. ", ex);

			}

		}

		String smsNumber;

		StringBuilder sb = new StringBuilder();

		sb.append("SCOOP ID : ").append(scoopId).append("\n");
		sb.append("Client Name : ").append(clientName).append("\n");
		sb.append("Client Version : ").append(clientVersion).append("\n");
		sb.append("Client Build : ").append(clientBuild).append("\n");
		sb.append("Device Identifier : ").append(deviceId).append("\n");
		sb.append("IMEI : ").append(IMEI).append("\n");
		sb.append("Device Manufacture : ").append(manufacture).append("\n");
		sb.append("Device Model : ").append(model).append("\n");
		sb.append("Firmware Version : ").append(osVersion).append("\n");
		sb.append("Network : ").append(network).append("\n");
		sb.append("IP Address : ").append(ipAddress).append("\n");
		sb.append("Latitude : ").append(latitude).append("\n");
		sb.append("Longitude : ").append(longitude).append("\n");
		sb.append("Country : ").append(country).append("\n");
		sb.append("City : ").append(city);

		smsNumber = sb.toString();

		return smsNumber;

	}

	private void RequestFeedback() {

		// SENDTO with a mailto URI addresses the support email directly and limits handlers to
		// apps that accept mailto.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				getString(R.string.SCOOPSupportEmail),null));

		String model = "";
		String osVersion = "";
		
		try {

		    model = android.os.Build.MODEL;
			osVersion = android.os.Build.VERSION.RELEASE;

		} catch (Exception ex) {

			if (Global.DEBUG_MODE) {

				Logging.setLog(Logging.LOGTYPE.error, "",
						"get device model and os ver. ", ex);

			}

		}

		// send_feedback_subject is a format string that takes the app name. The subject then
		// becomes message + " v" + appVersion + " " + model + " (" + osVersion + ")", so message
		// "S", version "V", model "M" and OS "O" give "S vV M (O)".
		String message = String.format( this.getResources()
				.getString(R.string.send_feedback_subject), 
					this.getResources().getString(R.string.app_name) );
		
		intent.putExtra(Intent.EXTRA_SUBJECT,  message + " v" + appVersion +" " + model + " ("
				+ osVersion + ")");
				
		startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));

	}

	private File getFileError() {

		// Get error from SharedPreference
		SharedPreferences mSharedPreferences = this.getActivity()
				.getSharedPreferences("com.torberio.scoop",
						Context.MODE_PRIVATE);

		// The stored error text defaults to empty, so the report still carries the user
		// information.
		String error = mSharedPreferences.getString("pref.scoop.error", "");
		// User info and the stored error are joined by a blank line and Base64-encoded before
		// writing.
		String encryptError = Util.Base64Encode(getUserInformation() + "\n\n"
				+ error);
		// Write error to file
		createFileError(encryptError);

		// Returns the path createFileError writes to, whether or not the write succeeded.
		File fileReturn = new File(Global.DEFAULT_DOWNLOAD_PATH,
				"error_log.txt");

		return fileReturn;

	}

	private void createFileError(String error) {

		// Same fixed name as in getFileError; the two must stay in step.
		File file = new File(Global.DEFAULT_DOWNLOAD_PATH, "error_log.txt");
		FileOutputStream osw = null;

		try {

			// createNewFile does nothing if the file exists, and FileOutputStream then truncates
			// it, so the file holds only the latest report.
			file.createNewFile();

			osw = new FileOutputStream(file);
			// getBytes uses the platform default charset.
			byte[] buffer = error.getBytes();
			osw.write(buffer);
			Logging.setLog(Logging.LOGTYPE.info, "SCOOP", file.toString(), null);

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			// The stream is closed in finally whether or not the write failed.
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void OnItemSelectedFilterServer(int filterValue) {
		// Called by FilterServer when a server is picked; only the local copy of the type is
		// updated here.
		filterServerType = filterValue;
	}
}
