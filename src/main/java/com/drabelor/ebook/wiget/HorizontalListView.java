package com.drabelor.ebook.wiget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * AdapterView that lays its rows out side by side and scrolls them horizontally by drag and
 * fling. Only the rows on screen are attached; rows scrolled out are recycled. Rows get the full
 * height of the list; their width is their own. A tap on a row calls the OnItemClickListener.
 * OnHorizontalScroll is told whenever a scroll shows the last row, so the owner can load the next
 * page.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public interface OnHorizontalScroll {
		void onHorizontalScroll();
	}

	private ListAdapter mAdapter;
	private OnHorizontalScroll mScrollListener;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/** Adapter position of the first attached row, and its left edge in content coordinates. */
	private int mFirstPosition;
	private int mFirstLeft;
	/** Right edge of the last attached row, in content coordinates. */
	private int mLastRight;
	private int mScrollX;
	private int mPrevScrollX;
	private int mMaxScrollX = Integer.MAX_VALUE;
	private boolean mDataChanged;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
			invalidate();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				mScrollX = mScroller.getCurrX();
				requestLayout();
				post(this);
			}
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				post(mFlingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setHorizontalScrollListener(OnHorizontalScroll listener) {
		mScrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Rows have no selection here; this does nothing. */
	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		mScroller.forceFinished(true);
		recycleAll();
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mLastRight = 0;
		mScrollX = 0;
		mPrevScrollX = 0;
		mMaxScrollX = Integer.MAX_VALUE;
	}

	private void recycleAll() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mLastRight = mFirstLeft;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mDataChanged || changed) {
			mDataChanged = false;
			// Rows or the list size changed: rebuild the attached rows from the same place.
			recycleAll();
			mMaxScrollX = Integer.MAX_VALUE;
			if (mFirstPosition >= count) {
				mFirstPosition = 0;
				mFirstLeft = 0;
				mLastRight = 0;
				mScrollX = 0;
			}
		}
		int width = getWidth();
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));
		fill(width, count);
		// Once the first row is in, content coordinates start at its left edge; if the scroll
		// went past the start, fill again from there.
		if (mFirstPosition == 0 && mFirstLeft != 0) {
			mScrollX -= mFirstLeft;
			mLastRight -= mFirstLeft;
			if (mMaxScrollX != Integer.MAX_VALUE) {
				mMaxScrollX = Math.max(0, mLastRight - width);
			}
			mFirstLeft = 0;
			if (mScrollX < 0) {
				mScrollX = 0;
				mScroller.forceFinished(true);
				fill(width, count);
			}
		}

		int childLeft = mFirstLeft - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, getPaddingTop(), childLeft + childWidth, getPaddingTop() + child.getMeasuredHeight());
			childLeft += childWidth;
		}

		if (mScrollX != mPrevScrollX && mScrollListener != null && count > 0
				&& mFirstPosition + getChildCount() >= count) {
			mScrollListener.onHorizontalScroll();
		}
		mPrevScrollX = mScrollX;
	}

	/** Drops the rows scrolled out and attaches the rows scrolled in, for the current mScrollX. */
	private void fill(int width, int count) {
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() - mScrollX <= 0) {
			View child = getChildAt(0);
			mFirstLeft += child.getMeasuredWidth();
			mFirstPosition++;
			removeViewInLayout(child);
			mRecycled.add(child);
		}
		while (getChildCount() > 0 && mLastRight - getChildAt(getChildCount() - 1).getMeasuredWidth() - mScrollX >= width) {
			View child = getChildAt(getChildCount() - 1);
			mLastRight -= child.getMeasuredWidth();
			removeViewInLayout(child);
			mRecycled.add(child);
		}
		// New rows on the right; once the last row is in, the end of the content is known.
		while (mLastRight - mScrollX < width && mFirstPosition + getChildCount() < count) {
			View child = obtainChild(mFirstPosition + getChildCount(), -1);
			mLastRight += child.getMeasuredWidth();
		}
		if (mFirstPosition + getChildCount() >= count) {
			mMaxScrollX = Math.max(0, mLastRight - width);
			if (mScrollX > mMaxScrollX) {
				mScrollX = mMaxScrollX;
				mScroller.forceFinished(true);
			}
		}
		// New rows on the left.
		while (mFirstLeft - mScrollX > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainChild(mFirstPosition, 0);
			mFirstLeft -= child.getMeasuredWidth();
		}
	}

	private View obtainChild(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
		child.measure(widthSpec, heightSpec);
		return child;
	}
}
