/*
 * Lists the newest books through BaseTopFragment, requesting pages with the "newest" key, titled
 * with R.string.newest and listening for GET_BOOK_NEWEST, with prices shown.
 */
package com.drabelor.ebook.ui.fragment;

import android.os.Bundle;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.sync.ServiceHelper;

public class NewestFragment extends BaseTopFragment {

    @Override
    protected void requestBook() {
        // The helper is created on the first request and reused for later pages.
        if (helper == null) {
            helper = new ServiceHelper(getActivity());
        }
        helper.performGetBook(Constant.LANGUAGE_ISO,
                Constant.CURRENCY_ISO,
                "newest",
                pageNo,
                pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTitleId = R.string.newest;
        mGetBookFilterName = "com.drabelor.ebook.GET_BOOK_NEWEST";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isShowPrice() {
        return true;
    }


}
