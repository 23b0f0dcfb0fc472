/*
 * A base for animated dialog-style views that registers itself as the dialog dismiss listener and
 * toggles the soft keyboard on each dismissal.
 */
package com.torberio.scoop.user.element;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.torberio.scoop.baselayout.AnimatedLayout;
import com.torberio.scoop.component.Util;

public class DialogDismissView extends AnimatedLayout implements DialogInterface.OnDismissListener {

	public DialogDismissView(Context context, int layoutRes, int layoutId) {
		super(context, layoutRes, layoutId);
		// Done in both constructors, so every subclass gets onDismiss.
		setDialogListener(this);
	}
	
	public DialogDismissView(Context context, AttributeSet attrs, int layoutRes, int layoutId) {
		super(context, attrs, layoutRes, layoutId);
		setDialogListener(this);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		Util.log("show keyboard");
		Util.toggleKeyboard(getContext());
	}

}
