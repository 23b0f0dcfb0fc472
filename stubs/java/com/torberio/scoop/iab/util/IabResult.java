package com.torberio.scoop.iab.util;

/**
 * Stand-in for the in-app billing helper's result (Google Play billing v3 "util" IabResult): a
 * response code (0 = OK) and a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
