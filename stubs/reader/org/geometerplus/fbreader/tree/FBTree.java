/*
 * Stand-in for the e-book reader's FBTree: a named node of the library tree.
 */
package org.geometerplus.fbreader.tree;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public abstract class FBTree extends ZLTree<FBTree> {
	protected FBTree() {
		super();
	}

	protected FBTree(FBTree parent) {
		super(parent);
	}

	public abstract String getName();

	/**
	 * The key getSubTree finds this node by; the name unless a subclass says otherwise.
	 */
	protected String getTreeKey() {
		return getName();
	}

	public FBTree getSubTree(String key) {
		for (FBTree subTree : subTrees()) {
			if (key.equals(subTree.getTreeKey())) {
				return subTree;
			}
		}
		return null;
	}
}
