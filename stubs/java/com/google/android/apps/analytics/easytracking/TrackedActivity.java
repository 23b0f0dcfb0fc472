package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

/**
 * Stand-in for Google Analytics v1 EasyTracker's com.google.android.apps.analytics.easytracking.
 * TrackedActivity: a plain Activity that tracks nothing.
 */
public class TrackedActivity extends Activity {
}
