package com.drabelor.ebook.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView with a progress footer that asks its OnLoadMoreListener for the next page when the
 * user scrolls to the last rows. The footer shows from the start, because the owner requests the
 * first page itself; no more page is asked for until onLoadMoreComplete() is called, and none at
 * all after onLoadTotalItem().
 */
public class ListviewLoadMore extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private ProgressBar mProgressBar;
	private boolean mIsLoading = true;
	private boolean mIsTotal = false;

	public ListviewLoadMore(Context context) {
		super(context);
		init(context);
	}

	public ListviewLoadMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListviewLoadMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(0, padding, 0, padding);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footer.addView(mProgressBar);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/** A page has arrived: hide the footer and allow the next request. */
	public void onLoadMoreComplete() {
		mIsLoading = false;
		showProgressBar(false);
	}

	/** The last page has arrived: hide the footer and stop asking for more. */
	public void onLoadTotalItem() {
		mIsTotal = true;
		mIsLoading = false;
		showProgressBar(false);
	}

	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadMoreListener == null || mIsLoading || mIsTotal) {
			return;
		}
		// Only rows count, not the footer; the last row has to be on screen.
		if (totalItemCount > getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoading = true;
			showProgressBar(true);
			mOnLoadMoreListener.onLoadMore();
		}
	}
}
