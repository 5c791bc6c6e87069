/*
 * Shows the inbox, or a gift list when the launching intent's "bundle" extra has "isreader" true.
 * The mode and title are chosen before super.onCreate, because CommonActivity.onCreate calls
 * createFragment, which reads isReader.
 */
package com.drabelor.ebook.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.ui.fragment.GiftFragment;
import com.drabelor.ebook.ui.fragment.InboxFragment;

import java.util.List;

public class InboxActivity extends CommonActivity {
	public static final String TAG = "InboxActivity";
	private String mTitle;
	private boolean isReader;

	/**
	 * Callers fill this static list before launching in gift mode; it is handed as is to
	 * GiftFragment.
	 */
	public static List<Book> books;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isReader = false;
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			isReader = bundle.getBoolean("isreader");
			if (isReader) {
				mTitle = getResources().getString(R.string.gift);
			} else {
				mTitle = getResources().getString(R.string.inbox);
			}
		} else {
			mTitle = getResources().getString(R.string.inbox);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected String getFragmentTitle() {
		return mTitle;
	}

	@Override
	protected Fragment createFragment() {
		if (isReader) {
			GiftFragment giftFragment = new GiftFragment();
			giftFragment.setListGiftBook(books);
			return giftFragment;
		} else {
			InboxFragment inboxFragment = new InboxFragment();
			// Resets the inbox's static paging and edit state, so each new inbox starts at page 0
			// outside edit mode.
			InboxFragment.PAGE_NO = 0;
			InboxFragment.isEditButton = false;
			return inboxFragment;
		}
	}

	@Override
	public void onBackPressed() { 
		super.onBackPressed();
	}
}
