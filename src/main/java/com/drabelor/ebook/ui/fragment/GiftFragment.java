/*
 * Shows gift books in the shared top-list screen from a list set beforehand instead of fetched:
 * requestBook only loads listGiftBooks into the adapter, with prices hidden.
 */
package com.drabelor.ebook.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;

import java.util.List;

public class GiftFragment extends BaseTopFragment {

    public List<Book> listGiftBooks;

    public GiftFragment() {
        super();
    }

    @Override
    protected void requestBook() {
        mAdapter.update(listGiftBooks);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are in place when the base class's onCreate runs.
        mTitleId = R.string.gift;
        mGetBookFilterName = "com.drabelor.ebook.GET_GIFT_BOOK";
        super.onCreate(savedInstanceState);

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hidden because no fetch runs for this list.
        mLoaddingProgress.setVisibility(View.GONE);

    }

    public void setListGiftBook(List<Book> listBook) {
        listGiftBooks = listBook;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving this screen resets InboxFragment's shared static page index to the first page.
        InboxFragment.PAGE_NO = 0;
    }

    @Override
    protected boolean isShowPrice() {
        return false;
    }

}
