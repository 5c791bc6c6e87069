/*
 * Stand-in for the e-book reader's TitleListTree: the collection's books sorted by title, read
 * anew each time its subtrees are asked for.
 */
package org.geometerplus.fbreader.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.tree.FBTree;

public class TitleListTree extends FBTree {
	TitleListTree(RootTree root) {
		super(root);
	}

	@Override
	public String getName() {
		return "byTitle";
	}

	@Override
	public List<FBTree> subTrees() {
		clear();
		final ArrayList<Book> books = new ArrayList<Book>(((RootTree)Parent).Collection.books());
		Collections.sort(books, new Comparator<Book>() {
			public int compare(Book b0, Book b1) {
				return b0.getTitle().compareToIgnoreCase(b1.getTitle());
			}
		});
		for (Book book : books) {
			new BookTree(this, book);
		}
		return super.subTrees();
	}

	private static final class BookTree extends FBTree {
		private final Book myBook;

		BookTree(FBTree parent, Book book) {
			super(parent);
			myBook = book;
		}

		@Override
		public String getName() {
			return myBook.getTitle();
		}
	}
}
