package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x class com.facebook.FacebookException (an unchecked error of
 * the SDK).
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
