/*
 * Stand-in for the e-book reader's FileTree: a folder or file node of the library, with its shown
 * name and summary.
 */
package org.geometerplus.fbreader.library;

import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class FileTree extends FBTree {
	private final ZLFile myFile;
	private final String myName;
	private final String mySummary;

	public FileTree(FBTree parent, ZLFile file, String name, String summary) {
		super(parent);
		myFile = file;
		myName = name;
		mySummary = summary;
	}

	@Override
	public String getName() {
		return myName;
	}

	public String getSummary() {
		return mySummary;
	}

	public ZLFile getFile() {
		return myFile;
	}
}
