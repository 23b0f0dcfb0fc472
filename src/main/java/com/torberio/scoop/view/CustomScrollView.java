/*
 * A ScrollView that passes each scroll offset change to one optional listener, set through
 * setCustomScrollListener. With no listener set, it scrolls like a plain ScrollView.
 */
package com.torberio.scoop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to its listener.
 */
public class CustomScrollView extends ScrollView {

	private CustomScrollViewListener mListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomScrollListener(CustomScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class handles the change first, so the listener sees the new offsets only after
		// the view's own scroll handling has run.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onCustomScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface CustomScrollViewListener {
		void onCustomScrollChanged(int l, int t, int oldl, int oldt);
	}
}
