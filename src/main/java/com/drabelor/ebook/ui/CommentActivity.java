/*
 * Shows the comment pages for one book. openCommentBook turns a file path into a Book and starts
 * either this activity or, on tablets, ActionReaderActivity, passing the book as the "book" extra.
 * This activity reads that extra before the parent's onCreate builds the CommentPagerFragment, and
 * keeps the book across state saves.
 */
package com.drabelor.ebook.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.ui.fragment.CommentPagerFragment;
import com.drabelor.ebook.utils.Utils;

public class CommentActivity extends CommonActivity {
	private Book mBook;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate, because CommonActivity.onCreate calls
		// createFragment, which hands mBook to the pager fragment.
		mBook = (Book) getIntent().getSerializableExtra("book");
		
        super.onCreate(savedInstanceState);
	
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("book", mBook);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mBook = (Book) savedInstanceState.getSerializable("book");
		super.onRestoreInstanceState(savedInstanceState);
	
	}
	
	@Override
	protected String getFragmentTitle() {
		return getResources().getString(R.string.overview_book);
	}
	
	@Override 
    protected Fragment createFragment() {
        return new CommentPagerFragment(mBook);
    }
	
	public void setBook(Book book){
		mBook = book	;
	}
	
	public static void openCommentBook(String filePath, Context context, String bookTitle) {
		String idBook = LibraryBiz.getBookIdFromPath(filePath);

		Book book = LibraryBiz.getBookInfoInCache(idBook);
		// When the cache has no entry, a Book carrying only the id taken from the path and the
		// given title is built instead.
		if (book == null) {
			book = new Book(idBook);
			book.title = bookTitle;
		}
					
		// Tablets show the comments inside the reader screen
		if (Utils.isTablet(context)){						
			Intent intent = new Intent(context, ActionReaderActivity.class);
	        intent.putExtra("book", book);
	        
	        // The flag is needed because context may not be an activity, and Android requires a
	        // new task when an activity is started from a non-activity context.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
			context.startActivity(intent); 
			
			return;
		}
		
		Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("book", book);
        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		context.startActivity(intent);        
        
	}
	
}
