package com.drabelor.ebook.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenritia.drabelor.ebook.R;

/**
 * Vertical panel of two children, a handle (id expandable_panel_handle) and the content (the
 * other child). The content is cut to a collapsed height; a click on the handle animates it to
 * its full height, and a second click back. The handle is hidden while the content
 * fits in the collapsed height. setResourceHandler sets the handle's image.
 */
public class ExpandablePanel extends LinearLayout {

	public interface OnExpandListener {
		void onExpand(View handle, View content);

		void onCollapse(View handle, View content);
	}

	private static final int COLLAPSED_HEIGHT_DP = 100;
	private static final int ANIMATION_DURATION = 300;

	private View mHandle;
	private View mContent;
	private int mCollapsedHeight;
	private int mContentHeight;
	private boolean mExpanded = false;
	private boolean mAnimating = false;
	private OnExpandListener mListener;

	public ExpandablePanel(Context context) {
		this(context, null);
	}

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mCollapsedHeight = (int) (COLLAPSED_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.expandable_panel_handle);
		for (int i = 0; i < getChildCount() && mContent == null; i++) {
			if (getChildAt(i) != mHandle) {
				mContent = getChildAt(i);
			}
		}
		mHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}

	/** Sets the handle's drawable: its image for an ImageView, else its background. */
	public void setResourceHandler(int resId) {
		if (mHandle instanceof ImageView) {
			((ImageView) mHandle).setImageResource(resId);
		} else {
			mHandle.setBackgroundResource(resId);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mAnimating) {
			// Natural height of the content, to know whether it needs to be cut.
			mContent.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mContentHeight = mContent.getMeasuredHeight();
			boolean cut = mContentHeight > mCollapsedHeight;
			mHandle.setVisibility(cut ? View.VISIBLE : View.GONE);
			mContent.getLayoutParams().height = cut && !mExpanded ? mCollapsedHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void toggle() {
		int from, to;
		if (mExpanded) {
			from = mContentHeight;
			to = mCollapsedHeight;
			if (mListener != null) {
				mListener.onCollapse(mHandle, mContent);
			}
		} else {
			from = mCollapsedHeight;
			to = mContentHeight;
			if (mListener != null) {
				mListener.onExpand(mHandle, mContent);
			}
		}
		mExpanded = !mExpanded;
		Animation animation = new HeightAnimation(from, to);
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
				mAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				mAnimating = false;
				requestLayout();
			}
		});
		mAnimating = true;
		mContent.startAnimation(animation);
	}

	private class HeightAnimation extends Animation {
		private final int mFrom;
		private final int mDelta;

		HeightAnimation(int from, int to) {
			mFrom = from;
			mDelta = to - from;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			mContent.getLayoutParams().height = (int) (mFrom + mDelta * interpolatedTime);
			mContent.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
}
