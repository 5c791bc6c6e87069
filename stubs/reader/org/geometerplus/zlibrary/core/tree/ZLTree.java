/*
 * Stand-in for the e-book reader's ZLTree: a node with a parent and ordered subtrees; iterating
 * a tree visits it and its descendants in preorder.
 */
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> implements Iterable<T> {
	public final T Parent;
	public final int Level;
	private ArrayList<T> mySubTrees;

	protected ZLTree() {
		this(null);
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		if (parent != null) {
			Level = parent.Level + 1;
			((ZLTree<T>)parent).addSubTree((T)this);
		} else {
			Level = 0;
		}
	}

	private void addSubTree(T subTree) {
		if (mySubTrees == null) {
			mySubTrees = new ArrayList<T>();
		}
		mySubTrees.add(subTree);
	}

	protected void clear() {
		mySubTrees = null;
	}

	public final boolean hasChildren() {
		return mySubTrees != null && !mySubTrees.isEmpty();
	}

	public List<T> subTrees() {
		if (mySubTrees == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(mySubTrees);
	}

	@SuppressWarnings("unchecked")
	public Iterator<T> iterator() {
		final ArrayList<T> all = new ArrayList<T>();
		collect((T)this, all);
		return all.iterator();
	}

	private static <T extends ZLTree<T>> void collect(T tree, List<T> all) {
		all.add(tree);
		for (T subTree : tree.subTrees()) {
			collect(subTree, all);
		}
	}
}
