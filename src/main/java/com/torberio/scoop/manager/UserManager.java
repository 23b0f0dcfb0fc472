/*
 * Sends user-account requests (login, registration, profile update, verification, device
 * deauthorization, point lookup) over TaskConnection and keeps some per-user values in the
 * "com.torberio.scoop" SharedPreferences file. Each request method builds a fresh TaskConnection,
 * attaches the current authorization from Auth, sets a tag, and registers this object as listener.
 * The three callbacks then use that tag to route the result to the single UserRequestListener.
 * Login is special: a successful first login stores the token and sends the same login again, and
 * only the second success is reported. The isHttp, mEmail and mPasswod fields carry state between
 * those two requests.
 */
package com.torberio.scoop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager implements TaskConnection.TaskConnectionListener {
	
	/**
	 * Tag values come back unchanged in the TaskConnection callbacks and are compared with equals,
	 * so each must stay distinct from the others.
	 */
	public static final String LOGIN_TAG = "login";
	public static final String REGISTER_TAG = "register";
	public static final String CHANGE_PASSWORD_TAG = "change password";
	public static final String UPDATE_PROFILE_TAG = "update profile";
	public static final String RESEND_VERIFICATION_EMAIL_TAG = "resend verification email";
	public static final String CHECK_VERIFIED_USER = "check verified user";
	public static final String DEAUTHORIZE_CAS = "deauthorize cas";
	public static final String SCOOP_POINT_TAG = "scoop point";
	public static final String LOGOUT_TAG = "logout";
	
	/**
	 * Replaced on every request, so it holds only the most recent connection; earlier ones are
	 * still told to call back here.
	 */
	private TaskConnection taskConnection;
	private UserInterface.UserRequestListener userRequestListener;
	private Context context;
	private Auth auth;
	/**
	 * True while the next login success is the first of the pair; success flips it to false, and a
	 * second success or any login failure sets it back to true.
	 */
	private boolean isHttp = true;
	/**
	 * Set in getLoginRequest so the repeated login after a first success can resend the same
	 * credentials.
	 */
	private String mEmail;
	private String mPasswod;
	
	public UserManager(Context pContext) {
		this.context = pContext;
		this.auth = new Auth(this.context);
	}
	
	public void setUserRequestListener(UserInterface.UserRequestListener pUserRequestListener) {
		this.userRequestListener = pUserRequestListener;
	}
	
	/**
	 * The boolean parameter is not read here; the repeat-or-report choice rests on the isHttp
	 * field in onTaskRequestSuccess.
	 */
	public void requestLogin(String email, String password, boolean isHttp) {
		String type = "can_read_write_public_ext can_read_write_public_cafe_partnership";
		
		taskConnection	= new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		// Authorization is read from Auth on each call, so the repeated login picks up whatever
		// processLogin saved from the first response.
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setUrl(Global.AUTH_URL_CAS);
		taskConnection.setHeader("application/x-www-form-urlencoded");
		taskConnection.setRequest(getLoginRequest(email, password, type));
		taskConnection.setTag(LOGIN_TAG);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();	
	}
	
	/**
	 * Builds a form-encoded body: the email is URL-encoded with Uri.encode and the password goes
	 * through Util.HashString with "SHA1". The scope string is appended as given.
	 */
	private String getLoginRequest(String email, String password, String type) {
		mEmail = email;
		mPasswod = password;
		String stringRequest = "grant_type=password&username="+Uri.encode(email)+"&password="+Util.HashString(
			"SHA1", password, "PASSWORD_SALT_PLACEHOLDER")+"&client_id="+RequestInfo.getApp_id(context)+"&scope="+
			type+"&device_id="+Auth.getDeviceId();
		// Only the username is logged, not the password or the body.
		Logging.setLog(Logging.LOGTYPE.info,"Login ScoopCas", "username="+email, null);
		return stringRequest;
	}
	
	public void requestRegister(String pEmail, String pPassword, String pReferral) {
		taskConnection	= new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setUrl(Global.USER_CAS);
		taskConnection.setRequest(getRequestRegister(pEmail, pPassword, pReferral));
		taskConnection.setTaskConnectionListener(this);
		taskConnection.setTag(REGISTER_TAG);
		taskConnection.executeRequest();
	}

	public void requestUpdateUser(String pFirstName, String pLastName, String pGender, 
			String pBirthday, String pUserId) {
		taskConnection	= new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		// The URL template's "{user_id}" token is replaced with the given id before the PUT is
		// sent.
		taskConnection.setUrl(Global.UPDATE_USER_CAS.replace("{user_id}", pUserId));
		taskConnection.setRequestMethod("PUT");
		taskConnection.setRequest(getUpdateProfileRequest(pFirstName, pLastName, pGender, pBirthday));
		taskConnection.setTaskConnectionListener(this);
		taskConnection.setTag(UPDATE_PROFILE_TAG);
		taskConnection.executeRequest();
	}
	
	public void requestResendVerificationEmail(String pUserId) {
		taskConnection	= new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setUrl(Global.RESEND_VERIFICATION_CAS.replace("user_id", pUserId));
		taskConnection.setRequest("");
		taskConnection.setRequestMethod("POST");
		taskConnection.setTaskConnectionListener(this);
		taskConnection.setTag(RESEND_VERIFICATION_EMAIL_TAG);
		taskConnection.executeRequest();
	}
	
	/**
	 * The username and email fields both get the same address. A referral is sent only when not
	 * empty and is uppercased, so "ab12" goes out as "AB12"; pReferral must not be null because
	 * equals is called on it.
	 */
	private String getRequestRegister(String pEmail, String pPassword, String pReferral) {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("username", pEmail);
			jsObject.put("password", 
					Util.HashString("SHA1", pPassword, "PASSWORD_SALT_PLACEHOLDER"));
			jsObject.put("email", pEmail);
			jsObject.put("origin_client_id", RequestInfo.getApp_id(context));
			jsObject.put("callback_url", Global.COR_CLAIM_BONUSES);
			if (!pReferral.equals(""))
				jsObject.put("referral_id", pReferral.toUpperCase());
			SharedPreferences pref = 
					this.context.getSharedPreferences("com.torberio.scoop", 0);
			boolean preload = pref.getBoolean("pref.preload", false);
			// When the preload flag is set, the partner id (0 if never stored) and the device
			// model are added so the server sees where the install came from.
			if (preload) {
				int partnerId = pref.getInt("pref.partner.id", 0);
				jsObject.put("origin_partner_id", partnerId);
				jsObject.put("origin_device_model", Build.MODEL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObject.toString();
	}
	
	@Override
	public void onPreExecute() {
		if (this.userRequestListener != null)
			this.userRequestListener.PreExecute();
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object pTag, int pErrorCode) {
		JSONObject jsResponse = new JSONObject();
		try {
			jsResponse.put("response_code", pErrorCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Resets the login pair, so the next login starts again from a first request.
		if (LOGIN_TAG.equals(pTag))
			isHttp = true;
		if (this.userRequestListener != null)
			this.userRequestListener.onUserRequestFailed(pTag, pErrorCode, jsResponse);
	}

	@Override
	public void onTaskRequestSuccess(Object pTag, JSONObject pResponse) {
		try {
			// If response_code is missing, getInt throws and the catch below drops the result, so
			// the listener hears nothing. A null tag is likewise ignored.
			int responseCode = pResponse.getInt("response_code");
			if (pTag != null) {
				if (pTag.equals(LOGIN_TAG)) {
					// PROCESS LOGIN
					processLogin(pResponse);
					// Login is sent a second time; only the second response is reported
					if (isHttp) {
						// After the first success the field becomes false and requestLogin runs
						// again. When its response arrives, the else branch resets the field and
						// reports only that second response.
						isHttp = false;
						requestLogin(mEmail, mPasswod, isHttp);
					} else {
						isHttp = true;
						if (this.userRequestListener != null)
							this.userRequestListener.onUserRequestSuccess(pTag, responseCode, pResponse);
					}
				} else {
					if (this.userRequestListener != null)
						this.userRequestListener.onUserRequestSuccess(pTag, responseCode, pResponse);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both steps read the same login response. The token is saved before the repeated login is
	 * built, so that request can use it.
	 */
	private void processLogin(JSONObject pResponse) {
		// SAVE AUTHORIZATION
		this.auth.saveToken(pResponse);
		// SAVE AUTHORIZATION CREDENTIAL LOCALY
		this.auth.saveAuthCredentialToCache(pResponse);
	}

	@Override
	public void onTaskRequestFailed(Object pTag, JSONObject pResponse) {
		int responseCode;
		try {
			responseCode = pResponse.getInt("response_code");
		} catch (JSONException e) {
			// A response without response_code is reported as 500.
			responseCode = 500;
			e.printStackTrace();
		}
		if (LOGIN_TAG.equals(pTag))
			isHttp = true;
		if (this.userRequestListener != null)
			this.userRequestListener.onUserRequestFailed(pTag, responseCode, pResponse);
	}
	
	private String getUpdateProfileRequest(String pFirstName, String pLastName,	
			String pGender, String pBirthDay) {
		JSONObject jsRequest = new JSONObject();
		try {
			jsRequest.put("first_name", pFirstName);
			jsRequest.put("last_name", pLastName);
			jsRequest.put("gender", pGender);
			jsRequest.put("birthdate", pBirthDay);
			jsRequest.put("origin_client_id", RequestInfo.getApp_id(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsRequest.toString();
	}

	/**
	 * Returns the string resource R.string.some both when nothing is stored and when the stored
	 * value is "0"; a stored "50" is returned as "50".
	 */
	public static String getBonusPoint(Context pContext) {
		SharedPreferences pref = pContext.getSharedPreferences("com.torberio.scoop", 0);
		String bonusPoint = pref.getString("pref.scoop.bonus", pContext.getResources().getString(R.string.some));
		if (bonusPoint.equalsIgnoreCase("0"))
			bonusPoint = pContext.getResources().getString(R.string.some);
		return bonusPoint;
	}
	
	public static void setBonusPoint(Context pContext, String pPointBonus) {
		SharedPreferences pref = pContext.getSharedPreferences("com.torberio.scoop", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref.scoop.bonus", pPointBonus);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}
	
	/**
	 * Same fallback as getBonusPoint, but for the referral bonus key.
	 */
	public static String getBonusPointReferral(Context pContext) {
		SharedPreferences pref = pContext.getSharedPreferences("com.torberio.scoop", 0);
		String bonusPoint = pref.getString("pref.scoop.bonus.referral", 
				pContext.getResources().getString(R.string.some));
		if (bonusPoint.equalsIgnoreCase("0"))
			bonusPoint = pContext.getResources().getString(R.string.some);
		return bonusPoint;
	}
	
	public static void setBonusPointReferral(Context pContext, String pPointBonusReferral) {
		SharedPreferences pref = pContext.getSharedPreferences("com.torberio.scoop", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref.scoop.bonus.referral", pPointBonusReferral);
		editor.commit();
	}
	
	public void requestDeauthorizeDevices(String pUsername, String pPassword) {
		taskConnection	= new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setUrl(Global.DEAUTHORIZE_AUTH_TOKEN_CAS);
		taskConnection.setRequest(getDeauthorizeRequest(pUsername, pPassword));
		taskConnection.setRequestMethod("POST");
		taskConnection.setTaskConnectionListener(this);
		taskConnection.setTag(DEAUTHORIZE_CAS);
		taskConnection.executeRequest();
	}
	
	/**
	 * Unlike login and register, the password goes into this body unhashed, as received.
	 */
	private String getDeauthorizeRequest(String pUsername, String pPassword) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("username", pUsername);
			jsObj.put("password", pPassword);
			jsObj.put("client_id", RequestInfo.getApp_id(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj.toString();
	}
	
	/**
	 * The URL is built from auth.getUserId() appended to the points endpoint; the pUserId argument
	 * is not read.
	 */
	public void requestScoopPoint(String pUserId) {
		taskConnection	= new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setUrl(Global.COR_GET_SCOOP_POINTS + auth.getUserId());
		taskConnection.setRequest("");
		taskConnection.setRequestMethod("GET");
		taskConnection.setTag(SCOOP_POINT_TAG);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}
	
	/**
	 * Uses the key "Prefs.User.SPoint", which getScoopPoints reads back.
	 */
	public void setPrefSPoint(String pSPoint) {
		Logging.setLog(Logging.LOGTYPE.info, "save SPoints", "SPoints save="+pSPoint, null);
		final SharedPreferences preferences = 
				this.context.getSharedPreferences("com.torberio.scoop", 0);  
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Prefs.User.SPoint", pSPoint);
		editor.commit();
	}
	
	public String getScoopPoints() {
		// Returns "0" when no value has been saved yet.
		String sPoints = this.context.getSharedPreferences("com.torberio.scoop", 0).getString("Prefs.User.SPoint", "0");
		Logging.setLog(Logging.LOGTYPE.info, "SPoints", "SPoints pref="+sPoints, null);
		return sPoints;
	}
	
	public void checkVerifiedUser(String pUserId) {
		taskConnection	= new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		// Asks only for the is_verified field of the user taken from Auth; the reply reaches the
		// listener under CHECK_VERIFIED_USER.
		taskConnection.setUrl(Global.USER_CAS + "/" + auth.getUserId() + "?fields=is_verified");
		taskConnection.setRequest("");
		taskConnection.setRequestMethod("GET");
		taskConnection.setTag(CHECK_VERIFIED_USER);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

}
