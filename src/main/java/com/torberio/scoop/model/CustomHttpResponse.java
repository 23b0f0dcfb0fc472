package com.torberio.scoop.model;

/**
 * The status code and body of one HTTP exchange made by HttpService. The body is "" when the
 * server sent none; a connection that never got an answer carries 408 (time-out) or 600.
 */
public class CustomHttpResponse {

	private int responseCode;
	private String responseBody = "";

	public CustomHttpResponse(int responseCode, String responseBody) {
		this.responseCode = responseCode;
		this.responseBody = responseBody == null ? "" : responseBody;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
