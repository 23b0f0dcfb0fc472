/*
 * A DialogLayout that inflates a given layout into itself, finds a LinearLayout by id, and starts
 * it hidden. showView shows or hides that child, optionally with a fade or slide-from-bottom
 * animation. The requested state is stored in mVisibility, which the animation builders and
 * callbacks read afterwards. When hiding with animation the child stays visible until
 * onAnimationEnd sets it GONE.
 */
package com.torberio.scoop.baselayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class AnimatedLayout extends DialogLayout implements
		 Animation.AnimationListener,
		View.OnClickListener {
	/**
	 * showView has branches only for SLIDE_FROM_BOTTOM and FADE. With any other type, an animated
	 * show just makes the child visible and an animated hide leaves it as it is.
	 */
	public static final int ANIMATION_TYPE_SLIDE_FROM_BOTTOM = 1;
	public static final int ANIMATION_TYPE_SLIDE_FROM_TOP = 2;
	public static final int ANIMATION_TYPE_FADE = 3;
	
	private static final int OPAQUE_VALUE = 0xFF;
	
	LinearLayout           mMainLayout;
	private int            mAnimationType;
	/**
	 * Duration in milliseconds.
	 */
	private int            mAnimationDuration = 150;
	/**
	 * Starts at 0, so the background begins fully transparent until setAlpha is called.
	 */
	private int            mAlpha;
	private boolean        mIsClickable = true;
	
	/**
	 * The target visibility requested by the last showView call.
	 */
	private int mVisibility;
	
	private int mLayout;
	private int mLayoutId;
	
	public AnimatedLayout(Context context) {
		super(context);
		initialize(context);
	}
	
	public AnimatedLayout(Context context, int layout, int layoutId) {
		super(context);
		mLayout = layout;
		mLayoutId = layoutId;
		initialize(context);
	}
	
	public AnimatedLayout(Context context, int layout, int layoutId, boolean isClickable) {
		super(context);
		mLayout = layout;
		mLayoutId = layoutId;
		// mIsClickable must be set before initialize, because initialize decides whether to
		// register the click listener.
		mIsClickable = isClickable;
		initialize(context);
	}
	
	public AnimatedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public AnimatedLayout(Context context, AttributeSet attrs, int layout, int layoutId) {
		super(context, attrs);
		mLayout = layout;
		mLayoutId = layoutId;
		initialize(context);
	}	
	
	public AnimatedLayout(Context context, AttributeSet attrs, int layout, int layoutId, boolean isClickable) {
		super(context, attrs);
		mLayout = layout;
		mLayoutId = layoutId;
		mIsClickable = isClickable;
		initialize(context);
	}
		
	/**
	 * Alpha runs from 0 to 255 and is applied to the child's background drawable, which must
	 * exist.
	 */
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		mMainLayout.getBackground().setAlpha(alpha);
	}
	
	public void setAnimationDuration(int animationDuration) {
		mAnimationDuration = animationDuration;
	}
	
	public void setAnimationType(int animationType) {
		mAnimationType = animationType;
	}
		
	 public int getMainLayoutVisibility(){
		return mMainLayout.getVisibility();
	}
	
	/**
	 * The inflate must come first so findViewById can locate mLayoutId among the inflated
	 * children.
	 */
	private void initialize(Context context) {
		
		mAnimationType = ANIMATION_TYPE_FADE;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(mLayout, this);
	
		mMainLayout = (LinearLayout) findViewById(mLayoutId);
		mMainLayout.getBackground().setAlpha(mAlpha);
	    mMainLayout.setVisibility(View.GONE);
	    
	    if (mIsClickable) {
	    	// onClick is empty, so the listener only makes the child absorb taps.
	    	mMainLayout.setOnClickListener(this);
	    }
	}
	
	
	/**
	 * Showing fades 0→1 and keeps the end alpha through fill-after. Hiding fades 1→0 and registers
	 * this object, so onAnimationEnd can set the child GONE.
	 */
	private Animation createFadeInAnimation() {

		float fromAlpha = 0f;
		float toAlpha = 0f;         
		
		if (mVisibility == View.VISIBLE) { 
			toAlpha = 1f;           
		}
		else { 
			fromAlpha = 1f;
		}

		Animation animation = new AlphaAnimation(fromAlpha,toAlpha);
		
		if (mVisibility == View.VISIBLE) {
			animation.setAnimationListener(null);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
		}
		else {
			animation.setAnimationListener(this);
		}
		animation.setDuration(mAnimationDuration);
			
		return animation;
	}

	/**
	 * Offsets are fractions of the parent's height. Showing slides up from 1.0, one parent height
	 * below, to 0. Hiding slides from 0 down to 1.0.
	 */
	private Animation createBottomToTopAnimation() {

		float toYValue = 0;
		float fromYValue = 0.0f;		
		
		if (mVisibility == View.VISIBLE) { 
			toYValue = 0.0f;
			fromYValue = 1.0f;
		}
		else { 
			toYValue = 1.0f;
			fromYValue = 0.0f;
		}
		
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, fromYValue, Animation.RELATIVE_TO_PARENT, toYValue);

		// -1 means the animation starts on the first frame it is drawn.
		animation.setStartTime(-1);		
		animation.setDuration(mAnimationDuration);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(this);	

		return animation;
	}
	
	public void showView(boolean isShow, boolean isAnimated) {
		mVisibility = isShow ? View.VISIBLE : View.GONE;
		
		if (isShow) {
			// The child is made visible before the animation starts, so the animation has
			// something on screen to run on.
			mMainLayout.setVisibility(View.VISIBLE);
			
			if (isAnimated) {		
				if (mAnimationType == ANIMATION_TYPE_FADE) {
					mMainLayout.startAnimation(createFadeInAnimation());		
				}
				
				else if (mAnimationType == ANIMATION_TYPE_SLIDE_FROM_BOTTOM) {
					mMainLayout.startAnimation(createBottomToTopAnimation());					
				}
			}
			else {
				mMainLayout.setVisibility(View.VISIBLE);
			}
		}
		else {            
			if (!isAnimated) {
				mMainLayout.setVisibility(View.GONE);
			}
			else {
				// If the child is already GONE no animation is started, so onAnimationEnd is not
				// triggered.
				if (mMainLayout.getVisibility() != View.GONE) {
					if (mAnimationType == ANIMATION_TYPE_FADE) {
						mMainLayout.startAnimation(createFadeInAnimation());		
					}
					
					else if (mAnimationType == ANIMATION_TYPE_SLIDE_FROM_BOTTOM) {
						mMainLayout.startAnimation(createBottomToTopAnimation());	
					}
				}
			}
		}	
	}
	
	//---------------------------------------------
	//-- Implementation of Animation CallBack------
	//---------------------------------------------
	
	@Override
	public void onAnimationEnd(Animation arg0) {		
		// The child is hidden only when the finished animation was a hide; the listener is also
		// attached to slide-in animations.
		if ((mAnimationType == ANIMATION_TYPE_FADE && mVisibility == View.GONE)
				|| (mAnimationType == ANIMATION_TYPE_SLIDE_FROM_BOTTOM && mVisibility == View.GONE)) {
			mMainLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation arg0) {				
	}
	
	@Override
	public void onAnimationStart(Animation arg0) {		
		// For a slide-in this keeps the child visible at the first frame.
		if (mAnimationType == ANIMATION_TYPE_SLIDE_FROM_BOTTOM && mVisibility == View.VISIBLE) {
			mMainLayout.setVisibility(View.VISIBLE);
		}			
	}

	@Override
	public void onClick(View v) {
	}
}
