/*
 * Feeds a ViewPager from a list of fragments the caller builds, handing back those same instances,
 * and lets the host ask every filter page to redraw its skin at once.
 */
package com.lanrerio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanrerio.fragment.FilterPhotoFragment;

import java.util.List;

/**
 * Pager over a fixed list of fragments, one page each, in list order. getItem returns the list's
 * own instances, so callers can reach a page's fragment through it.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept as given, not copied, so the caller's later changes show up in getItem
		// and getCount.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/**
	 * Redraws the skin of every filter page from the current game info.
	 */
	public void refreshSkins() {
		for (Fragment f : mFragments) {
			// Only filter pages have a skin; other fragment types in the list are skipped.
			if (f instanceof FilterPhotoFragment)
				((FilterPhotoFragment) f).refreshSkin();
		}
	}
}
