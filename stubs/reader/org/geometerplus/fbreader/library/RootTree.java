/*
 * Stand-in for the e-book reader's library RootTree: the root of the library over a book
 * collection; it holds the by-title list.
 */
package org.geometerplus.fbreader.library;

import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.tree.FBTree;

public class RootTree extends FBTree {
	public final IBookCollection Collection;

	public RootTree(IBookCollection collection) {
		super();
		Collection = collection;
		new TitleListTree(this);
	}

	@Override
	public String getName() {
		return "@Root";
	}
}
