/*
 * Stand-in for the e-book reader's Book: a book file and its title.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class Book {
	public final ZLFile File;
	private final String myTitle;

	public Book(ZLFile file, String title) {
		File = file;
		myTitle = title;
	}

	public String getTitle() {
		return myTitle;
	}
}
