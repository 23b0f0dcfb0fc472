package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x class com.facebook.Session (sign-in). Sign-in never succeeds:
 * no session opens and no access token is ever given. An open request ends, as the SDK reports a
 * failed login, with the session in CLOSED_LOGIN_FAILED and the request's callback told so on the
 * main thread.
 */
public class Session {

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	/**
	 * Never null here: when no session was set, a new created (not open) one becomes the active
	 * session, as UiLifecycleHelper.onCreate would have made one.
	 */
	public static Session getActiveSession() {
		if (activeSession == null) {
			activeSession = new Session();
		}
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new session the active one and tries to open it; the try fails (see openForRead).
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.failOpen(callback);
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		failOpen(openRequest == null ? null : openRequest.callback);
	}

	private void failOpen(final StatusCallback callback) {
		state = SessionState.CLOSED_LOGIN_FAILED;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.call(Session.this, state, new FacebookException("Facebook sign-in is not available"));
				}
			});
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	/** No token is ever given. */
	public String getAccessToken() {
		return null;
	}

	public String getApplicationId() {
		return null;
	}

	public Date getExpirationDate() {
		return null;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	/** No login activity is ever started, so no result is ours. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}
}
