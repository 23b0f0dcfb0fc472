package com.torberio.scoop.epub.org.geometerplus.android.fbreader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the EPUB reader program (an FBReader-based activity) that the library opens EPUB
 * files with; no reader is served here. It only shows the name of the file it was given.
 */
public class FBReader extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri file = getIntent().getData();
		TextView name = new TextView(this);
		name.setGravity(Gravity.CENTER);
		name.setText(file == null ? "" : file.getLastPathSegment());
		setContentView(name);
	}
}
