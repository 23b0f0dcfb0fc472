package com.torberio.scoop.store.element;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The discount label on a cover's corner ribbon: its text is drawn turned 45 degrees
 * counter-clockwise about the view's centre, so it runs along a ribbon across the top-left corner.
 */
public class DiagonalTextView extends TextView {

	private static final float ANGLE = -45f;

	public DiagonalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(ANGLE, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
