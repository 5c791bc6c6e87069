/*
 * Shows a book's comments a page at a time and adds one row per comment to a vertical layout. When
 * the scroll view reports its end, it loads the next page. onActivityCreated binds the views,
 * requests page 0 and registers the scroll listener. Each reply arrives in onLoadFinish and goes
 * through showComment. The request path and the reply path share isLockScroll and pageNo: a
 * request locks scrolling, and only a full page or a failed reply unlocks it.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.Comment;
import com.drabelor.ebook.json.model.Comments;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.ItemCommentBook;
import com.drabelor.ebook.wiget.ScrollBetter;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailFragment extends BaseFragment implements ScrollBetter.OnScrollListener {

	protected ScrollBetter mScrollComment;
	protected LinearLayout mLayoutMain;
	protected TextView mNumberComment;

	/**
	 * pageNo is the zero-based page to ask for next; pageSize is set to 10 before the first
	 * request.
	 */
	private int pageNo = 0;
	private int pageSize = 0;

	/**
	 * This is static, so every instance and subclass shares one book. A fragment given a book sets
	 * it again from its arguments when its view is built; one without sees the last book set.
	 */
	public static Book mBook;
	/**
	 * True while a request is outstanding or after a short page; while it is set,
	 * onScrollEndListener asks for nothing.
	 */
	private boolean isLockScroll;

	public CommentDetailFragment() {
		super();
	}

	public CommentDetailFragment(Book book) {
		super();
		mBook = book;
		Bundle args = new Bundle();
		args.putSerializable("book", book);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Tablets get the large layout; both layouts must contain the comment list, the count text
		// and the scroll view looked up in onActivityCreated.
		if (Utils.isTablet(getActivity())) {
			return inflater.inflate(R.layout.fragment_detail_comment_large, container, false);
		} else {
			return inflater.inflate(R.layout.fragment_detail_comment, container, false);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mBook = (Book) getArguments().getSerializable("book");
		}
		mLayoutMain = (LinearLayout) getView().findViewById(R.id.comment_layout_main);
		mNumberComment = (TextView) getView().findViewById(R.id.number_comment_text);
		mScrollComment = (ScrollBetter) getView().findViewById(R.id.comment_scroll);

		// Shown before the first request and removed in onLoadFinish when the comment reply comes
		// back.
		initLoadingMore(mLayoutMain);

		// Locked until the first reply decides whether another page exists.
		isLockScroll = true;
		pageNo = 0;
		pageSize = 10;
		if (helper == null) {
			helper = new ServiceHelper(getActivity());
		}
		if(mBook != null){
			helper.performGetComment(mBook.bookId, pageNo, pageSize);
		}
		mScrollComment.setScrollListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onLoadFinish(Intent intent) {
		if (intent.getAction().equals("com.drabelor.ebook.GET_BOOK_COMMENT")) {
			removeLoadingMore(mLayoutMain);
			Comments result = (Comments) intent.getSerializableExtra("bundle_object");
			showComment(result);
		}
	}

	protected void showComment(Comments result) {
		if (result != null) {
			if (result.code == 0) {
				if (result.comments != null) {
					// The count shown comes from the number stored through Utils, not from the
					// size of this page.
					mNumberComment.setText(new StringBuilder(getResources().getString(R.string.number_of_comment_begin)).append(" ").append(Utils.getNumberComment()).append(" ")
							.append(getResources().getString(R.string.number_of_comment_end)).toString());

					for (Comment comment : result.comments) {
						showComment(comment);
					}

					// A full page means more comments may follow
					if (result.comments.size() == pageSize) {
						// With pageSize 10, a reply of 10 comments moves pageNo from 0 to 1 and
						// unlocks scrolling; a reply of 7 leaves scrolling locked, so no further
						// page is ever requested.
						pageNo++;
						isLockScroll = false;
					}
				} else {
					mNumberComment.setText(getResources().getString(R.string.number_of_comment_zero));
				}
			} else {
				// As with no result, the next scroll to the end asks for the page again.
				isLockScroll = false;
				Utils.showToast(getActivity(), R.string.error_network);
			}

		} else {
			isLockScroll = false;
			Utils.showToast(getActivity(), R.string.error_network);
		}
	}

	/**
	 * Builds one row view for the comment and appends it below the rows already shown, so pages
	 * accumulate in arrival order.
	 */
	protected void showComment(Comment comment) {
		ItemCommentBook item = new ItemCommentBook(getActivity(), comment);
		mLayoutMain.addView(item);
	}

	@Override
	protected List<String> getFilters() {
		List<String> filters = new ArrayList<String>();
		filters.add("com.drabelor.ebook.GET_BOOK_COMMENT");
		return filters;
	}

	@Override
	public void onScrollEndListener() {
		if (!isLockScroll) {
			// Locked before the request so further end-of-scroll events cannot send a second
			// request for the same page.
			isLockScroll = true;
			if (helper == null) {
				helper = new ServiceHelper(getActivity());
			}
			helper.performGetComment(mBook.bookId, pageNo, pageSize);
		}

	}

}
