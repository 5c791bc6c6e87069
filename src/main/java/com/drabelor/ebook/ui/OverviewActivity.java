/*
 * Shows a book's overview screen and keeps a stack of the books opened within it, so Back returns
 * to the previous book before leaving the screen. onCreate pushes the launching book, and setBook
 * pushes each book opened afterwards. onBackPressed pops entries and hands the result to
 * OverviewFragment's static book field before running the normal back handling. isFirstBack
 * records that the current book has already been discarded by a Back since the last fragment
 * switch. openBook is the static entry point: it builds a Book from a file path and starts either
 * the reader activity on tablets or this activity.
 */
package com.drabelor.ebook.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.ui.fragment.OverviewFragment;
import com.drabelor.ebook.utils.Utils;

import java.util.EmptyStackException;
import java.util.Stack;

public class OverviewActivity extends CommonActivity {
	private Book mBook;
	private Fragment mFragment;
	private Book mBookBackup;
	private boolean isFirstBack;
	public static int TYPE;
	private Stack<Book> mStackBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so mBook is already set if createFragment, which reads it,
		// runs during the base class's creation.
		mBook = (Book) getIntent().getSerializableExtra("book");
		super.onCreate(savedInstanceState);

		// A book saved in the instance state replaces the intent extra, so a recreated screen
		// keeps the book it was showing.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("book") != null) {
			mBook = (Book) savedInstanceState
					.getSerializable("book");
		}

		if (mStackBook == null) {
			mStackBook = new Stack<Book>();
		}

		// The bottom entry of the stack is the book the screen was opened with.
		mStackBook.add(mBook);

		isFirstBack = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mBook = (Book) savedInstanceState
				.getSerializable("book");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stored under the same "book" key that onCreate and onRestoreInstanceState read back.
		savedInstanceState.putSerializable("book", mBook);
	}

	@Override
	public void switchFragmentContent(Fragment fragment, boolean addToBackStack) {
		super.switchFragmentContent(fragment, addToBackStack);
		getSupportActionBar().setTitle(getFragmentTitle());
		// Clearing the flag makes the next Back again discard the top entry, the book now shown,
		// before taking the one below it.
		isFirstBack = false;
	}

	@Override
	public void onBackPressed() {
		try {
			if (mStackBook != null) {
				// With stack [A, B] and isFirstBack false, the first pop removes B, the book on
				// screen, and the second pop yields A, which goes to the fragment. With stack [A]
				// alone, the second pop throws and the catch below takes over.
				mBook = mStackBook.pop();
				if (!isFirstBack) {
					isFirstBack = true;
					mBook = mStackBook.pop();
				}
				mBookBackup = mBook;

				OverviewFragment.mBook = mBook;
				getSupportActionBar().setTitle(getFragmentTitle());
			}
		} catch (EmptyStackException e) {
			super.onBackPressed();
			System.gc();
			return;
		}

		super.onBackPressed();
	}

	/**
	 * Returns overview book title
	 * 
	 * @return title for layout in the action bar
	 */
	@Override
	protected String getFragmentTitle() {
		return getResources().getString(R.string.overview_book);
	}

	/**
	 * Creates a new overview fragment for the current book and sets it in
	 * private field
	 */
	@Override
	protected Fragment createFragment() {
		mFragment = new OverviewFragment(mBook);

		return mFragment;
	}


	/**
	 * If a Back has already popped the shown book off, that book is pushed again from mBookBackup
	 * first. For example, after Back leaves stack [] with backup A, setBook(C) makes it [A, C], so
	 * a later Back can return to A.
	 */
	public void setBook(Book book) {
		mBook = book;
		if (mStackBook == null) {
			mStackBook = new Stack<Book>();
		}
		if (isFirstBack) {
			mStackBook.add(mBookBackup);
		}

		mStackBook.add(book);
	}
	
	/**
	 * TYPE is reset to 0 and a Book holding only the id taken from the path is passed as the
	 * "book" extra. FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-activity context.
	 */
	public static void openBook(String filePath, Context context) {
		String uuid = LibraryBiz.getBookIdFromPath(filePath);
		TYPE = 0;
		Book book = new Book(uuid);
		
		if (Utils.isTablet(context)) {
			Intent intent = new Intent(context, ActionReaderActivity.class);
			intent.putExtra("book", book);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, OverviewActivity.class);
			intent.putExtra("book", book);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
