/*
 * Stand-in for the e-book reader's IBookCollection (its book collection): the books on the device and, per book, the
 * stored position and bookmarks.
 */
package org.geometerplus.fbreader.book;

import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public interface IBookCollection {
	List<Book> books();

	List<Bookmark> bookmarks(Book book);

	/**
	 * Stores the bookmark; one with no id yet gets a new id first.
	 */
	void saveBookmark(Bookmark bookmark);

	void deleteBookmark(Bookmark bookmark);

	ZLTextPosition getStoredPosition(Book book);

	void storePosition(Book book, ZLTextPosition position);
}
