/*
 * Runs a paged introduction: a ViewPager filled by IntroductionAdapter, a circle indicator, and
 * Skip and Next buttons. Page changes update currentPosition and the button labels, and the Next
 * click reads currentPosition to decide whether to advance or close. Either button closes by
 * finishing the activity and then calling the static skip listener, so setListenerIntroductionSkip
 * has to be called before a close is clicked.
 */
package com.torberio.scoop.introduction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class IntroductionPageActivity extends FragmentActivity {
	IntroductionAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	LinearLayout layoutSkip,layoutNext;
	TextView textSkip,textNext;
	/**
	 * Index of the selected page; it starts at 0 and only onPageSelected changes it, so the first
	 * page counts as 0 before any swipe.
	 */
	int currentPosition;
	public final static int NEXT_BUTTON_TAG=2;
	public final static int SKIP_BUTTON_TAG=1;
	/**
	 * Static handle to the live instance, which the page listener uses to read strings; onDestroy
	 * clears it only while it still points to this instance.
	 */
	static IntroductionPageActivity actv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
		mAdapter = new IntroductionAdapter(getSupportFragmentManager(), this);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		actv=this;
		layoutSkip=(LinearLayout) findViewById(R.id.layoutSkip);
		layoutNext=(LinearLayout) findViewById(R.id.layoutNext);
		textSkip=(TextView) findViewById(R.id.textSkip);
		textNext=(TextView) findViewById(R.id.textNext);
		
		// The indicator was bound to the pager above and forwards page changes, so the listener is
		// registered on the indicator.
		mIndicator.setOnPageChangeListener(new IntroOnPageChangeListener());
		layoutNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With a getCount() of 4, positions 0 to 2 move one page on and position 3 closes
				// the introduction.
				if(currentPosition<(mAdapter.getCount()-1)){
				mPager.setCurrentItem(currentPosition+1);
				}
				else{
					IntroductionPageActivity.this.finish();
					
					listner.onIntroducionSkip();
				}
				
			}
		});
		
		layoutSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				IntroductionPageActivity.this.finish();
				
				listner.onIntroducionSkip();
				
			}
		});

	}
	@Override
	protected void onDestroy() {
		if(actv==this){
			actv=null;
		}
		super.onDestroy();
	}
	private static IntroductionSkipListener listner;
	
	public static void setListenerIntroductionSkip(IntroductionSkipListener _listner)
	{
		listner = _listner;
	}
	
	public interface IntroductionSkipListener{
		
		public void onIntroducionSkip();
	}
	
	private class IntroOnPageChangeListener extends
		ViewPager.SimpleOnPageChangeListener {

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
				
		currentPosition=position;
		if(position==mAdapter.getCount()-1){

			textNext.setText(actv.getString(R.string.introduction_done));
			textSkip.setVisibility(View.GONE);
			
		}else {
			textSkip.setVisibility(View.VISIBLE);
			textNext.setText(actv.getString(R.string.introduction_next));
			textSkip.setText(actv.getString(R.string.introduction_skip));
		}
	}
}
}
