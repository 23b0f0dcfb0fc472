/*
 * Places the library loading layout in an AnimatedLayout with a progress spinner tinted with
 * #019ADE using MULTIPLY. showViewWithParam keeps the spinner's visibility in line with the
 * requested state, then delegates to AnimatedLayout.showView, with or without animation.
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

public class LibraryLoadingView extends AnimatedLayout {

	private ProgressBar progressBar;

	/**
	 * Static so they can be handed to super(...) in the constructors, where instance fields are
	 * not yet reachable.
	 */
	private static int LAYOUT = R.layout.library_element_loading;
	private static int LAYOUT_ID = R.id.library_loading_layout;
	
	public LibraryLoadingView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		initialize(context);
	}
	
	public LibraryLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		initialize(context);
	}
		
	
	private void initialize(Context context) {
		setAlpha(170);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);		
		progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#019ADE"), PorterDuff.Mode.MULTIPLY);

		
	}

	public void showViewWithParam(boolean isShow, boolean isAnimated) {
		if(isShow) {
			// The spinner is switched before showView handles the container.
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
		showView(isShow, isAnimated);
	}

}
