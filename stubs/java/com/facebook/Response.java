package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x class com.facebook.Response (the answer to a Graph request).
 * Only passed to callbacks; no request reaches Facebook here.
 */
public class Response {

	Response() {
	}
}
