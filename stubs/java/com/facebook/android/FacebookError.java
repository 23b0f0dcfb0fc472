package com.facebook.android;

/**
 * Stand-in for the old Facebook API class com.facebook.android.FacebookError (an error answered by
 * Facebook).
 */
public class FacebookError extends Throwable {

	public FacebookError(String message) {
		super(message);
	}
}
