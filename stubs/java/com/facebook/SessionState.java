package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x enum com.facebook.SessionState. No Facebook service is
 * reachable here, so no state of this stand-in is an open one: a session is created, and an
 * attempt to open it ends in CLOSED_LOGIN_FAILED.
 */
public enum SessionState {
	CREATED,
	OPENING,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened() {
		return false;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
