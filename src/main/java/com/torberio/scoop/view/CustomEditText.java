package com.torberio.scoop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the back key closes the soft keyboard.
 */
public class CustomEditText extends EditText {

	private KeyBoardListener mKeyboardListener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyboardListener(KeyBoardListener listener) {
		mKeyboardListener = listener;
	}

	/**
	 * Back while the keyboard is up reaches the field before the keyboard closes.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& mKeyboardListener != null) {
			mKeyboardListener.onKeyBoardHidden(keyCode, event);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public interface KeyBoardListener {
		void onKeyBoardHidden(int keyCode, KeyEvent event);
	}
}
