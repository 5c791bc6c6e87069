package com.drabelor.ebook.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list, in list order. A null list gives no pages.
 */
public class TopFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public TopFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}
}
