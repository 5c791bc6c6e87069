/*
 * Registers itself as the ViewPager's page-change listener, so the pager's callbacks keep
 * mCurrentPage and mPageOffset up to date, and onDraw moves the filled circle from those two
 * fields. The pager's adapter count, read on each measure and draw, sets how many circles there
 * are. setCurrentItem dereferences mViewPager, so setViewPager must be called first.
 */
package com.drabelor.ebook.wiget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of its ViewPager, centred, and fills the circle of the current page.
 * The fill follows the pager while it is dragged. Page events are forwarded to the listener set
 * with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private static final int PAGE_COLOR = 0x80888888;
	private static final int FILL_COLOR = 0xFF33B5E5;

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four density-independent pixels, so a density of 2 gives an 8 px radius.
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(PAGE_COLOR);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(FILL_COLOR);
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Clamps a page index left over from a larger adapter, so the fill stays on the last
		// circle.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		// Circles are 2 radii wide with one diameter between centres of 4 radii.
		float distance = mRadius * 4;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row of circles: with a 100 px content width, a radius of 4 (distance 16) and
		// 3 pages, left is (100 - 32) / 2 = 34, giving centres at 34, 50 and 66 past the left
		// padding.
		float left = getPaddingLeft() + (width - distance * (count - 1)) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * distance, cy, mRadius, mPaintPage);
		}
		// With page 1 and offset 0.5 the fill sits halfway to the next circle, at left + 1.5 *
		// distance.
		canvas.drawCircle(left + (mCurrentPage + mPageOffset) * distance, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Widths are the circles' diameters plus one diameter of gap between each pair: 3 pages at
		// radius 4 give 24 + 16 + 1 = 41 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * 2 * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Passing the same pager again returns early, without resetting the page or offset.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches from the old pager so its page events no longer reach this view.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Updates mCurrentPage at once rather than waiting for the pager's callbacks.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		// The offset runs from 0 toward 1 as the pager is dragged from position toward the next
		// page.
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While a drag is still in progress, onPageScrolled keeps moving the fill, so the selected
		// page would otherwise make it jump ahead.
		if (mPageOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once scrolling stops, the fill snaps to the pager's item with no offset.
		if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
			mCurrentPage = mViewPager.getCurrentItem();
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
