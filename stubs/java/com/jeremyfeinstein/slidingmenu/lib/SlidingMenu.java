package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Small replacement for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu
 * (left menu, content sliding). Attached to an activity, it takes the activity's content above a
 * menu view. toggle() slides the content right to show the menu, leaving the behind offset of
 * the content in sight, and back again. While sliding is enabled, a swipe from the left edge of
 * the screen opens the menu, and a tap or swipe on the content in sight closes it. The menu fades
 * in by the fade degree and the shadow is drawn along the content's edge.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int edge;
	private final int touchSlop;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private float openFraction;
	private ValueAnimator animator;
	private float downX;
	private boolean dragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		edge = (int) (48 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/** The menu is always on the left. */
	public void setMode(int mode) {
	}

	/** The menu opens by a swipe from the screen's edge (margin mode) only. */
	public void setTouchModeAbove(int mode) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Moves the activity's content views above the menu and puts this in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void toggle() {
		slideTo(!menuShowing);
	}

	private int menuWidth() {
		return Math.max(getWidth() - behindOffset, 0);
	}

	private void slideTo(boolean open) {
		menuShowing = open;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(openFraction, open ? 1f : 0f);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setOpenFraction(float fraction) {
		openFraction = Math.max(0f, Math.min(1f, fraction));
		above.setTranslationX(openFraction * menuWidth());
		behind.setVisibility(openFraction > 0 ? VISIBLE : INVISIBLE);
		behind.setAlpha(1 - fadeDegree * (1 - openFraction));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(getMeasuredWidth() - behindOffset, 0), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		above.setTranslationX(openFraction * menuWidth());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && openFraction > 0) {
			int right = (int) above.getTranslationX();
			shadow.setBounds(right - shadowWidth, 0, right, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			// The content in sight of an open menu takes no touches of its own.
			return menuShowing && downX >= menuWidth();
		case MotionEvent.ACTION_MOVE:
			dragging = !menuShowing && downX <= edge && ev.getX() - downX > touchSlop;
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return menuShowing ? downX >= menuWidth() : downX <= edge;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging && menuWidth() > 0) {
				setOpenFraction((menuShowing ? 1 : 0) + dx / menuWidth());
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A drag settles on the nearer side; a tap on the content in sight closes the menu.
			slideTo(dragging ? openFraction > 0.5f : false);
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			slideTo(menuShowing);
			dragging = false;
			return true;
		}
		return true;
	}
}
