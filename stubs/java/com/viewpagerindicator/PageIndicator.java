package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Small replacement for ViewPagerIndicator's interface com.viewpagerindicator.PageIndicator: an
 * indicator that follows a ViewPager and passes its page events on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** Follow this pager; the indicator becomes the pager's page-change listener. */
	void setViewPager(ViewPager view);

	/** The listener that gets the pager's page events through the indicator. */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
