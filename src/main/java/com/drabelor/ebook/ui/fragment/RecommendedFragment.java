/*
 * Recommended-books list: it sets its title and the GET_BOOK_RECOMMEND action, then requests pages
 * of the "recommended" list in the configured language and currency. A book is dropped from the
 * list once a BUY_BOOK reply with code 0 reports it bought.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.BookDetail;
import com.drabelor.ebook.sync.ServiceHelper;

public class RecommendedFragment extends BaseLibraryFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleId = R.string.recommended;
		mGetBookFilterName = "com.drabelor.ebook.GET_BOOK_RECOMMEND";
	}

	@Override
	protected void requestBook() {
		ServiceHelper helper = new ServiceHelper(getActivity());
		helper.performGetBook(Constant.LANGUAGE_ISO, Constant.CURRENCY_ISO, "recommended", pageNo, pageSize);
	}
	
	@Override
	protected void onLoadFinish(Intent intent) {
		// The bought book is removed before the base class handles the same intent.
		if(intent.getAction().equals("com.drabelor.ebook.BUY_BOOK")){			
			BookDetail bookRes = (BookDetail) intent
					.getSerializableExtra("bundle_object");
			if(bookRes != null && bookRes.code == 0){
				mAdapter.removeBook(bookRes.book);
			}
		}
		super.onLoadFinish(intent);
	}
	
	@Override
	protected boolean isShowPrice() {
		return true;
	}
}
