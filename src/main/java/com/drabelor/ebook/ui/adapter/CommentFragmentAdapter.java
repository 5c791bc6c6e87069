package com.drabelor.ebook.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.ui.fragment.CommentDetailFragment;
import com.drabelor.ebook.ui.fragment.CommentFragment;

/**
 * The two comment pages of one book: first the list of its comments, then the form to post one.
 */
public class CommentFragmentAdapter extends FragmentPagerAdapter {

	private static final int PAGE_LIST = 0;
	private static final int PAGE_COUNT = 2;

	private Book mBook;

	public CommentFragmentAdapter(FragmentManager fm, Book book) {
		super(fm);
		mBook = book;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == PAGE_LIST) {
			return new CommentDetailFragment(mBook);
		}
		return new CommentFragment(mBook);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
