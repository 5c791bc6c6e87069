/*
 * Tracks the current user's book library: download status per book, kept separately for full and
 * preview copies, local epub file paths and stored book records. getInstance rebuilds the
 * singleton whenever the logged-in email differs from the held one, so each user gets their own
 * status and book databases. Status lives in two in-memory maps that are loaded from
 * BookStatusDatabase at construction and written through on each setBookStatus call.
 * openBookFailed ties these together: it deletes the bad file, resets its status and broadcasts
 * the failure.
 */
package com.drabelor.ebook.library;

import android.content.Context;
import android.content.Intent;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.provider.BookStatusDatabase;
import com.drabelor.ebook.provider.LibraryBookDatabase;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.ZinBookApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryBiz {
	private static final String DEMO_FOLDER = "/Demos";
	/**
	 * Static book-by-id cache shared by every instance and user; adding a book whose id is already
	 * present replaces the earlier entry.
	 */
	private static HashMap<String, Book> mBookInfoCache = new HashMap<String, Book>();

	public static Book getBookInfoInCache(String bookId) {
		return mBookInfoCache.get(bookId);
	}

	public static void addBookToCache(Book book) {
		mBookInfoCache.put(book.bookId, book);
	}

	private Context mContext;

	/**
	 * Scans the chosen map for entries whose value equals status. Books never given a status are
	 * absent from the map, so asking for NotYetDownloaded returns only books that were explicitly
	 * set to it.
	 */
	public synchronized List<String> getAllByStatus(BookStatus status, boolean preview) {
		List<String> result = new ArrayList<String>();
		HashMap<String, BookStatus> map = (preview) ? mPreviewBookStatusMap
				: mBookStatusMap;

		for (Map.Entry<String, BookStatus> entry : map.entrySet()) {
			if (entry.getValue() == status) {
				result.add(entry.getKey());
			}
		}

		return result;
	}

	private BookStatusDatabase mBookStatusDao;

	private LibraryBookDatabase mLibraryBookDao;

	private String mUserId;

	private HashMap<String, BookStatus> mBookStatusMap;

	private HashMap<String, BookStatus> mPreviewBookStatusMap;

	private static LibraryBiz mLibraryBiz;

	/**
	 * Builds and keeps a new instance from the application context and the logged-in email when
	 * none is held or the held one is for another context or user.
	 */
	public static synchronized LibraryBiz getInstance() {
		Context context = ZinBookApplication.getInstance()
				.getApplicationContext();
		String userId = AccountUtils.getDataLogin(context).email;
		// Context is compared by reference, so a new instance is built when the application
		// context object or the email differs from the held ones.
		if (mLibraryBiz == null || mLibraryBiz.mContext != context
				|| !userId.equals(mLibraryBiz.mUserId)) {
			mLibraryBiz = new LibraryBiz(context, userId);
		}
		return mLibraryBiz;
	}

	private LibraryBiz(Context context, String userId) {
		mContext = context.getApplicationContext();
		mUserId = userId;
		mBookStatusDao = new BookStatusDatabase(context, userId);
		// The library book database is given userId with 1 appended, so its argument differs from
		// the plain userId given to the status database.
		mLibraryBookDao = new LibraryBookDatabase(context, userId + "1");
		// Both maps are loaded once here; after that, reads come from the maps and the database
		// only receives writes.
		mBookStatusMap = mBookStatusDao.getAllBookStatus(false);
		mPreviewBookStatusMap = mBookStatusDao.getAllBookStatus(true);
	}

	public synchronized BookStatus getBookStatus(String bookId, boolean preview) {
		HashMap<String, BookStatus> map = (preview) ? mPreviewBookStatusMap
				: mBookStatusMap;
		// Books missing from the map report NotYetDownloaded without a database lookup.
		if (map.containsKey(bookId)) {
			return map.get(bookId);
		}
		return BookStatus.NotYetDownloaded;
	}

	public synchronized boolean setBookStatus(String bookId, BookStatus status,
			boolean preview) {
		HashMap<String, BookStatus> map = (preview) ? mPreviewBookStatusMap
				: mBookStatusMap;
		// The map is updated before the database, so if the write throws, the in-memory status
		// stays changed and only the false return reports the failure.
		map.put(bookId, status);
		boolean bUpdate;
		try {
			// Insert a new row when no existing row was updated
			if (mBookStatusDao.updateBookStatus(bookId, status, preview) <= 0) {
				mBookStatusDao.addBookStatus(bookId, status, preview);
			}
			bUpdate = true;
		} catch (Exception e) {
			bUpdate = false;
		}
		return bUpdate;
	}

	/**
	 * Example: for user u1 and book 42 this gives <external files dir>/u1/42.epub, or <external
	 * files dir>/u1/Demos/42.epub for a preview. If getExternalFilesDir returns null, the
	 * NullPointerException is caught and an empty string is returned.
	 */
	public String getBookPath(String bookId, boolean preview) {
		String filePath = "";

		try {
			if (preview) {
				filePath = mContext.getExternalFilesDir(null).getAbsolutePath()
						+ "/" + mUserId + DEMO_FOLDER
						+ "/" + bookId + ".epub";
			} else {
				filePath = mContext.getExternalFilesDir(null).getAbsolutePath()
						+ "/" + mUserId + "/"
						+ bookId + ".epub";
			}
		} catch (NullPointerException e) {
		}

		return filePath;

	}

	public synchronized List<Book> getBooks(int pageNo, int pageSize) {
		return mLibraryBookDao.getBooks(pageNo, pageSize);
	}

	public synchronized Book getBook(String bookId) {
		return mLibraryBookDao.getBook(bookId);
	}

	public synchronized int addBooks(List<Book> books) {
		return mLibraryBookDao.addBooks(books);
	}

	public synchronized boolean addBook(Book book) {
		return mLibraryBookDao.addBook(book);
	}

	/**
	 * Deletes the file first, then derives the id and preview flag from the path, so the path must
	 * follow getBookPath's layout. Two broadcasts go out: one on the open-failed action and one on
	 * the general download-status action marked as failed.
	 */
	public synchronized void openBookFailed(String path) {
		Utils.showToast(mContext, R.string.open_book_failed);
		new File(path).delete();
		String bookId = getBookIdFromPath(path);
		if (bookId != null) {
			boolean preview = getPreviewFromPath(path);
			getInstance().setBookStatus(bookId,
					BookStatus.NotYetDownloaded, preview);
			Intent intent = new Intent("com.drabelor.ebook.FILTER_OPEN_BOOK_FAILED");
			intent.putExtra("com.drabelor.ebook.BookId", bookId);
			intent.putExtra("com.drabelor.ebook.PreviewBook", preview);
			mContext.sendBroadcast(intent);

			Intent statusIntent = new Intent("com.drabelor.ebook.BookDownloadStatusIntent");
			statusIntent.putExtra("com.drabelor.ebook.BookDownloadStatus",
					"com.drabelor.ebook.BookDownloadFailed");
			statusIntent.putExtra("com.drabelor.ebook.BookId", bookId);
			statusIntent.putExtra("com.drabelor.ebook.PreviewBook", preview);

			mContext.sendBroadcast(statusIntent);
		}
	}

	public static boolean getPreviewFromPath(String path) {
		// True when the path contains the /Demos segment that getBookPath inserts for previews.
		return path.contains(DEMO_FOLDER);
	}

	/**
	 * Takes the text between the last slash and the first dot after it. For example, /x/u1/42.epub
	 * gives 42 and /x/42.tar.epub also gives 42. A path with no slash, or with no dot after the
	 * last slash, gives null. A name starting with a dot gives an empty string.
	 */
	public static String getBookIdFromPath(String path) {

		String bookId = null;
		int pos1 = path.lastIndexOf("/");
		if (pos1 >= 0) {
			int pos2 = path.indexOf(".", pos1);
			if (pos1 < pos2) {
				bookId = path.substring(pos1 + 1, pos2);
			}
		}
		return bookId;
	}

}
