/*
 * Hosts a list of fragments in a paging view with a dot indicator. The fragment list, starting
 * page and a type code come in through the constructor. Once the activity exists, the pager is
 * bound to an adapter over that list and the indicator opens at the starting page. Each page
 * change is broadcast as UPDATE_PAGER with the page index and the type code.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.ui.adapter.TopFragmentAdapter;
import com.drabelor.ebook.wiget.viewpager.CirclePageIndicator;

import java.util.List;

public class TopPagerFragment extends SherlockFragment {

	private List<Fragment> mListFragment;
	private CirclePageIndicator mCircleIndicator;
	private ViewPager mPager;
	private int mSelectedPosition;
	private int mTypePager;
	
	public TopPagerFragment() {
		
	}
	
	public TopPagerFragment(int selectedPosition, List<Fragment> listFragment, int typePager) {
		this.mSelectedPosition = selectedPosition;
		this.mListFragment = listFragment;
		this.mTypePager = typePager;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_top_pager, container,
				false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TopFragmentAdapter adapter = new TopFragmentAdapter(
				getChildFragmentManager(), mListFragment);
		
		// The pager and indicator are looked up in the activity's views, not in this fragment's
		// own layout.
		mPager = (ViewPager) getActivity().findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		// Keeps up to four pages on each side of the current one alive rather than recreating
		// them.
		mPager.setOffscreenPageLimit(4);
		mCircleIndicator = (CirclePageIndicator) getActivity().findViewById(
				R.id.indicator);
		mCircleIndicator.setViewPager(mPager, mSelectedPosition);
		mCircleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(final int position) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent("com.drabelor.ebook.UPDATE_PAGER");
						intent.putExtra("page", position);
						intent.putExtra("type_request", mTypePager);
						// Receivers get the new position and the type code given to the
						// constructor.
						getActivity().sendBroadcast(intent);
					}
				});
			}
		});
	}
	
}
