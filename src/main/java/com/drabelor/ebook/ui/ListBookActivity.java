/*
 * Lists the books of one category. The intent's "categoryName" and "categoryId" extras are read
 * before super.onCreate, which calls createFragment to build the category fragment from them. The
 * name is also the action-bar title. The menu offers search and the inbox count, and the view-mode
 * item is always hidden.
 */
package com.drabelor.ebook.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.fragment.ListBookByCategoryFragment;
import com.drabelor.ebook.utils.Utils;

public class ListBookActivity extends CommonActivity {
	private static final String TAG = "ListBookActivity";
	private String mTitle;
	private String mCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras must be read here, since CommonActivity.onCreate builds the fragment from
		// them.
		mTitle = getIntent().getStringExtra("categoryName");
		mCategoryId = getIntent().getStringExtra("categoryId");
		Log.i(TAG, "onCreate: "+mTitle);
		super.onCreate(savedInstanceState);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected String getFragmentTitle() {
		return mTitle;
		
	}

	@Override
	protected Fragment createFragment() {
		ListBookByCategoryFragment listBookByCategoryFragment = new ListBookByCategoryFragment();
		listBookByCategoryFragment.setCategory(mCategoryId);
		listBookByCategoryFragment.setTitleName(mTitle);
		return listBookByCategoryFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.main, menu);
		
		setupSearchMenuItem(menu);

		viewModeMenuItem = menu.findItem(R.id.menu_view_mode);
		viewModeMenuItem.setVisible(false);
		
		// inboxMenuItem must be set before setInboxMenu, which dereferences it.
		inboxMenuItem = menu.findItem(R.id.menu_notification);
		
		setInboxMenu();
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Always update the notification number
		if( mMenuNumberNotification != null){
			Utils.setTextNotify(mMenuNumberNotification, Utils.getMessage());
		}
		// Each resume also asks for a new message check.
		ServiceHelper helper = new ServiceHelper(this);
		helper.performCheckNewMessage();
	}
}
