package com.facebook;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK 3.x class com.facebook.Request (Graph API request). No request
 * reaches Facebook: a "me" request answers with no user.
 */
public class Request {

	public interface GraphUserCallback {
		public void onCompleted(GraphUser user, Response response);
	}

	private final GraphUserCallback callback;

	private Request(GraphUserCallback callback) {
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	public void executeAsync() {
		if (callback != null) {
			callback.onCompleted(null, new Response());
		}
	}
}
