/*
 * Shows books in a GridView, fetched one page at a time. onActivityCreated resets paging to page 0
 * with 24 per page and calls the subclass's requestBook. The result arrives as a broadcast on
 * mGetBookFilterName and is appended in onLoadFinish, and onScroll asks for the next page near the
 * end. isLoading gates requests: it is true while a request is pending, or after a short page has
 * ended the list. Column count and cell size are recomputed from the screen whenever the grid is
 * built, the configuration changes or the view type switches, and the adapter is rebuilt each
 * time.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.BookDetail;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.ui.adapter.BookAdapter;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTopFragment extends BaseFragment implements AbsListView.OnScrollListener {
	private static final String TAG = LogUtils.makeLogTag(BaseTopFragment.class);
	/**
	 * The next page is requested once the last visible item comes within this many items of the
	 * end.
	 */
	private static final int REMAIN_ITEM_TO_LOAD = 4;

	protected GridView mGridViewBook;
	protected BookAdapter mAdapter;

	protected TextView mTitleText;
	protected TextView mMessageText;
	protected ProgressBar mLoaddingProgress;
	protected int mTitleId;
	protected String mTitleName;
	protected String mGetBookFilterName;
	protected int pageNo, pageSize;
	protected boolean isLoading;
	private double mWidth, mHeight;
	protected int[] mGridSize;
	/**
	 * Defaults to list mode; subclasses may change this before onActivityCreated builds the
	 * adapter.
	 */
	protected int mGridViewType = BookAdapter.TYPE_LIST;
	/**
	 * Set in onPause so that the next onResume refreshes the adapter, which does not happen on the
	 * first resume.
	 */
	private boolean isPause;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_top_book, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pageNo = 0;
		pageSize = 24;
		// Blocks onScroll from requesting pages until the first page arrives.
		isLoading = true;
		isPause = false;

		// The grid size must be loaded before initGridBookView, because changeGridViewSize indexes
		// into mGridSize.
		initGridSize();
		initGridBookView();
		mLoaddingProgress.setVisibility(View.VISIBLE);
		mMessageText.setVisibility(View.GONE);
		requestBook();
	}

	protected void initGridBookView() {
		mGridViewBook = (GridView) getView().findViewById(R.id.fragment_grid_view_top_book);

		mTitleText = (TextView) getView().findViewById(R.id.topbook_name);
		mMessageText = (TextView) getView().findViewById(R.id.topbook_no_book_found_mesage);
		mLoaddingProgress = (ProgressBar) getView().findViewById(R.id.top_book_progress);
		// A string resource id takes precedence; mTitleName is used only when mTitleId is 0.
		if (mTitleId != 0)
			mTitleText.setText(mTitleId);
		else
			mTitleText.setText(mTitleName);

		changeGridViewSize();

		mAdapter = new BookAdapter(getActivity(), mGridViewType, mWidth, mHeight, getActivity().getSupportFragmentManager(), isShowPrice());
		mGridViewBook.setAdapter(mAdapter);
		mGridViewBook.setOnScrollListener(this);
	}

	protected void changeGridViewType() {
		changeGridViewSize();
		// The new adapter is given the old one along with the recomputed cell size.
		mAdapter = new BookAdapter(getActivity(), mGridViewType, mAdapter, mWidth, mHeight, isShowPrice());
		mGridViewBook.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeGridViewType();
	}

	@Override
	protected void onLoadFinish(Intent intent) {
		super.onLoadFinish(intent);
		Log.i(TAG, "receive intent: " + intent.getAction());
		// A full page of 24 items advances pageNo and re-enables loading on scroll. A shorter page
		// leaves isLoading true, so no further pages are requested. A non-zero code clears
		// isLoading, so a later scroll asks for the same page again.
		if (intent.getAction().equalsIgnoreCase(mGetBookFilterName)) {
			mLoaddingProgress.setVisibility(View.GONE);
			Books books = (Books) intent.getSerializableExtra("bundle_object");
			if (books.code == 0) {
				if (books.books != null) {
					if (books.books.size() == pageSize) {
						pageNo++;
						isLoading = false;
					}
					else
						isLoading = true;
					if (mAdapter != null) {
						mAdapter.update(books.books);
						mAdapter.notifyDataSetChanged();
					}
				}
				// The empty message follows the adapter's total count, not the size of this page.
				if (mAdapter.getCount() == 0)
					mMessageText.setVisibility(View.VISIBLE);
				else
					mMessageText.setVisibility(View.GONE);
			}
			else {
				isLoading = false;
				Utils.showErrorMessage(getActivity(), mGetBookFilterName, books.code);
			}
		}
		else if (intent.getAction().equals("com.drabelor.ebook.BUY_BOOK")) {
			BookDetail book = (BookDetail) intent.getSerializableExtra("bundle_object");
			Log.i(TAG, "error code: " + book.code);
		}
		else if (intent.getAction().equalsIgnoreCase("com.drabelor.ebook.BookDownloadStatusIntent")) {

			String status = intent.getStringExtra("com.drabelor.ebook.BookDownloadStatus");
			String bookId = intent.getStringExtra("com.drabelor.ebook.BookId");
			boolean preview = intent.getBooleanExtra("com.drabelor.ebook.PreviewBook", false);
			Log.i(TAG, "receive intent: com.drabelor.ebook.BookDownloadStatusIntent, status: " + status + ", bookId: " + bookId + ", prev:" + preview);
			refreshBookStatus(bookId, preview, status);
		}
	}

	/**
	 * Get grid size array from res
	 */
	protected void initGridSize() {
		mGridSize = Utils.isTablet(getActivity()) ? getResources().getIntArray(R.array.grid_size_tablet) : getResources().getIntArray(
					R.array.grid_size);
	}

	/** Change thumbnail size and grid size */
	protected void changeGridViewSize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int widthScreen = displaymetrics.widthPixels;
		// Stays 1 if the orientation is neither portrait nor landscape. mGridSize[0] holds the
		// portrait column count and mGridSize[1] the landscape one.
		int numColumn = 1;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			numColumn = mGridSize[0];
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numColumn = mGridSize[1];
		}
		mGridViewBook.setNumColumns(numColumn);
		int distancePercent = 4;
		// This is integer arithmetic: on a screen 1080 pixels wide, 1080 * 4 / 100 gives 43, not
		// 43.2, and this value becomes mHeight.
		double distance = widthScreen * distancePercent / 100;
		// Also integer division: 1080 pixels across 3 columns gives 360. On a tablet that becomes
		// 324, with a left padding of 16 pixels.
		mWidth = widthScreen / numColumn;
		if (Utils.isTablet(getActivity())) {
			mWidth *= 0.9;
			mGridViewBook.setPadding((int) (mWidth * 0.05), 0, 0, 0);
		}
		else
			mGridViewBook.setPadding(0, 0, 0, 0);

		mHeight = distance;
		mGridViewBook.setHorizontalSpacing(0);
		mGridViewBook.setVerticalSpacing(0);
	}

	protected abstract boolean isShowPrice();

	protected abstract void requestBook();

	@Override
	protected List<String> getFilters() {
		ArrayList<String> filters = new ArrayList<String>();
		// mGetBookFilterName must already be set by the subclass's onCreate before onResume
		// registers these actions.
		filters.add(mGetBookFilterName);
		filters.add("com.drabelor.ebook.BookDownloadStatusIntent");
		filters.add("com.drabelor.ebook.BUY_BOOK");
		return filters;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 24 items loaded, 8 visible and the first visible at 12, 24 - 8 = 16 <= 12
		// + 4, so the next page is requested. isLoading is set first so that later scroll events
		// do not send duplicate requests.
		if (!isLoading && totalItemCount - visibleItemCount <= (firstVisibleItem + REMAIN_ITEM_TO_LOAD)) {
			LogUtils.LOGI(TAG, "vao loadmore.");
			isLoading = true;
			mMessageText.setVisibility(View.GONE);
			requestBook();
		}
	}

	private void refreshBookStatus(String bookId, boolean preview, String status) {
		if (mAdapter != null && bookId != null && status != null) {
			// Refreshes the whole adapter; the book id and status only decide whether the call is
			// made.
			mAdapter.update();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped on the first resume, when onActivityCreated has just built the adapter and
		// requested data.
		if (isPause) {
			isPause = false;
			mAdapter.update();
		}
	}
}
