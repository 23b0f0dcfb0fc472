package com.torberio.scoop;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.AnalyticsUtil;
import com.torberio.scoop.component.FBAppEventUtil;
import com.torberio.scoop.component.FlurryUtil;
import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.BackgroundRepeatActivity;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.store.listener.PurchaseListener;
import com.torberio.scoop.task.TaskConnection;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the purchase page from paypal or tcash
 * 
 */

public class TcashManager extends BackgroundRepeatActivity implements TaskConnection.TaskConnectionListener {
	/**
	 * Stays 0 unless the launching intent supplies "is_promo"; only the value 1 adds the promo
	 * flag to the post body.
	 */
	private int is_promo = 0;
	/**
	 * Screen fractions for the PIN dialog's first size before the pixel clamps in
	 * showPaymentWithSms.
	 */
	private final float PROMO_DIALOG_HEIGHT = 0.50f;
	private final float PROMO_DIALOG_WIDTH = 0.75f;
	
	// hardcode for gateway_id
	public static final String TCASH_GATEWAY_ID = "6";
	/**
	 * Together with the id above, compared against the id parsed from a 201 payload: the first
	 * opens the PIN dialog, this one checks out without a PIN, and any other id does nothing.
	 */
	public static final String TPULSA_GATEWAY_ID = "7";
	private static final int PAGE_STARTED = 1;
	private static final int PAGE_REDIRECTED = 2;
	private WebView mWebView;
	/**
	 * Holds PAGE_STARTED after each page start and PAGE_REDIRECTED after a non-purchase URL is
	 * intercepted, so onPageFinished hides the loading view only while a page start is the last
	 * recorded event.
	 */
	private int mWebViewPreviousState;
	private GlobalLoadingView mLoadingView;
	private String edition_id;
	private String edition_name;
	private String edition_position;
	private String edition_code;
	private String bundle_subscription_code;
	private String bundle_code;
	private String tracking_info;
	private int media_category_id;
	/**
	 * The next three are filled by showPaymentWithSms from the 201 payload and stay null until a
	 * well-formed payload arrives.
	 */
	private String mGatewayToken = null;
	private String mGatewayId = null;
	private String mNumber = null;
	/**
	 * Starts as the intent price in text form and is replaced by the server's price once checkout
	 * succeeds, before the SMS is composed.
	 */
	private String mPrice = null;
	/**
	 * Kept so sendSMS can drop the receivers of an earlier attempt and onDestroy can unregister
	 * the current ones.
	 */
	private BroadcastReceiver sentReceiver;
	private BroadcastReceiver deliverReceiver;
	/**
	 * PIN typed in the dialog; the gateway-7 path skips the dialog, so it stays null there.
	 */
	private String pinString = null;
	/**
	 * Static, so it is shared by every instance and must be set through setPurchaseListener before
	 * this screen reports a 200 or 202 result.
	 */
	static PurchaseListener mPurchaseListener;
	FrameLayout frame;
	private Button okButton = null;
	/**
	 * Gateway JSON from the intent; stays null if it fails to parse, and loadUrl then uses
	 * Global.GATEWAY_URL.
	 */
	private JSONObject gateway;
	/**
	 * Read from the "com.torberio.scoop" preferences; partner_id is posted only when preload is
	 * true.
	 */
	private int partner_id;
	private boolean preload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
		AppDelegate application = (AppDelegate) getApplication();
		Tracker t = AppDelegate.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
		// Screen view on creation; sentAnalyticsEvent sends the same screen name again after a
		// successful purchase.
		t.setScreenName("Payment Confirmation Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		 setContentView(R.layout.web_view);
		// Every edition, bundle, tracking and price value below comes from the launching intent's
		// extras.
		Bundle extra = getIntent().getExtras();
		frame = (FrameLayout)findViewById(R.id.frame);
		if (extra.containsKey("is_promo")) is_promo = extra.getInt("is_promo");
		
		this.edition_id = extra.getString("edition_id");
		this.edition_name = extra.getString("edition_name");
		this.edition_position = extra.getString("edition_position");
		this.edition_code = extra.getString("edition_code");
		try {
			
			// Turns escaped quotes into plain ones before parsing, so {\"gateway_url\":\"x\"}
			// becomes {"gateway_url":"x"}.
			gateway = new JSONObject(extra.getString("gateway").replace("\\\"", "\""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.bundle_subscription_code = extra.getString("bundle_subscription_code");
		this.bundle_code = extra.getString("bundle_code");
		this.tracking_info = extra.getString("tracking_info");
		getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		// Defaults are false and 0 when the preferences hold no value.
		this.preload = getPreloadStatus(this);
		this.partner_id = getPartnerId(this);
		
		Util.log("edition_id="+edition_id);
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new CustomWebClient());		
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);		
		// The WebView is hidden for a zero or negative price, but the post below is still loaded
		// into it.
		if (extra.getDouble("price") > 0) {
			mWebView.setVisibility(View.VISIBLE);
		} else {
			mWebView.setVisibility(View.GONE);
		}
		mLoadingView = (GlobalLoadingView)findViewById(R.id.global_loading_view);

		// Stored as the double's text, so 5000 becomes "5000.0".
		mPrice = String.valueOf(extra.getDouble("price"));
		media_category_id =  extra.getInt("media_category_id");
		// Runs last because buildHTTPPost and loadUrl read the edition, bundle, promo, gateway,
		// preload and partner fields set above.
		loadUrl();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session spans onStart to onStop under the same "PaymentWebView" name.
		FlurryUtil.startSessionWithFlurry(TcashManager.this, "PaymentWebView");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryUtil.endSessionWithFlurry(TcashManager.this, "PaymentWebView");
	}
	
	@Override
	public void onDestroy(){
	    super.onDestroy();
	    
	    // The receivers exist only after sendSMS has run; an exception from unregistering is
	    // logged instead of thrown.
	    try {
	    	if ( sentReceiver != null)
	    		unregisterReceiver(sentReceiver);
	    	if (deliverReceiver != null)
	    		unregisterReceiver(deliverReceiver);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "unreg service", ex);
		}
	}
	
	/**
	 * Reapplies the repeating background to the frame.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    fixBackgroundRepeat(frame);
	}
	
	private class CustomWebClient extends WebViewClient {
		@Override
	    public void onPageStarted (WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, null);
			mWebViewPreviousState = PAGE_STARTED;
			mLoadingView.showViewWithParam(true, false);
	    }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mWebViewPreviousState == PAGE_STARTED) {
				mLoadingView.showViewWithParam(false, false);
			}			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.log("load url="+url);
			if(url.startsWith("purchase://ereader")) {
				String[] responses = url.split("/");
				int responseCode = Integer.valueOf(responses[3]);				
				Util.log("response code="+responseCode);
				// The full redirect URL goes in payment_response so the listener can read the
				// payload as well.
				JSONObject edition = new JSONObject();
				try {
					edition.put("edition_id", edition_id);
					edition.put("edition_name", edition_name);
					edition.put("edition_position", edition_position);
					edition.put("edition_code", edition_code);
					edition.put("payment_response", url);
					edition.put("bundle_subscription_code", bundle_subscription_code);
				} catch (Exception e) {
					Util.log("PAYMENT====payment error ="+e);
				}
								
				if(responseCode == 200) {
					// For 200, the payload "edition:A~B" becomes ["A", "B"], and each code gets
					// its own success event with an empty name.
					String[] temp = responses[5].replace("edition:", "").split("~");
					JSONArray requestEdition = new JSONArray();
					for (int i = 0; i < temp.length; i++) {
						requestEdition.put(temp[i]);
						
						try {
							sentAnalyticsEvent(temp[i],"");
						} catch (Exception ex) {
							Logging.setLog(Logging.LOGTYPE.error, "", "error analytics payment success.", ex);
						}
					}
					if (mPurchaseListener != null) mPurchaseListener.PurchaseOnResponse(responseCode, edition);												
					finish();					
				} else {
					// Every non-200 code sets the base class's finish-after-dialog flag before any
					// dialog below is shown.
					setIsShouldFinishedAfterDialog(true);
					if (responseCode == 400) {
						// Code 400 shows nothing here and only reaches the failure event below.
						;
					}
					else if(responseCode == 201) {
						// For 201, the URL-decoded payload is the "token:..~id:..~number:.."
						// string; returning here skips the failure event below.
						showPaymentWithSms(
								getResources().getString(R.string.send_sms_title),
				                getResources().getString( R.string.send_sms_button_caption),
				                getResources().getString( R.string.cancel_sms_button_caption), 
				                URLDecoder.decode(responses[5]));
						
						try {
							sentAnalyticsEvent(edition_code, edition_name);
						} catch (Exception ex) {
							Logging.setLog(Logging.LOGTYPE.error, "", "payment success tcash.", ex);
						}
						
						return true;
					} else if (responseCode == 202) {
						// Code 202 reports to the listener and closes, and it also reaches the
						// Payment Failed event below, like 400 and the error codes.
						if (mPurchaseListener != null) mPurchaseListener.PurchaseOnResponse(responseCode, edition);
						finish();
					} else {
						if (responseCode == 506 ) {
							// Code 506 clears the cached credentials before the failure dialog;
							// other codes only show the decoded payload as the message.
							Auth auth = new Auth(getBaseContext());
		    	    		auth.clearAuthCredentialCache();							
						}
						
						showDialog(getString(R.string.purchase_failed), URLDecoder.decode(responses[5]));	
					}
					
					// analytics
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("edition_code", edition_code);
					parameters.put("edition_name", edition_name);	
					HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
					AppDelegate application = (AppDelegate) getApplication();
					Tracker t = AppDelegate.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
					
					AnalyticsUtil.logEventNew(getBaseContext(), "Payment Failed", parameters, false, t);
				}							
			} else {
				mWebViewPreviousState = PAGE_REDIRECTED;
				// Any URL containing "/cancel/" ends the screen instead of loading.
				if (url.contains("/cancel/")) {
					finish();
				} else {
					view.loadUrl(url);
				}
			}
			// Returning true for every URL means the WebView never navigates on its own;
			// navigation happens only through view.loadUrl above.
			return true;
		}
		
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Util.log("receive error");
				// Any certificate error cancels the load, so the page stays blank rather than
				// loading.
				handler.cancel();
		}
		
	}
	
	/**
	 * Builds the body as key=value pairs joined by "&". Only bundle_subscription_code is
	 * URL-encoded; the other values are appended as they are. bundle_subscription_code and
	 * bundle_code must be non-null, because equals is called on them; an empty string omits the
	 * field. A non-empty bundle_code adds is_bundle=1, and partner_id is added only when preload
	 * is true.
	 */
	public String buildHTTPPost() {
		Auth mAuth = new Auth(this);
		StringBuilder builder = new StringBuilder();
		builder.append("token=" + mAuth.getAccessToken());
		builder.append("&user_id=" + mAuth.getId());
		builder.append("&edition_id=" + this.edition_id);
		builder.append("&edition_code=" + this.edition_code);
		builder.append("&device_id=" + RequestInfo.getDeviceId(this));
		builder.append("&device_model=" + Build.MODEL);
		builder.append("&latitude=" + RequestInfo.getLatitude(this));
		builder.append("&longitude=" + RequestInfo.getLongitude(this));
		builder.append("&os_version=" + Build.VERSION.RELEASE);
		builder.append("&app_version=" + RequestInfo.getVersionName(this));
		// The default locale prints in a form like "en_US".
		builder.append("&device_language=" + Locale.getDefault());
		builder.append("&app_name=" +
				getBaseContext().getString(R.string.SCOOP_APPLICATION_NAME_SERVICE));
		builder.append("&device_imei=" + RequestInfo.getIMEI(this));
		if (!this.bundle_subscription_code.equals(""))
			builder.append("&bundle_subscription_code=" + URLEncoder.encode(this.bundle_subscription_code));
		
		if (is_promo == 1) {
			builder.append("&is_promo=" + is_promo);
		}
		
		if (!this.bundle_code.equals(""))
			builder.append("&is_bundle=1");
		builder.append("&tracking_info=" + this.tracking_info);
		
		builder.append("&app_id=" + getBaseContext().getResources().getInteger(R.integer.SCOOP_APPLICATION_ID));
		if (preload)
			builder.append("&partner_id=" + String.valueOf(this.partner_id));
		
		return builder.toString();
	}
	
	/**
	 * Uses the gateway JSON's "gateway_url" when it is present; if the gateway is null or the key
	 * is missing, the URL stays Global.GATEWAY_URL.
	 */
	private void loadUrl() {
		String postData = buildHTTPPost();
		Util.log("post data="+postData);
		String url = Global.GATEWAY_URL;
		if (gateway != null) {
			try {
				url = gateway.getString("gateway_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mWebView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
	}
	
	/**
	 * Static setter; the listener stays in place for later instances until it is replaced.
	 */
	public static void setPurchaseListener(PurchaseListener purchaseListener) {
		mPurchaseListener = purchaseListener;
	}
	
	/**
	 * Parses a payload such as "token:abc~id:6~number:123" into token "abc", id "6" and number
	 * "123". A part whose value contains ":" splits into more than two pieces and becomes null,
	 * which makes the method return silently. A payload without exactly three "~" parts leaves the
	 * fields as they were.
	 */
	private void showPaymentWithSms (String title, String okButtonTitle, String cancelButtonTitle, String decodedResponse) {
		
		String[] info = decodedResponse.split("~");
		String[] tokenBuffer;
		String[] idBuffer;
		String[] numberBuffer;
		// expected format: token:<value>~id:<value>~number:<value>
		if (info.length == 3) {
			tokenBuffer = info[0].split(":");
			idBuffer = info[1].split(":");
			numberBuffer = info[2].split(":");
			
			mGatewayToken = tokenBuffer.length == 2 ?  tokenBuffer[1] : null;
			mGatewayId = idBuffer.length == 2 ?  idBuffer[1] : null;
			mNumber = numberBuffer.length == 2 ?  numberBuffer[1] : null;
		}
		
		if (mGatewayToken == null ||
			mGatewayId == null ||
			mNumber == null) {
			return;
		}
		
		if (mGatewayId.equals(TcashManager.TCASH_GATEWAY_ID)) {
			// The dialog is built on the UI thread because this is reached from the WebView
			// client's URL callback.
			runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					try {
						DisplayMetrics displaymetrics = new DisplayMetrics();
				        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
						final Dialog dialog = new Dialog(TcashManager.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialog.setContentView(R.layout.payment_with_sms_composer);
						WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				        // Example: a 1080x1920 screen gives 810x960. A width over 480 becomes 740
				        // or 480, and a height over 400 becomes 457 or 390, depending on whether
				        // Util.getDisplayMetric exceeds 200. A width under 240 becomes 230.
				        params.width = (int)(displaymetrics.widthPixels * PROMO_DIALOG_WIDTH);
				        params.height = (int)(displaymetrics.heightPixels * PROMO_DIALOG_HEIGHT);
				        if (params.width < 240) {
				        	params.width = 230;
				        } else if (params.width > 480) {
				        	if (Util.getDisplayMetric(TcashManager.this)>200)
				        		params.width = 740;
				        	else
				        		params.width = 480;
				        }
				        if (params.height > 400) {
				        	if (Util.getDisplayMetric(TcashManager.this)>200)
				        		params.height = 457;
				        	else
				        		params.height = 390;
				        }
				        
				        dialog.getWindow().setAttributes(params);
				        final EditText pin = (EditText)dialog.findViewById(R.id.pin);
						final TextView title_tv = (TextView)dialog.findViewById(R.id.dialog_title);
						final TextView sms_information_tv = (TextView)dialog.findViewById(R.id.sms_information);
						okButton = (Button)dialog.findViewById(R.id.button_ok);
						Button cancelButton = (Button)dialog.findViewById(R.id.button_cancel);
						title_tv.setText(title);
						
						pin.setHint(R.string.pin_tcash_hint);
						okButton.setText(okButtonTitle);
						cancelButton.setText(cancelButtonTitle);
						
						// A PIN that is empty after trimming is refused. Otherwise the button is
						// disabled until checkout fails or an SMS broadcast arrives, which blocks
						// a second submit, and the untrimmed PIN is stored for sendSMS.
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								if (pin.getText().toString().trim().equals("")) {
									Toast.makeText(TcashManager.this, "PIN cannot be empty.", Toast.LENGTH_SHORT).show();
								} else {
									okButton.setEnabled(false);
									pinString = pin.getText().toString();
									Toast.makeText(TcashManager.this, "Sending SMS, please wait\ufffd", Toast.LENGTH_LONG).show();
									sendData(true);								 
								}
							}
						});
						
						cancelButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						dialog.show(); 
					} catch (Exception ex) {
						Logging.setLog(Logging.LOGTYPE.error, "", "showing payment with sms.", ex);
					}
				}				
			});
		} else if (mGatewayId.equals(TcashManager.TPULSA_GATEWAY_ID)) {
			// Gateway 7 needs no PIN: it shows the loading view and checks out straight away.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLoadingView.showViewWithParam(true, false);
					Toast.makeText(TcashManager.this, "Sending SMS, please wait\ufffd", Toast.LENGTH_LONG).show();
					sendData(false);
				}
			});
		}
	}
	
	/**
	 * Posts {"request":{"auth":{user_id, token},"data":{name, payment_gateway, response,
	 * sms_text}}}. The name is set only for the two known gateway ids. Callers pass the masked SMS
	 * text.
	 */
	public static void saveSendSMSFormatToLog(Context mContext, String smsFormat, String response, String gatewayId) {
		JSONObject reqData = new JSONObject();
		JSONObject reqDataRequest = new JSONObject();
		JSONObject reqAuth = new JSONObject();
		JSONObject reqDataRequestData = new JSONObject();
		try {
			Auth mAuth = new Auth(mContext);
			reqAuth.put("user_id", String.valueOf(mAuth.getId()));
			reqAuth.put("token",	String.valueOf(mAuth.getAccessToken()));
			if (gatewayId.equals(TCASH_GATEWAY_ID)) {
				reqDataRequestData.put("name",	"TCash SMS Log");
			} else if (gatewayId.equals(TPULSA_GATEWAY_ID)) {
				reqDataRequestData.put("name",	"TelkomSmsPull Log");
			}
			reqDataRequestData.put("payment_gateway",	gatewayId);
			reqDataRequestData.put("response",	response);
			reqDataRequestData.put("sms_text",	smsFormat);
			
			reqDataRequest.put("auth",	reqAuth);
			reqDataRequest.put("data",	reqDataRequestData);
			
			reqData.put("request",	reqDataRequest);
			
			sendLog(reqData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Posts on a new thread and returns false whatever happens; the outcome is only written to the
	 * log.
	 */
	public static boolean sendLog (final String jsonString) {
		try {
			Thread thread =	new Thread (new Runnable() {				
				@Override
				public void run() {
					HttpRequestBase httpPost = new HttpPost(Global.SAVE_SEND_SMS_TO_LOG);
					httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
					try {
						((HttpEntityEnclosingRequest) httpPost).setEntity(new StringEntity(jsonString,"UTF-8"));  
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			
					HttpParams httpParameters = new BasicHttpParams();
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					HttpResponse response;
					try {
						response = httpclient.execute(httpPost);
						response.getStatusLine().getStatusCode();
						String responseString = EntityUtils.toString(response.getEntity());
						// Reads the request body back so the log line shows both what was sent and
						// what came back.
						String request = EntityUtils.toString(((HttpEntityEnclosingRequest) httpPost).getEntity());
						Logging.setLog(Logging.LOGTYPE.warn, "", "sendLog: " + request + "\n\r" + responseString, null);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		
			thread.start();
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "send sms log.", ex);
		}

		
		return false;
	}
	
	
	/**
	 * Posts gateway_token and user_id to Global.TCASH_CHECKOUT. The reply arrives through
	 * onTaskRequestSuccess or one of the two failure callbacks.
	 */
	private void sendData(boolean isTCash) {

		try {
			HttpService httpService = new HttpService();
	        try {
	        	Auth auth  = new Auth(getBaseContext());
	        	String data = "gateway_token=" + mGatewayToken + "&user_id=" + String.valueOf(auth.getId());
	        	TaskConnection taskConnection = new TaskConnection(this);
	        	taskConnection.setUrl(Global.TCASH_CHECKOUT);
	        	taskConnection.setRequest(data);
	        	taskConnection.setRequestMethod("POST");
	        	taskConnection.setTaskConnectionListener(this);
	        	taskConnection.executeRequest();
	        } catch (Exception e) {
	        	Logging.setLog(Logging.LOGTYPE.error,"", "CLIENT PROTOCOL EXCEPTION: " + e.toString(), e);
	        }
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "send data.", ex);
		}		
	}
	
	/**
	 * Expects {"response":{"code":"200","data":{"price":...}}}. Code "200" replaces mPrice and
	 * sends the SMS; any other code shows the server's message in the failure dialog.
	 */
	private void parseResponseToJSON(String response) {
		try {
			JSONObject jsonOBJ = new JSONObject(response);
			JSONObject jsonResponse = jsonOBJ.getJSONObject("response");
			String responseCode = jsonResponse.getString("code");
			if (responseCode.equals("200")) {				
				mPrice = jsonResponse.getJSONObject("data").getString("price");
				sendSMS();							
			} else {
				showDialog(getString(R.string.purchase_failed), jsonResponse.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPreExecute() {}
	
	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		parseResponseToJSON(response.toString());
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject responseError) {
		onCheckoutFailed();
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
		onCheckoutFailed();
	}
	
	/**
	 * Re-enables the PIN button and hides the loading view so the user can retry.
	 */
	private void onCheckoutFailed() {
		if (okButton != null) okButton.setEnabled(true);
		mLoadingView.showViewWithParam(false, false);
		Toast.makeText(TcashManager.this, "Checkout failed, please try again.", Toast.LENGTH_SHORT).show();
	}
	
	private void sendSMS() {
		// With price "5000", PIN "1234", token "abc" and user 42, the text is "PAY SCOOP 5000 1234
		// abc#42". The log copy puts "****" in place of the PIN and appends " to " plus the
		// number.
		final String SMS_CODE = "PAY SCOOP %s %s %s#%s";
		final String SENT = "SMS_SENT";
		final String DELIVERED = "SMS_DELIVERED";
		// Both intents use request code 0 and fixed actions; the receivers registered below match
		// on those actions.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);
		Auth auth  = new Auth(getBaseContext());
		String mUserId = String.valueOf(auth.getId());
		String mToken = auth.getAccessToken();
		String smsFormatTemp = String.format(SMS_CODE, mPrice, pinString, mGatewayToken, mUserId);
		final String smsFormat = smsFormatTemp;
		final String smsFormatLog = String.format("%s to %s", String.format(SMS_CODE, mPrice, "****", mGatewayToken, mUserId), mNumber);
		Log.d("PAYPAL", "SMS composed to " + mNumber);
		try {
			// Drops the receivers from an earlier attempt so a retry does not leave several
			// receivers each logging and toasting.
			if (sentReceiver != null) unregisterReceiver(sentReceiver);
			if (deliverReceiver != null) unregisterReceiver(deliverReceiver);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "unreg service", ex);
		}
		
		sentReceiver = new BroadcastReceiver(){			
			@Override
            public void onReceive(Context arg0, Intent arg1) {
				if (okButton != null) okButton.setEnabled(true);
				// RESULT_OK logs, toasts and closes the screen. The four listed error codes log
				// and toast, leaving the dialog open with its button re-enabled; any other result
				// code logs nothing.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					saveSendSMSFormatToLog(getBaseContext(), smsFormatLog, "SMS sent", mGatewayId);					
					Toast.makeText(getBaseContext(), "SMS sent", Toast.LENGTH_SHORT).show();
					
					try {
						finish();
					} catch (Throwable t) {
					}					
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					saveSendSMSFormatToLog(getBaseContext(), smsFormatLog, "Generic failure", mGatewayId);					
					Toast.makeText(getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();                        
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					saveSendSMSFormatToLog(getBaseContext(), smsFormatLog, "No service", mGatewayId);					
					Toast.makeText(getBaseContext(), "No service", Toast.LENGTH_SHORT).show();                        
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					saveSendSMSFormatToLog(getBaseContext(), smsFormatLog, "Null PDU", mGatewayId);					
					Toast.makeText(getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();                        
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					saveSendSMSFormatToLog(getBaseContext(), smsFormatLog, "Radio off", mGatewayId);					
					Toast.makeText(getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();                        
					break;
				}	
				
				mLoadingView.showViewWithParam(false, false);

			}
		};
		
		registerReceiver(sentReceiver, new IntentFilter(SENT));
		deliverReceiver  = new BroadcastReceiver(){			
			@Override
            public void onReceive(Context arg0, Intent arg1) {
				if (okButton != null) okButton.setEnabled(true);
				// A delivery report of RESULT_OK also closes the screen; RESULT_CANCELED logs "SMS
				// not delivered".
				switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        saveSendSMSFormatToLog(getBaseContext(), smsFormatLog, "SMS delivered", mGatewayId);						
                    	Toast.makeText(getBaseContext(), "SMS delivered", Toast.LENGTH_SHORT).show();
                    	
                    	try {
    						finish();
    					} catch (Throwable t) {
    					}
                        break;
                    case Activity.RESULT_CANCELED:
                        saveSendSMSFormatToLog(getBaseContext(), smsFormatLog, "SMS not delivered", mGatewayId);                        
                    	Toast.makeText(getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();                        
                        break;                        
                }
				
				mLoadingView.showViewWithParam(false, false);
			}
		};
		
		registerReceiver(deliverReceiver, new IntentFilter(DELIVERED));
		SmsManager sms = SmsManager.getDefault();		
		// Sends to the number from the 201 payload; the two pending intents trigger the receivers
		// above.
		sms.sendTextMessage(mNumber, null, smsFormat, sentPI, deliveredPI);
	}
	
	/**
	 * Logs "Payment Success" to the tracker, then adds currency "USD", mPrice and content_type for
	 * the Facebook event. For every category except 2, edition_name becomes the part before the
	 * first "/", so "Brand/Issue 5" gives "Brand". content_type ends up "Single" when there is no
	 * bundle subscription code and "Subscription" otherwise.
	 */
	private void sentAnalyticsEvent(String edition_code,String edition_name) throws Exception {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("edition_code", edition_code);
		parameters.put("edition_name", edition_name);
		
		HashMap<Global.TrackerName, Tracker> mTrackers = new HashMap<Global.TrackerName, Tracker>();
		AppDelegate application = (AppDelegate) getApplication();
		Tracker t = AppDelegate.getTracker(Global.TrackerName.APP_TRACKER, mTrackers);
		AnalyticsUtil.logEventNew(getBaseContext(), "Payment Success", parameters, false, t);
		
		//facebook analytics
		parameters.put("currency_name", "USD");
		parameters.put("price", mPrice);
		String[] brandName = edition_name.split("\\/");	
		String content_type = "paypal".concat(" ");
		switch (this.media_category_id) {
			case 2:
				content_type.concat("Book");
				break;
			case 1:
				parameters.put("edition_name", brandName[0]);
				content_type.concat("Magazine");
				break;
			case 3:
				parameters.put("edition_name", brandName[0]);
				content_type.concat("Newspaper");
				break;
			default:
				parameters.put("edition_name", brandName[0]);
				content_type.concat("Magazine");
		}
		if (this.bundle_subscription_code.equals("")) {
			content_type = "Single";
		} else {
			content_type = "Subscription";
		}
		parameters.put("content_type", content_type);
		
		//analytics facebook
		FBAppEventUtil fbAppEvent = new FBAppEventUtil();
		fbAppEvent.startSessionWithFBAppEvent(this.getBaseContext());
		fbAppEvent.logEventWithFBAppEvent(this.getBaseContext(),"Payment Success", parameters);
		t.setScreenName("Payment Confirmation Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public int getPartnerId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		// Returns 0 when no partner id is stored.
		int partner_id = sharedPreferences.getInt("pref.partner.id", 0);
		return partner_id;
	}
	
	public boolean getPreloadStatus(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		// Returns false when no preload flag is stored.
		boolean preloadStatus = sharedPreferences.getBoolean("pref.preload", false);
		
		return preloadStatus;
	}
}
