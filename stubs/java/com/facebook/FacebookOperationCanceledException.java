package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x class com.facebook.FacebookOperationCanceledException (an
 * operation the user cancelled). Only its type is used by the app.
 */
public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
