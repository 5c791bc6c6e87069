/*
 * Stand-in for the e-book reader's FileFirstLevelTree: the library's file-system branch.
 */
package org.geometerplus.fbreader.library;

import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.resources.ZLResource;

public class FileFirstLevelTree extends FBTree {
	public FileFirstLevelTree(RootTree root) {
		super(root);
	}

	@Override
	public String getName() {
		return ZLResource.resource("library").getResource("fileTree").getValue();
	}
}
