package com.lanrerio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.fragment.SkinFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of skin fragments: one page in pronostic mode, eight otherwise.
 */
public class SkinPagerAdapter extends FragmentStatePagerAdapter { 
	
    private List<SkinFragment> mFragments = new ArrayList<SkinFragment>(); 
	
    public SkinPagerAdapter(FragmentManager fm) { 
        super(fm); 
    }

	/**
	 * Refreshes every fragment that getItem has created and the pager still holds.
	 */
	public void refreshFragments() {
		for (SkinFragment f : mFragments) {
			f.refreshFragment();
		}
	}

    @Override 
    public Fragment getItem(int position) {
        // Each fragment is kept when created, so refreshFragments can reach it later.
        SkinFragment tmp = SkinFragment.newInstance(position);
        mFragments.add(tmp);
        return tmp;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A page the pager drops is made again by getItem when it comes back.
        mFragments.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
    	return CurrentGameInfo.getInstance().isPronosticMode() ? 1: 8;
    } 
}
