/*
 * Supplies the three main tabs to a ViewPager in fixed order: all activity at index 0, call log at
 * 1 and motion at 2. The fragments are built once in the constructor, and getItem returns the same
 * instance for a position every time.
 */
package com.taltalia.bell.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.taltalia.bell.fragment.CallLogFragment;
import com.taltalia.bell.fragment.DialInfoAllActivityFragment;
import com.taltalia.bell.fragment.DialInfoMotionFragment;

public class MainPagerAdapter extends FragmentPagerAdapter{
	private Fragment[] fragments;
		
	public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new Fragment[] {
        		new DialInfoAllActivityFragment(),
        		new CallLogFragment(), 
        		new DialInfoMotionFragment()        		
        };
    }

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
