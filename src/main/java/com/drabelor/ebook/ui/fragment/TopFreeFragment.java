/*
 * Top-free list: it creates the service helper on first use and requests pages of the "free" list,
 * with its title and GET_BOOK_FREE action set before the base onCreate runs.
 */
package com.drabelor.ebook.ui.fragment;

import android.os.Bundle;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.sync.ServiceHelper;

public class TopFreeFragment extends BaseTopFragment {

	@Override
	protected void requestBook() {
		if (helper == null)
			helper = new ServiceHelper(getActivity());
		
		
		helper.performGetBook(Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO, "free", pageNo, pageSize);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		mTitleId = R.string.topfree;
		mGetBookFilterName = "com.drabelor.ebook.GET_BOOK_FREE";
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean isShowPrice() {
		return true;
	}
}
