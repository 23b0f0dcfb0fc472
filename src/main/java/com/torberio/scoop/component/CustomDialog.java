/*
 * Builds and shows a yes/no AlertDialog whose buttons pass the clicked button to an optional
 * listener and then close the hosting Activity.
 */
package com.torberio.scoop.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torberio.scoop.R;

public class CustomDialog {

	/* Variables */
	private Context _context;
	private String _message = "";
	private String _title = "";
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	public CustomDialogOnClick _customDialogOnClick;

	public CustomDialog(Context context, String message, String title) {
		_message = message;
		_title = title;
		_context = context;
		// The builder is made here so showDialog can configure it later; the context must be an
		// Activity, since both buttons cast it to one.
		builder = new AlertDialog.Builder(_context);
	}

	public void showDialog() {
		builder.setTitle(_title);
		builder.setMessage(_message);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The listener is read at click time, so it can be set even after showDialog;
				// which is the dialog's positive-button constant.
				if (_customDialogOnClick != null)
					_customDialogOnClick.onClick(which);
				((Activity) _context).finish();
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (_customDialogOnClick != null)
					_customDialogOnClick.onClick(which);
				((Activity) _context).finish();
			}
		});

		alertDialog = builder.create();

		alertDialog.show();
	}

	/* Listener */
	public interface CustomDialogOnClick {
		public void onClick(int which);
	}

	/* Set Listener */
	public void setCustomDialogListener(CustomDialogOnClick customDialogOnClick) {
		_customDialogOnClick = customDialogOnClick;
	}

}
