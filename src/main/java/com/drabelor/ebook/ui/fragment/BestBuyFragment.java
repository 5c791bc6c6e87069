/*
 * Best-buy page of the book grid: it sets the title and the result action, shows prices, and
 * requests the best_buy list one page at a time.
 */
package com.drabelor.ebook.ui.fragment;

import android.os.Bundle;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.sync.ServiceHelper;

public class BestBuyFragment extends BaseTopFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleId = R.string.bestbuy;
		mGetBookFilterName = "com.drabelor.ebook.GET_BOOK_BEST_BUY";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected boolean isShowPrice() {
		return true;
	}

	@Override
	protected void requestBook() {
		// The first request comes from onActivityCreated, before onResume has created helper.
		if (helper == null) {
			helper = new ServiceHelper(getActivity());
		}

		helper.performGetBook(Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO, "best_buy", pageNo, pageSize);
	}
}
