/*
 * Lists the user's library on top of BaseLibraryFragment, with prices hidden. It sets the
 * broadcast filter name and title before the base onCreate and requests library pages through a
 * static ServiceHelper call. When a BUY_BOOK reply arrives with code 0, the bought book is added
 * to the adapter before the base class handles the intent.
 */
package com.drabelor.ebook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.BookDetail;
import com.drabelor.ebook.sync.ServiceHelper;

public class LibraryFragment extends BaseLibraryFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mGetBookFilterName = "com.drabelor.ebook.GET_LIBRARY";
        mTitleId = R.string.library;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void requestBook() {
        // Uses the static ServiceHelper call, unlike the other lists here, which keep a helper
        // instance.
        ServiceHelper.performGetLibrary(getActivity(),
                Constant.LANGUAGE_ISO,
                Constant.CURRENCY_ISO,
                pageNo,
                pageSize);
    }

    @Override
    protected void onLoadFinish(Intent intent) {
        // A successful purchase is added here, and the intent is still passed to super afterwards
        // so the base class handles it too.
        if (intent.getAction().equals("com.drabelor.ebook.BUY_BOOK")) {
            BookDetail bookRes = (BookDetail) intent.getSerializableExtra("bundle_object");
            if (bookRes.code == 0) {
                mAdapter.addBook(bookRes.book);
            }
        }
        super.onLoadFinish(intent);
    }

    @Override
    protected boolean isShowPrice() {
        return false;
    }

}
