/*
 * Shows a reminder prompt using the confirmation dialog layout. The content index in the launch
 * intent picks the message and whether opening the app should also open free magazines. Open
 * starts the splash screen with that flag and closes the prompt, while Cancel only closes it.
 */
package com.torberio.scoop.element;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torberio.scoop.R;
import com.torberio.scoop.SplashScreenActivity;
import com.torberio.scoop.view.CustomTextView;

public class ReminderDialogActivity extends Activity {
	
	/**
	 * Back is ignored, so only the two buttons close the prompt.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_custom_confirmation_dialog);

		final CustomTextView titleView = (CustomTextView) findViewById(R.id.dialog_title);
		final CustomTextView messageView = (CustomTextView) findViewById(R.id.dialog_message);
		final Button okButton = (Button) findViewById(R.id.button_ok);
		final Button cancelButton = (Button) findViewById(R.id.button_cancel);

		titleView.setText(R.string.app_name);

		int idxStrDRC = 0;
		int openFreeMagz = 0;
		// The launching intent must carry extras. Indices 0, 2 and 4, and any unknown value, set
		// open_free_magz to 1, while indices 1 and 3 leave it at 0.
		switch (getIntent().getExtras().getInt("dialogReminderContent", 0)) {
		case 0: idxStrDRC = R.string.dialog_reminder_content_1; openFreeMagz = 1; break;
		case 1: idxStrDRC = R.string.dialog_reminder_content_2; break;
		case 2: idxStrDRC = R.string.dialog_reminder_content_3; openFreeMagz = 1; break;
		case 3: idxStrDRC = R.string.dialog_reminder_content_4; break;
		case 4: idxStrDRC = R.string.dialog_reminder_content_5; openFreeMagz = 1; break;
		default: idxStrDRC = R.string.dialog_reminder_content_1; openFreeMagz = 1; break;
		}
		// Copied into a final local so the click listener can read it.
		final int openFreeMagzFinal = openFreeMagz;
		messageView.setText(idxStrDRC);
		
		okButton.setText(R.string.open);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ReminderDialogActivity.this, SplashScreenActivity.class);
		        intent.putExtra("open_free_magz", openFreeMagzFinal);
		        startActivity(intent);
				
				ReminderDialogActivity.this.finish();
			}
		});
		
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReminderDialogActivity.this.finish();
			}
		});
	}
}
