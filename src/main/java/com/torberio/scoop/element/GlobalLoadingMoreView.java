/*
 * Places the load-more layout in an AnimatedLayout that holds a progress spinner tinted with
 * #019ADE using MULTIPLY. showViewWithParam first sets the spinner's visibility to match the
 * requested state, then lets AnimatedLayout show or hide the whole view, with or without
 * animation.
 */
package com.torberio.scoop.element;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.torberio.scoop.R;
import com.torberio.scoop.baselayout.AnimatedLayout;

public class GlobalLoadingMoreView extends AnimatedLayout {

	private ProgressBar progressBar;

	/**
	 * Static so they can be passed to super(...) in the constructors, where instance fields cannot
	 * yet be referenced.
	 */
	private static int LAYOUT = R.layout.global_element_loading_more;
	private static int LAYOUT_ID = R.id.loading_layout_more;
	
	public GlobalLoadingMoreView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		initialize(context);
	}
	
	public GlobalLoadingMoreView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		initialize(context);
	}
		
	
	private void initialize(Context context) {
		setAlpha(170);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_more);		
		progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#019ADE"), PorterDuff.Mode.MULTIPLY);

		
	}

	public void showViewWithParam(boolean isShow, boolean isAnimated) {
		if(isShow) {
			// The spinner is switched before showView runs for the container.
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
		showView(isShow, isAnimated);
	}

}
