/*
 * Account flows through UserManager and Auth against the backend: registration, login keeping the
 * tokens, a wrong password, profile update, resent verification, the device limit with
 * deauthorize, and access token refresh. Every request in a test reports to the one Calls queue,
 * and the test awaits the events in the order it made the requests. Calls.register and
 * Calls.signIn use their own listeners, so their events never land in this queue.
 */
package com.torberio.scoop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.torberio.scoop.BackendCalls;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final Context context = AppDelegate.getContext();
	private final Calls calls = new Calls();

	/**
	 * A new UserManager per request, all wired to the same Calls, so events from every manager
	 * queue together.
	 */
	private UserManager users() {
		UserManager users = new UserManager(context);
		users.setUserRequestListener(calls);
		return users;
	}

	@Test
	public void registerCreatesAnUnverifiedAccount() throws Exception {
		// A fresh timestamped email keeps this registration from colliding with accounts made by
		// other tests.
		users().requestRegister(Calls.newEmail(), Calls.PASSWORD, "");
		Calls.Event e = calls.await("ok");
		assertEquals(UserManager.REGISTER_TAG, e.tag);
		// For user callbacks, Calls stores the requestId argument as the event code, so 201 here
		// comes from that argument.
		assertEquals(201, e.code);
		assertFalse(e.json().getBoolean("is_verified"));
	}

	@Test
	public void loginKeepsTheTokenInAuth() throws Exception {
		String email = Calls.register(context);
		users().requestLogin(email, Calls.PASSWORD, true);
		JSONObject reply = calls.await("ok").json();
		Auth auth = new Auth(context);
		assertTrue(auth.isCredentialValid());
		// Auth reads back from preferences the token, user id and email that login stored.
		assertEquals(reply.getString("access_token"), auth.getAccessToken());
		assertEquals(reply.getInt("user_id"), auth.getId());
		assertEquals(email, auth.getEmail());
	}

	@Test
	public void wrongPasswordReachesTheFailureCallback() throws Exception {
		users().requestLogin(Calls.register(context), "wrong", true);
		Calls.Event e = calls.await("failed");
		assertEquals(400, e.code);
		assertEquals("Incorrect email or password", e.json().getString("user_message"));
		// A refused login must leave Auth without valid credentials.
		assertFalse(new Auth(context).isCredentialValid());
	}

	@Test
	public void updateProfileReturnsTheNewProfile() throws Exception {
		Calls.signIn(context);
		users().requestUpdateUser("Ann", "Lee", "2", "1990-02-03", new Auth(context).getUserId());
		JSONObject reply = calls.await("ok").json();
		assertEquals("Ann", reply.getString("first_name"));
		// A birthdate sent as a plain date comes back with a midnight time part.
		assertEquals("1990-02-03T00:00:00", reply.getString("birthdate"));
	}

	@Test
	public void resendVerificationSendsTheMailAgain() throws Exception {
		String email = Calls.signIn(context);
		String userId = new Auth(context).getUserId();
		users().requestResendVerificationEmail(userId);
		assertEquals(UserManager.RESEND_VERIFICATION_EMAIL_TAG, calls.await("ok").tag);
		// Filters the backend's mail log to this user's address. Two mails are expected, the first
		// from registration and the second from the resend. The later one carries the claim link
		// with the user id and a code.
		JSONArray mails = BackendCalls.call("GET", "v1/logs/mails", null, null).getJSONArray("mails");
		List<String> links = new ArrayList<String>();
		for (int i = 0; i < mails.length(); i++)
			if (mails.getJSONObject(i).getString("to").equals(email))
				links.add(mails.getJSONObject(i).getString("text"));
		assertEquals(2, links.size());
		assertTrue(links.get(1).contains("v1/bonuses/claim?user_id=" + userId + "&code="));
	}

	/** The login screen's flow: a device beyond the limit is refused, deauthorize frees it. */
	@Test
	public void deauthorizeLetsALoginBeyondTheDeviceLimitThrough() throws Exception {
		String email = Calls.register(context);
		// Each pass sets a new ANDROID_ID, so the backend sees four devices. Logins one to three
		// are awaited as ok; the fourth is left in the queue and awaited below as the refusal.
		for (int i = 1; i <= 4; i++) {
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + i);
			users().requestLogin(email, Calls.PASSWORD, true);
			if (i < 4)
				calls.await("ok");
		}
		Calls.Event refused = calls.await("failed");
		// The refusal carries Global's deauthorize error code in error_code.
		assertEquals(Global.DEAUTHORIZE_STATUS_CODE_CAS, refused.json().getInt("error_code"));

		// Deauthorize sends the password hashed with SHA1 through Util.HashString, not the plain
		// password. After it succeeds, the same fourth device can log in.
		users().requestDeauthorizeDevices(email, Util.HashString("SHA1", Calls.PASSWORD, "PASSWORD_SALT_PLACEHOLDER"));
		assertEquals(UserManager.DEAUTHORIZE_CAS, calls.await("ok").tag);
		users().requestLogin(email, Calls.PASSWORD, true);
		calls.await("ok");
	}

	/** The points request of a user whose access token has gone stale (refresh token as given). */
	private TaskConnection staleRequest(String refreshToken) throws Exception {
		Calls.signIn(context);
		// Overwrites the stored access token so the next authorized request is refused. A non-null
		// refresh token also replaces the stored one; null keeps the one from sign-in.
		SharedPreferences.Editor prefs = context.getSharedPreferences("com.torberio.scoop", 0).edit().putString("Prefs.Auth.AccessToken", "stale");
		if (refreshToken != null)
			prefs.putString("Prefs.Auth.RefreshToken", refreshToken);
		prefs.commit();
		Auth auth = new Auth(context);
		TaskConnection points = new TaskConnection(context);
		points.setUrl(Global.COR_GET_SCOOP_POINTS + auth.getUserId());
		points.setRequestMethod("GET");
		points.setNeedAuthorization(true);
		// The authorization is read after the overwrite, so the request carries the stale token.
		points.setAuthorizationValue(auth.getAuthorization());
		points.setTaskConnectionListener(calls);
		return points;
	}

	/** A request refused for a stale token is sent again after Auth refreshes the token. */
	@Test
	public void staleTokenIsRefreshedAndTheRequestRetried() throws Exception {
		TaskConnection points = staleRequest(null);
		points.executeRequest();
		// The first run reaches onTaskRequestFailed with code 401.
		assertEquals(401, calls.await("failed").code);

		Auth auth = new Auth(context);
		// requestRefreshToken fetches a new token and sends the same TaskConnection again. That
		// request then succeeds with 0 available points for a new account.
		auth.requestRefreshToken(points);
		assertEquals(0, calls.await("ok").json().getInt("available_points"));
		assertNotEquals("stale", auth.getAccessToken());
	}

	/** A refused refresh reaches the request's listener as 401, which signs the user out (GlobalPaymentFragment). */
	@Test
	public void refusedRefreshIsReportedAsUnauthorized() throws Exception {
		// The request is never executed here, so the only event is the refresh's own failure.
		new Auth(context).requestRefreshToken(staleRequest("revoked"));
		Calls.Event e = calls.await("failed");
		assertEquals("Refresh token tag", e.tag);
		assertEquals(401, e.code);
	}
}
