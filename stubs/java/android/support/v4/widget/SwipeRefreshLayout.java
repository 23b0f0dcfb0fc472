package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Small replacement for support-v4's android.support.v4.widget.SwipeRefreshLayout (added after
 * r7). It holds one scrolling child. Pulling down while the child is at its top draws a bar that
 * grows from the middle; past the refresh distance it starts refreshing and calls the listener's
 * onRefresh(). While refreshing, a bar in the four scheme colours runs along the top until
 * setRefreshing(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private final Paint paint = new Paint();
	private final int touchSlop;
	private final float refreshDistance;
	private final float barHeight;
	private int[] colors = { 0xB3000000, 0x80000000, 0x4D000000, 0x1A000000 };
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;
	private float pullFraction;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = 120 * density;
		barHeight = 4 * density;
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Colours as resource ids, in the order they run along the bar. */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		colors = new int[] { getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4) };
		invalidate();
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		pullFraction = 0;
		invalidate();
	}

	private boolean childCanScrollUp() {
		View child = getChildAt(0);
		return child != null && child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || childCanScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			return ev.getY() - downY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return !childCanScrollUp();
		case MotionEvent.ACTION_MOVE:
			pullFraction = Math.max(0f, (ev.getY() - downY) / refreshDistance);
			if (pullFraction >= 1f) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pullFraction = 0;
			invalidate();
			return true;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int width = getWidth();
		if (refreshing) {
			// Four colour bands that move one place along every 150 ms.
			int shift = (int) ((getDrawingTime() / 150) % 4);
			for (int i = 0; i < 4; i++) {
				paint.setColor(colors[(i + shift) % 4]);
				canvas.drawRect(width * i / 4f, 0, width * (i + 1) / 4f, barHeight, paint);
			}
			postInvalidateDelayed(150);
		} else if (pullFraction > 0) {
			float half = width * Math.min(pullFraction, 1f) / 2;
			paint.setColor(colors[0]);
			canvas.drawRect(width / 2f - half, 0, width / 2f + half, barHeight, paint);
		}
	}
}
