/*
 * A layout view inflated from element_sunset that AnimatedLayout shows and hides with animation;
 * on creation it sets an animation duration of 500 and an alpha of 51.
 */
package com.torberio.scoop.element;

import android.content.Context;
import android.util.AttributeSet;

import com.torberio.scoop.R;
import com.torberio.scoop.baselayout.AnimatedLayout;

public class SunsetView extends AnimatedLayout {
	
	private static int LAYOUT = R.layout.element_sunset;
	private static int LAYOUT_ID = R.id.sunset_layout;

	public SunsetView(Context context) {
		super(context, LAYOUT, LAYOUT_ID, false);
		initialize(context);
	}
	
	public SunsetView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID, false);
		initialize(context);
	}
	
	/**
	 * Both constructors call this, so the view gets the same duration and alpha however it is
	 * created.
	 */
	private void initialize(Context context) {
		super.setAnimationDuration(500);
		
		super.setAlpha(51);
	}

	public void show() {
		showView(true, true);
	}
	
	public void hide() {
		showView(false, true);
	}
}
