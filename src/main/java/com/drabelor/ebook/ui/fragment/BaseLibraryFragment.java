/*
 * Library variant of the paged book grid. It starts in grid mode and uses library-specific column
 * counts while in grid mode. It switches between grid and list layouts when a VIEW_MODE_CHANGE
 * broadcast arrives.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.ui.adapter.BookAdapter;
import com.drabelor.ebook.utils.Utils;

import java.util.List;

public abstract class BaseLibraryFragment extends BaseTopFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Replaces the parent's list default before onActivityCreated sizes and builds the grid.
		mGridViewType = BookAdapter.TYPE_GRID;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initGridSize() {
		if (mGridViewType == BookAdapter.TYPE_GRID) {
			mGridSize = Utils.isTablet(getActivity()) ? getResources().getIntArray(R.array.library_grid_size_tablet) : getResources().getIntArray(
					R.array.library_grid_size);
		}
		else {
			mGridSize = Utils.isTablet(getActivity()) ? getResources().getIntArray(R.array.grid_size_tablet) : getResources().getIntArray(
					R.array.grid_size);
		}
	}

	public void changeViewType() {
		initGridSize();
		changeGridViewType();
	}

	@Override
	protected List<String> getFilters() {
		// Extends the parent's list so that the book, download-status and purchase actions stay
		// registered.
		List<String> ret = super.getFilters();
		ret.add("com.drabelor.ebook.VIEW_MODE_CHANGE");
		return ret;
	}

	@Override
	protected void onLoadFinish(Intent intent) {
		super.onLoadFinish(intent);
		if (intent.getAction().equalsIgnoreCase("com.drabelor.ebook.VIEW_MODE_CHANGE")) {
			// The new type is read from an extra keyed by the action name itself, falling back to
			// grid. Column counts are reloaded before the adapter is rebuilt.
			mGridViewType = intent.getIntExtra("com.drabelor.ebook.VIEW_MODE_CHANGE", BookAdapter.TYPE_GRID);
			changeViewType();
		}
	}
}
