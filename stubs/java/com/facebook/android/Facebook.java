package com.facebook.android;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the old Facebook API class com.facebook.android.Facebook (still shipped in SDK
 * 3.x). A token may be handed in, but no session is ever valid here, so nobody is signed in
 * through it.
 */
public class Facebook {

	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
	}

	public void setAccessExpires(long time) {
	}

	public boolean isSessionValid() {
		return false;
	}

	/** There is no session to end; nothing is sent anywhere. */
	public String logout(Context context) throws MalformedURLException, IOException {
		return "true";
	}
}
