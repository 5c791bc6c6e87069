/*
 * Stand-in for the e-book reader's ZLTreeAdapter: shows a tree in a ListView, a node's subtrees
 * only while it is open. It attaches itself to the list; a click on an item runs runTreeItem,
 * which opens or closes a node that has subtrees.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public abstract class ZLTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final ListView myParent;
	private final ZLTree<?> myTree;
	private final HashSet<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
	private final ArrayList<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

	protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
		myParent = parent;
		myTree = tree;
		rebuild();
		parent.setAdapter(this);
		parent.setOnItemClickListener(this);
	}

	private void rebuild() {
		myItems.clear();
		addOpenSubTrees(myTree);
	}

	private void addOpenSubTrees(ZLTree<?> tree) {
		for (ZLTree<?> subTree : tree.subTrees()) {
			myItems.add(subTree);
			if (myOpenItems.contains(subTree)) {
				addOpenSubTrees(subTree);
			}
		}
	}

	public final boolean isOpen(ZLTree<?> tree) {
		return myOpenItems.contains(tree);
	}

	/**
	 * Opens the item's parents and scrolls the list to it.
	 */
	public void selectItem(ZLTree<?> tree) {
		if (tree == null) {
			return;
		}
		for (ZLTree<?> parent = (ZLTree<?>)tree.Parent; parent != null; parent = (ZLTree<?>)parent.Parent) {
			myOpenItems.add(parent);
		}
		rebuild();
		notifyDataSetChanged();
		final int index = myItems.indexOf(tree);
		if (index >= 0) {
			myParent.setSelection(index);
		}
	}

	/**
	 * Opens or closes a node with subtrees and returns true; returns false for a leaf.
	 */
	protected boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		rebuild();
		notifyDataSetChanged();
		return true;
	}

	public final int getCount() {
		return myItems.size();
	}

	public final Object getItem(int position) {
		return myItems.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem(myItems.get(position));
	}
}
