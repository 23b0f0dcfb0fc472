/*
 * Builds the navigation bar from an inflated layout with an icon, a custom text view and an image
 * button. The icon and text stay hidden until their setters give them content. The button is
 * configured only if the inflated layout contains it. All three constructors, including the
 * style-taking one, run the same initialize step after LinearLayout has been set up.
 */
package com.torberio.scoop.element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.view.CustomTextView;

public class NavigationBarView extends LinearLayout {

	
	private ImageView mImageView;

	private CustomTextView mTextView;

    private ImageButton mButtonView;
    
    boolean mIsPhone = false;
	
	public NavigationBarView(Context context) {
		super(context);

		initialize(context);
	}

	public NavigationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

	    initialize(context);	    
	}
	
	public NavigationBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context);
	}

	
	private void initialize(Context context) {
	    
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Passing this as root attaches the layout's children straight to the bar, so the lookups
	    // below find them.
	    inflater.inflate(R.layout.global_element_navigation_bar_view, this);
	    
		mImageView = (ImageView) findViewById(R.id.icon);
		mTextView = (CustomTextView) findViewById(R.id.text);
	    mButtonView = (ImageButton) findViewById(R.id.buttonView);
	    
	    // True when the layout lacks a buttonView; setButton then does nothing, and no other
	    // member here reads this flag.
	    mIsPhone = null == mButtonView;
	    
	    mImageView.setVisibility(View.GONE);
	    mTextView.setVisibility(View.GONE);
	    
	}
	
	public void setImage(Drawable image) {
		// The view is made visible before the drawable is set; a null drawable still leaves it
		// visible.
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setImageDrawable(image);
	}

	public void setText(String text) {
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(text);
	}

	public void setButton(Drawable image, OnClickListener listener, Object tag) {
		
	    if (null != mButtonView) {
	        // Image, listener and tag are all set before the button becomes visible.
	        mButtonView.setImageDrawable(image);
	        mButtonView.setOnClickListener(listener);
	        mButtonView.setTag(tag);
	        mButtonView.setVisibility(View.VISIBLE);
	    }
	}

	
	
	

}
