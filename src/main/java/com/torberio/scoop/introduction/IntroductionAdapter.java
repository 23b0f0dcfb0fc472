/*
 * Supplies the introduction pager with a fixed number of pages, making each page on demand from
 * its position.
 */
package com.torberio.scoop.introduction;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The introduction's pages: one TutorialOneFragment per picture introduction_1 to introduction_4.
 */
public class IntroductionAdapter extends FragmentPagerAdapter {

	/**
	 * getCount returns this, so the pager asks getItem only for positions 0 to 3.
	 */
	private static final int PAGE_COUNT = 4;

	private IntroductionPageActivity activity;

	public IntroductionAdapter(FragmentManager fm, IntroductionPageActivity activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 gives the label "1" and index 0, so labels run 1 to PAGE_COUNT; each page is
		// handed the activity.
		return TutorialOneFragment.newInstance(String.valueOf(position + 1), position, activity);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
