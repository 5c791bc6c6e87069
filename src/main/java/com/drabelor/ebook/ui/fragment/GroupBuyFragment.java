/*
 * Lists group-buy books with prices in the shared top-list screen; each requestBook asks the
 * service helper for the "group_buy" page given by the inherited pageNo and pageSize.
 */
package com.drabelor.ebook.ui.fragment;

import android.os.Bundle;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.sync.ServiceHelper;

public class GroupBuyFragment extends BaseTopFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTitleId = R.string.groupbuy;
		mGetBookFilterName = "com.drabelor.ebook.GET_BOOK_GROUP_BUY";
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void requestBook() {
		// The helper is created on first use.
		if (helper == null) {
			helper = new ServiceHelper(getActivity());
		}
		helper.performGetBook(Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO, "group_buy", pageNo, pageSize);
	}

	@Override
	protected boolean isShowPrice() {
		return true;
	}
}
