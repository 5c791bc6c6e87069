/*
 * Holds a list of books supplied through setListGiftBook; onCreate only passes through to the base
 * dialog fragment, and nothing here reads the list.
 */
package com.drabelor.ebook.ui.fragment;

import android.os.Bundle;

import com.drabelor.ebook.json.model.Book;

import java.util.List;

public class GiftDialogFragment extends BaseDialogFragment {
    
    public List<Book> listGiftBooks;

    public GiftDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListGiftBook(List<Book> listBook) {
        listGiftBooks = listBook;
    }

}
