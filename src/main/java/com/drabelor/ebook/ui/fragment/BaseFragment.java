/*
 * Base for the app's content fragments. It registers a broadcast receiver for the actions that
 * subclasses return from getFilters, and passes each matching broadcast to onLoadFinish, but only
 * while the fragment is resumed. It creates a ServiceHelper on each resume and stops its service
 * in onStop. Helpers swap content through the hosting activity, or put loading and connection-lost
 * views into a caller's LinearLayout on the UI thread.
 */
package com.drabelor.ebook.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.HomeActivity;
import com.drabelor.ebook.ui.OverviewActivity;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;

import java.util.List;

public class BaseFragment extends SherlockFragment {
	private static final String TAG = LogUtils.makeLogTag(BaseFragment.class);

	protected ScrollView ConnectionLostView;

	protected FrameLayout LoadingLayout;

	protected ServiceHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is non-null only when the host is HomeActivity, so the up arrow is enabled only
		// there.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		List<String> filters = getFilters();
		if (filters != null) {
			for (String filter : filters) {
				LogUtils.LOGI(TAG, "register receiver " + filter);
				getActivity().registerReceiver(mReceiver, new IntentFilter(filter));
			}
		}

		// The helper is replaced on every resume, and onStop stops the service through whichever
		// instance was set last.
		helper = new ServiceHelper(getActivity());

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		// One unregister call covers the single shared receiver, however many actions were
		// registered for it in onResume.
		if (getFilters() != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		helper.stopService();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	protected List<String> getFilters() {
		return null;
	}

	protected void onLoadFinish(Intent intent) {

	}

	/**
	 * Only HomeActivity is asked to show the fragment, always with the back-stack flag true. Under
	 * any other host nothing is switched, and a detached fragment returns before the gc request.
	 */
	public void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof HomeActivity) {
			HomeActivity fca = (HomeActivity) getActivity();
			fca.switchFragmentContent(fragment, true);
		}
		System.gc();
	}

	/**
	 * Works like switchFragment but only for OverviewActivity, and the caller decides whether the
	 * change is added to the back stack.
	 */
	public void overViewSwitchFragment(Fragment fragment, boolean stack) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof OverviewActivity) {
			OverviewActivity fca = (OverviewActivity) getActivity();
			fca.switchFragmentContent(fragment, stack);
		}
		System.gc();
	}

	/**
	 * Returns the host cast to HomeActivity, or null when the fragment is detached or hosted by
	 * any other activity.
	 */
	public HomeActivity getFragmentChangeActivity() {
		Activity activity = getActivity();
		if (activity instanceof HomeActivity)
			activity = (HomeActivity) activity;
		else
			activity = null;

		return (HomeActivity) activity;
	}

	public ActionBar getSupportActionBar() {
		return getFragmentChangeActivity() == null ? null : getFragmentChangeActivity().getSupportActionBar();
	}

	public interface OnRetryListener {
		public void onRetryListener();
	}

	/**
	 * Posts to the UI thread so it can be called from a worker thread. Each call inflates and
	 * appends a new footer but keeps only the latest one in LoadingLayout, so removeLoadingMore
	 * removes just that one.
	 */
	protected void initLoadingMore(final LinearLayout layoutMain) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LayoutInflater inflate = getActivity().getLayoutInflater();
					LoadingLayout = (FrameLayout) inflate.inflate(R.layout.feed_loading_more, layoutMain, false);
					layoutMain.addView(LoadingLayout);
				}
			});
		}
	}

	protected void removeLoadingMore(final LinearLayout layoutMain) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (LoadingLayout != null) {
						layoutMain.removeView(LoadingLayout);
					}
				}
			});
		}
	}

	/**
	 * Replaces every child of layoutMain with the error view. The previous children are not
	 * restored here, even on a successful retry.
	 */
	protected void initConnectionLost(final LinearLayout layoutMain, final OnRetryListener listener) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LayoutInflater inflate = getActivity().getLayoutInflater();
					ConnectionLostView = (ScrollView) inflate.inflate(R.layout.feed_error_view, layoutMain, false);

					LinearLayout layoutError = (LinearLayout) ConnectionLostView.findViewById(R.id.feed_error_view_contents);
					layoutError.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							// Acts only when the finger lifts. With a connection and a listener,
							// it removes the error view and retries; with a connection but no
							// listener, it does nothing; offline, it shows a toast. Returning true
							// consumes every touch on this view.
							case MotionEvent.ACTION_UP:
								if (Utils.InternetChecking(getActivity())) {
									if (listener != null) {
										layoutMain.removeView(ConnectionLostView);
										listener.onRetryListener();
									}
								} else {
									Utils.showToast(getActivity(), getResources().getString(R.string.error_network));
								}
								break;
							}
							return true;
						}
					});

					layoutMain.removeAllViews();
					layoutMain.addView(ConnectionLostView);
				}
			});
		}
	}

	protected void removeChildView(ViewGroup view) {
		if (view != null) {
			view.removeAllViews();
		}
	}

	/**
	 * A single receiver instance serves all registered actions, so onLoadFinish must check
	 * intent.getAction() to tell the results apart.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseFragment.this.onLoadFinish(intent);
		}
	};
}
