/*
 * Lists the books of one category through BaseTopFragment. The caller sets the category id and
 * title name, and requestBook sends them with the page number and page size to ServiceHelper. The
 * base title text is hidden, and prices are shown.
 */
package com.drabelor.ebook.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.sync.ServiceHelper;

public class ListBookByCategoryFragment extends BaseTopFragment {

    private String mCategoryId;

    /**
     * Must be called before the first requestBook; otherwise a null category id is sent.
     */
    public void setCategory(String categoryId){
        mCategoryId = categoryId;
    }

    @Override
    protected void requestBook() {
        // The helper is created on the first request and reused for later pages.
        if (helper == null) {
            helper = new ServiceHelper(getActivity());
        }
        helper.performGetBookInCategory(Constant.LANGUAGE_ISO,
                Constant.CURRENCY_ISO,
                mCategoryId,
                pageNo,
                pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A title id of 0 leaves the title to the name given through setTitleName.
        mTitleId = 0;
        mGetBookFilterName = "com.drabelor.ebook.GET_BOOK_IN_CATEGORY";
        super.onCreate(savedInstanceState);
    }

    public void setTitleName(String titleName) {
        this.mTitleName = titleName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden only after the base setup has run.
        mTitleText.setVisibility(View.GONE);
    }

    @Override
    protected boolean isShowPrice() {
        return true;
    }


}
