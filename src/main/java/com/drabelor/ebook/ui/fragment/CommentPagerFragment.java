package com.drabelor.ebook.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.ui.adapter.CommentFragmentAdapter;
import com.drabelor.ebook.wiget.viewpager.CirclePageIndicator;

/**
 * Hosts a ViewPager of comment pages with a circle indicator. All pages are built for the same
 * book.
 */
public class CommentPagerFragment extends SherlockFragment {

	/**
	 * This is static and shared by all instances. Each pager sets it again from its arguments when
	 * its view is built.
	 */
	public static Book mBook;

	public CommentPagerFragment() {
		super();
	}

	public CommentPagerFragment(Book book) {
		super();
		mBook = book;
		Bundle args = new Bundle();
		args.putSerializable("book", book);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager_comment, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This pager's own book, which a later pager may have replaced in the shared field.
		if (getArguments() != null) {
			mBook = (Book) getArguments().getSerializable("book");
		}

		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		CommentFragmentAdapter adapter = new CommentFragmentAdapter(getChildFragmentManager(), mBook);
		ViewPager pager = (ViewPager) getView().findViewById(R.id.comment_pager);
		pager.setAdapter(adapter);

		CirclePageIndicator circleIndicator = (CirclePageIndicator) getView().findViewById(R.id.comment_indicator);

		circleIndicator.setViewPager(pager);
	}

}
