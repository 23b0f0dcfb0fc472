/*
 * Wraps a category item view and finds its category_name TextView on the first getTextView call,
 * then returns that cached view without searching again.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.TextView;

import com.torberio.scoop.R;

public class CategoryWrapper {
	
	private View _baseView;
	private TextView _textView;
	
	
	public CategoryWrapper(View base) {
		this._baseView = base;
	}

	public TextView getTextView() {
		if (_textView == null)
			this._textView = (TextView) _baseView.findViewById(R.id.category_name);
		return _textView;
	}
	
}
