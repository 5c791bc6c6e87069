/*
 * Reader action that opens the comment screen for the current book, passing its file path, the
 * activity and the book title.
 */
package org.geometerplus.android.fbreader;

import com.drabelor.ebook.ui.CommentActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class CommentAction extends FBAndroidAction {
	public CommentAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);

	}

	@Override
	protected void run(Object... params) {

		String book_path = Reader.Model.Book.File.getPath();
		CommentActivity.openCommentBook(book_path, BaseActivity, Reader.Model.Book.getTitle());

	}

}
