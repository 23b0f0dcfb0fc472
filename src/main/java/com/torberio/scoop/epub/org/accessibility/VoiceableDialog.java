package com.torberio.scoop.epub.org.accessibility;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

/**
 * General purpose Accessible (Voiceable) dialog.
 *
 */
public class VoiceableDialog extends Dialog {

	/**
	 * Simple Constructor.
	 *
	 * @param context
	 */
	public VoiceableDialog(final Context context) {
		super(context);
	}

	/*
	 * Shows the text as the dialog title and cancels the dialog after the
	 * given delay.
	 */
	public void popup(final String text, final int time) {
		setTitle(text);
		show();
		// The Handler binds to the calling thread's Looper. Call popup from a thread that has one,
		// such as the UI thread, where the delayed cancel will run.
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				cancel();
			}
		}, time); // milliseconds
	}
}
