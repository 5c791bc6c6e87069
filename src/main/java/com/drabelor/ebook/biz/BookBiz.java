/*
 * Chooses and runs the action for a book: open it, download it or buy it. performActionByStatus
 * routes on library membership, download status and price, then hands off to openBook,
 * downloadBook or buyBook. buyBook and downloadBook check the network first and show a toast when
 * it is unavailable. openBook marks a library book NotYetDownloaded when its downloaded file fails
 * to open. When the open succeeds, it reports the read and broadcasts a read-book intent.
 */
package com.drabelor.ebook.biz;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.readercaller.FbReaderCaller;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.utils.Utils;

public class BookBiz {
	private static final String TAG = "BookBiz";

	/**
	 * Returns false only when opening a Downloaded library book fails. Any other status of a
	 * library book does nothing and still returns true. Example: a book outside the library with
	 * price 0 is downloaded rather than bought.
	 */
	public static boolean performActionByStatus(Context context, Book book) {
		if (book.inLibrary) {
			switch (book.status) {
			case Downloaded:
				return openBook(context, book, false);

			case NotYetDownloaded:
				downloadBook(context, book, false);
				break;

			}
		} else {
			if (book.price > 0) {
				buyBook(context, book);
			} else {
				downloadBook(context, book, false);
			}
		}
		return true;
	}

	public static void buyBook(Context context, final Book book) {
		if (!Utils.InternetChecking(context)) {
			Utils.showToast(context, R.string.error_network);
		} else if (book != null) {
			Utils.showToast(context, R.string.buying_book);
			ServiceHelper serviceHelper = new ServiceHelper(context);
			serviceHelper.performBuyBook(book);
		}
	}

	public static boolean openBook(Context context, Book book, boolean isPreview) {
		Log.i(TAG, "openBook: " + book.title);
		// The book is cached before either branch, so even a failed open leaves it in the cache.
		LibraryBiz.addBookToCache(book);

		if (isPreview) {
			if (!FbReaderCaller.openBookFromFile(context, book, isPreview)) {
				downloadBook(context, book, isPreview);
				// A preview that fails to open always starts a download and returns false. The
				// toast appears only when previewStatus is already Downloaded.
				if (book.previewStatus == BookStatus.Downloaded)
					Utils.showToast(context, R.string.open_preview_book_failed);
				return false;
			}
		} else {
			if (book.inLibrary && book.status == BookStatus.Downloaded) {
				if (!FbReaderCaller.openBookFromFile(context, book, isPreview)) {
					// This resets the stored status so the library no longer records the book as
					// downloaded after its file failed to open.
					LibraryBiz.getInstance().setBookStatus(book.bookId,
							BookStatus.NotYetDownloaded, isPreview);
					Utils.showToast(context, R.string.open_book_failed);
					return false;
				}

				ServiceHelper.performUpdateReadBook(context, book);
				Intent intent = new Intent(
						Constant.FILTER_READ_BOOK);
				// The extra key is the same text as Constant.KEY_BOOK, so receivers of
				// FILTER_READ_BOOK can read the book with that constant.
				intent.putExtra("KEY_BOOK", book);
				context.sendBroadcast(intent);
			}

		}
		return true;
	}

	/**
	 * When offline, it shows the network toast and returns false without adding the book to the
	 * library. A preview download never adds the book.
	 */
	public static boolean downloadBook(final Context context, Book book,
			final boolean isPreview) {
		if (Utils.InternetChecking(context)) {
			// A downloaded book joins the account's library, as it does on the server.
			if (!isPreview)
				LibraryBiz.getInstance().addBook(book);
			FbReaderCaller.downloadBook(context, book, isPreview);
			return true;
		} else {
			Utils.showToast(context, R.string.error_network);
			return false;
		}
	}

}
