package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3.x class com.facebook.UiLifecycleHelper. It makes sure an active
 * (created, never open) session exists and passes activity results to it; no session opens, so
 * there is nothing else to follow.
 */
public class UiLifecycleHelper {
	private final Activity activity;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.getActiveSession();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}
}
