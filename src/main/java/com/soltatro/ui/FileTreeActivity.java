/*
 * Lists the titles of the library's by-title tree in a plain list. onCreate builds a RootTree over
 * a new BookCollectionShadow plus file trees for the books directory, and binds the collection to
 * its service. onStart binds again with a callback that, once it runs, fills the list from the
 * byTitle subtree, and onStop unbinds. myRootTree must be set in onCreate before the start and
 * stop callbacks read it.
 */
package com.soltatro.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.library.FileFirstLevelTree;
import org.geometerplus.fbreader.library.FileTree;
import org.geometerplus.fbreader.library.RootTree;
import org.geometerplus.fbreader.library.TitleListTree;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.resources.ZLResource;

public class FileTreeActivity extends ListActivity {
	
	private RootTree myRootTree;
	private FileFirstLevelTree fileFirstLevelTree;
	private FileTree fileTree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BookCollectionShadow collection = new BookCollectionShadow();
		myRootTree = null;
		if (myRootTree == null) {
		    myRootTree = new RootTree(collection);
		}
		
		fileFirstLevelTree = new FileFirstLevelTree(myRootTree);
		fileTree = getFileTree(fileFirstLevelTree, Paths.BooksDirectoryOption().getValue(), "fileTreeLibrary");
		
		((BookCollectionShadow)myRootTree.Collection).bindToService(this, null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		((BookCollectionShadow)myRootTree.Collection).bindToService(this, new Runnable() {
			@Override
			public void run() {			
				Log.i("TAG", "" + myRootTree.subTrees().size());
				// The cast assumes the subtree under key byTitle is a TitleListTree; each child's
				// name becomes one list row.
				final TitleListTree titleTree = (TitleListTree)myRootTree.getSubTree("byTitle");
				Log.d("TAG", "size=" + titleTree.subTrees().size());
				final ArrayList<String> names = new ArrayList<String>();
				for (FBTree tree : titleTree.subTrees()) {
					Log.i("TAG", "File tree name=" + tree.getName());
					names.add(tree.getName());
				}
				setListAdapter(new ArrayAdapter<String>(FileTreeActivity.this, android.R.layout.simple_list_item_1, names));
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		((BookCollectionShadow)myRootTree.Collection).unbind();
	}
	
	
	private FileTree getFileTree(
			FileFirstLevelTree root, String path, String key
		) {
			// Returns null when createFileByPath gives no file; otherwise the tree's title and
			// summary come from the library resource under key and its summary child.
			FileTree tree = null;
			final ZLFile file = ZLFile.createFileByPath(path);
			if (file != null) {
				final ZLResource resource = ZLResource.resource("library").getResource(key);
				tree = new FileTree(
					root, file,	resource.getValue(), resource.getResource("summary").getValue()
				);
			}
			return tree;
		}

	
}
