/*
 * Gives dialog fragments a broadcast hook: subclasses return action names from getFilters, the
 * fragment registers one shared receiver for them while resumed, and each matching broadcast is
 * passed to onLoadFinish. A new ServiceHelper is created on each resume.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.drabelor.ebook.sync.ServiceHelper;

import java.util.List;

public class BaseDialogFragment extends SherlockDialogFragment {
	protected ServiceHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {

		// getFilters is called again in onPause, so it must return non-null in both places or in
		// neither, or registering and unregistering fall out of step.
		List<String> filters = getFilters();
		if (filters != null) {
			for (String filter : filters) {
				getActivity().registerReceiver(mReceiver, new IntentFilter(filter));
			}
		}

		helper = new ServiceHelper(getActivity());

		super.onResume();
	}

	@Override
	public void onPause() {
		if (getFilters() != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onPause();
	}

	protected List<String> getFilters() {
		return null;
	}

	protected void onLoadFinish(Intent intent) {

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseDialogFragment.this.onLoadFinish(intent);
		}
	};
}
