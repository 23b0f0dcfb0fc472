/*
 * Stores the signed-in user's identity, tokens and flags in one private SharedPreferences file;
 * every getter reads the file again rather than caching in fields. Login replies pass through
 * saveToken and saveAuthCredentialToCache, then isCredentialValid and getAuthorization build the
 * Basic header from the stored id and access token. requestRefreshToken posts the refresh token,
 * saves the new tokens and sends a fresh copy of the request that needed them. Writes use commit,
 * so each value is on disk when its setter returns.
 */
package com.torberio.scoop.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.receiver.ReminderRemoveReferalCafeReceiver;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's credentials and tokens, kept in the app's preferences
 * ("com.torberio.scoop"), with the flags that follow the user between screens.
 */
public class Auth {

	/**
	 * Shared by the instance and static accessors; renaming it would leave all saved values behind
	 * in the old file.
	 */
	private static final String PREFS = "com.torberio.scoop";

	private Context context;

	public Auth(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return prefs(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
	}

	/** Keeps the tokens of a login or refresh reply. */
	public void saveToken(JSONObject reply) {
		SharedPreferences.Editor editor = prefs().edit();
		// With no access_token the fallback is null, and putString with null removes the key, so
		// isCredentialValid turns false.
		editor.putString("Prefs.Auth.AccessToken", reply.optString("access_token", null));
		// A reply without a refresh_token keeps the one already stored.
		if (reply.has("refresh_token"))
			editor.putString("Prefs.Auth.RefreshToken", reply.optString("refresh_token"));
		editor.putString("Prefs.Auth.Scope", reply.optString("scope", ""));
		editor.commit();
	}

	/**
	 * Keeps the user of a login or profile reply. A cafe partner account's sign-in reply carries the
	 * cafe's referral code: it is kept, and removed a week later by ReminderRemoveReferalCafeReceiver.
	 */
	public void saveAuthCredentialToCache(JSONObject reply) {
		SharedPreferences.Editor editor = prefs().edit();
		// Prefers user_id, then id: {"id": 7} gives 7. When neither is present the result is 0,
		// and the stored id is left unchanged.
		int id = reply.optInt("user_id", reply.optInt("id", 0));
		if (id != 0)
			editor.putInt("Prefs.Auth.Id", id);
		// Absent or JSON-null fields keep their old stored values instead of being cleared.
		putIfPresent(editor, reply, "email", "Prefs.Auth.Email");
		putIfPresent(editor, reply, "first_name", "Prefs.Auth.FirstName");
		putIfPresent(editor, reply, "last_name", "Prefs.Auth.LastName");
		putIfPresent(editor, reply, "gender", "Prefs.Auth.Gender");
		putIfPresent(editor, reply, "birthdate", "Prefs.Auth.BirthDate");
		putIfPresent(editor, reply, "referral_id", "Prefs.Auth.ReferralId");
		if (reply.has("is_verified"))
			editor.putBoolean("Prefs.Auth.Verified", reply.optBoolean("is_verified"));
		putIfPresent(editor, reply, "cafe_referral_code", "Prefs.Referal.Cafe");
		editor.commit();
		// isNull is also true for an absent key, so the removal alarm is set only when the reply
		// carries a non-null code.
		if (!reply.isNull("cafe_referral_code"))
			new ReminderRemoveReferalCafeReceiver().setAlarmReminder(context, "Auth.saveAuthCredentialToCache");
	}

	private static void putIfPresent(SharedPreferences.Editor editor, JSONObject reply, String key, String prefKey) {
		if (reply.has(key) && !reply.isNull(key))
			editor.putString(prefKey, reply.optString(key));
	}

	public boolean isCredentialValid() {
		// Needs both a non-zero id and a stored access token.
		return getId() != 0 && getAccessToken() != null;
	}

	/** The Authorization header: base64 of "user id:access token". */
	public String getAuthorization() {
		if (!isCredentialValid())
			return null;
		// Id 42 and token "abc" encode "42:abc"; NO_WRAP keeps the header value on one line.
		return "Basic " + Base64.encodeToString((getId() + ":" + getAccessToken()).getBytes(), Base64.NO_WRAP);
	}

	public int getId() {
		// 0 stands for no signed-in user.
		return prefs().getInt("Prefs.Auth.Id", 0);
	}

	public String getUserId() {
		// Gives "0" when no user is stored.
		return String.valueOf(getId());
	}

	public String getEmail() {
		return prefs().getString("Prefs.Auth.Email", "");
	}

	public String getFirstName() {
		return prefs().getString("Prefs.Auth.FirstName", "");
	}

	public String getLastName() {
		return prefs().getString("Prefs.Auth.LastName", "");
	}

	public String getGender() {
		return prefs().getString("Prefs.Auth.Gender", "");
	}

	public String getAccessToken() {
		return prefs().getString("Prefs.Auth.AccessToken", null);
	}

	public String getToken() {
		return getAccessToken();
	}

	public String getRefreshToken() {
		return prefs().getString("Prefs.Auth.RefreshToken", null);
	}

	/** The form body that asks AUTH_URL_CAS for a new token. */
	public String getRequestRefreshToken(String grantType, String scope, int userId, String refreshToken) {
		// Example: "refresh_token", a scope, 42 and "r1" give
		// "grant_type=refresh_token&scope=...&user_id=42&refresh_token=r1&device_id=" followed by
		// the device id.
		return "grant_type=" + grantType + "&scope=" + scope + "&user_id=" + userId
				+ "&refresh_token=" + refreshToken + "&device_id=" + getDeviceId();
	}

	/**
	 * Asks AUTH_URL_CAS for a new token; once it is saved, a copy of retry goes out again with the
	 * new Authorization. When the refresh fails, retry's listener hears it under the tag
	 * "Refresh token tag" (the refresh reply, or the connection error code).
	 */
	public void requestRefreshToken(final TaskConnection retry) {
		// Captured before the refresh starts, so a failed refresh reaches the original caller's
		// listener.
		final TaskConnection.TaskConnectionListener retryListener = retry.getTaskConnectionListener();
		TaskConnection task = new TaskConnection(context);
		task.setUrl(Global.AUTH_URL_CAS);
		task.setHeader("application/x-www-form-urlencoded");
		// Both scopes go in one space-separated value; the id and refresh token are read when this
		// line runs.
		task.setRequest(getRequestRefreshToken("refresh_token",
				"can_read_write_public_ext can_read_write_public_cafe_partnership", getId(), getRefreshToken()));
		task.setTag("Refresh token tag");
		task.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				// Saving first is required: getAuthorization below reads the new token from
				// preferences.
				saveToken(response);
				// A copy is needed because the original task has already run, and an AsyncTask
				// cannot run twice.
				TaskConnection again = retry.copy();
				// This may be null if the reply had no access_token, since saveToken then removed
				// the stored token.
				again.setAuthorizationValue(getAuthorization());
				again.executeRequest();
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				// The original request may have been built without a listener.
				if (retryListener != null)
					retryListener.onTaskRequestFailed(tag, response);
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
				if (retryListener != null)
					retryListener.onTaskConnectionFailedWithErrorCode(tag, errorCode);
			}
		});
		task.executeRequest();
	}

	public void clearAuthCredentialCache() {
		// Tokens are not touched here; removeAllToken clears them separately.
		prefs().edit().remove("Prefs.Auth.Id").remove("Prefs.Auth.Email").remove("Prefs.Auth.FirstName")
				.remove("Prefs.Auth.LastName").remove("Prefs.Auth.Gender").remove("Prefs.Auth.BirthDate")
				.remove("Prefs.Auth.ReferralId").remove("Prefs.Auth.Verified").remove("Prefs.Referal.Cafe").commit();
	}

	public void removeAllToken() {
		prefs().edit().remove("Prefs.Auth.AccessToken").remove("Prefs.Auth.RefreshToken")
				.remove("Prefs.Auth.Scope").commit();
	}

	/** The "auth" object of a request envelope. */
	public JSONObject toJSONObject() {
		// The user id goes out as text, for example "0" with no user. A null token removes the
		// "token" key instead of writing null.
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", getUserId());
			json.put("token", getAccessToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getDeviceId() {
		// Static and read through the application context, so it works without an Auth instance.
		return Settings.Secure.getString(AppDelegate.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getBirthDate(Context context) {
		return prefs(context).getString("Prefs.Auth.BirthDate", "");
	}

	public static String getReferralId(Context context) {
		// Null when none is stored, unlike getBirthDate, which gives "".
		return prefs(context).getString("Prefs.Auth.ReferralId", null);
	}

	public static void setConnectWithFacebook(Context context, boolean connected) {
		prefs(context).edit().putBoolean("Prefs.Auth.ConnectFacebook", connected).commit();
	}

	public static void setConnectWithFacebookSession(Context context, String fbAccessToken) {
		prefs(context).edit().putString("Prefs.Auth.ConnectFacebook.Session", fbAccessToken).commit();
	}

	public static void setConnectWithFacebookTemporary(Context context, boolean connected) {
		prefs(context).edit().putBoolean("Prefs.Auth.ConnectFacebook.Temporary", connected).commit();
	}

	public boolean isVerifiedUser() {
		return prefs().getBoolean("Prefs.Auth.Verified", false);
	}

	public void setVerifedUser(boolean verified) {
		prefs().edit().putBoolean("Prefs.Auth.Verified", verified).commit();
	}

	public boolean isCafePartnership() {
		// Derived only from the stored code, so it turns false once removeReferalCodeCafe runs.
		return getReferalCodeCafe() != null;
	}

	public String getReferalCodeCafe() {
		return prefs().getString("Prefs.Referal.Cafe", null);
	}

	public String getReferalCode() {
		// Returns the same stored cafe code.
		return getReferalCodeCafe();
	}

	public void removeReferalCodeCafe() {
		prefs().edit().remove("Prefs.Referal.Cafe").commit();
	}

	public boolean isGAFromUrlScheme() {
		// False until setGAFromUrlScheme(true) stores it.
		return prefs().getBoolean("Prefs.GA.UrlScheme", false);
	}

	public void setGAFromUrlScheme(boolean value) {
		prefs().edit().putBoolean("Prefs.GA.UrlScheme", value).commit();
	}

	public String getUtmSourceFromUrlScheme() {
		return prefs().getString("Prefs.GA.UtmSource", null);
	}

	public void setUtmSourceFromUrlScheme(String value) {
		prefs().edit().putString("Prefs.GA.UtmSource", value).commit();
	}

	public String getUtmCampaignFromUrlScheme() {
		return prefs().getString("Prefs.GA.UtmCampaign", null);
	}

	public void setUtmCampaignFromUrlScheme(String value) {
		prefs().edit().putString("Prefs.GA.UtmCampaign", value).commit();
	}

	public String getActivityIdForClearGAnalytic() {
		return prefs().getString("Prefs.GA.ClearActivityId", null);
	}

	public void setActivityIdForClearGAnalytic(String value) {
		prefs().edit().putString("Prefs.GA.ClearActivityId", value).commit();
	}

	public boolean isClearGAUrlScheme() {
		return prefs().getBoolean("Prefs.GA.ClearUrlScheme", false);
	}

	public void setClearGAUrlScheme(boolean value) {
		prefs().edit().putBoolean("Prefs.GA.ClearUrlScheme", value).commit();
	}

	public boolean isDetailPageFromUrlScheme() {
		return prefs().getBoolean("Prefs.DetailPage.UrlScheme", false);
	}

	public void setDetailPageFromUrlScheme(boolean value) {
		prefs().edit().putBoolean("Prefs.DetailPage.UrlScheme", value).commit();
	}
}
