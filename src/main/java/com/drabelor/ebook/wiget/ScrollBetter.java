package com.drabelor.ebook.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it has been scrolled to the bottom of its content.
 */
public class ScrollBetter extends ScrollView {

	public interface OnScrollListener {
		void onScrollEndListener();
	}

	private OnScrollListener mScrollListener;

	public ScrollBetter(Context context) {
		super(context);
	}

	public ScrollBetter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollBetter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener == null || getChildCount() == 0) {
			return;
		}
		View content = getChildAt(getChildCount() - 1);
		// The end is reached when the bottom of the content is within the visible area.
		if (content.getBottom() - (getHeight() - getPaddingBottom() + getScrollY()) <= 0) {
			mScrollListener.onScrollEndListener();
		}
	}
}
