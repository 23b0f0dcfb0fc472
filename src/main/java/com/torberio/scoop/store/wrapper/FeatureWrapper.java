/*
 * Wraps a feature item view and finds its title_name TextView once, on the first getTextView call,
 * returning the cached view afterwards.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.TextView;

import com.torberio.scoop.R;

public class FeatureWrapper {
	
	private View _baseView;
	private TextView _textView;
	
	public FeatureWrapper(View base) {
		this._baseView = base;
	}

	public TextView getTextView() {
		if (_textView == null)
			this._textView = (TextView) _baseView.findViewById(R.id.title_name);
		return _textView;
	}
}
