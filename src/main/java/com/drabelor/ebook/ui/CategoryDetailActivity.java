/*
 * Lists the sub-categories of the category whose id and name arrive as intent extras, and opens a
 * book list for the chosen entry. onCreate registers a receiver for GET_CATEGORY_DETAIL, asks
 * ServiceHelper for the detail and binds an empty adapter. When the reply comes, the receiver
 * passes it to onGetCategoryDetail, which puts an "all books" entry first and fills the list. A
 * category without sub-categories skips this screen and opens its book list directly. The receiver
 * lives from onCreate to onDestroy.
 */
package com.drabelor.ebook.ui;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.Category;
import com.drabelor.ebook.json.model.CategoryDetail;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.adapter.ListCategoryAdapter;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.ListviewLoadMore;
import com.drabelor.ebook.wiget.QuickAction;

public class CategoryDetailActivity extends SherlockActivity {

	private ListviewLoadMore mListCategory;

	private ListCategoryAdapter adapter;
	/**
	 * Id of the category being shown; it also seeds the "all books" entry.
	 */
	private String mCategoryId;
	private String mTitle;

	/* All menu, action bar */
	protected MenuItem viewModeMenuItem;
	protected MenuItem inboxMenuItem;
	protected TextView  mMenuNumberNotification;
	protected QuickAction mQuickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.zinbook_default_background));
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.zinbook_default_logo_small));

		mTitle = getIntent().getStringExtra("categoryName");
		getSupportActionBar().setTitle(mTitle);
		if(Utils.isTablet(this)){
			setContentView(R.layout.fragment_category_tablet);
		}else{
			setContentView(R.layout.fragment_category);
		}
		// The receiver is registered before the fetch starts, so it is listening when the reply is
		// broadcast.
		IntentFilter intentFilter = new IntentFilter("com.drabelor.ebook.GET_CATEGORY_DETAIL");
		this.registerReceiver(mBroadcastReceiver, intentFilter);
		mListCategory = (ListviewLoadMore) findViewById(R.id.fragment_category_listview);

		mCategoryId = getIntent().getStringExtra("categoryId");
		ServiceHelper service = new ServiceHelper(getApplicationContext());
		service.performGetCategoryDetail(Constant.LANGUAGE_ISO, mCategoryId);

		// The adapter starts empty and is filled by onGetCategoryDetail, which also switches the
		// list's progress bar off.
		adapter = new ListCategoryAdapter(getApplicationContext());
		mListCategory.setAdapter(adapter);
		mListCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String categoryName;
				String categoryId;
				// Row 0 is the "all books" entry placed first in onGetCategoryDetail, so it takes
				// this screen's title as its name; its id still comes from the adapter.
				if (position == 0) {
					categoryName = mTitle;
					categoryId = adapter.getCategoryId(position);
				} else {
					categoryName = adapter.getCategoryName(position);
					categoryId = adapter.getCategoryId(position);
				}
				listBook(categoryId, categoryName);
			}
		});
	}

	/**
	 * Opens ListBookActivity with the same extra keys this activity reads, "categoryId" and
	 * "categoryName".
	 */
	private void listBook(String cateID, String cateName) {
		Intent intentActivity = new Intent(getApplicationContext(), ListBookActivity.class);
		intentActivity.putExtra("categoryId", cateID);
		intentActivity.putExtra("categoryName", cateName);
		startActivity(intentActivity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("com.drabelor.ebook.GET_CATEGORY_DETAIL")) {
				// The result arrives as a Serializable under "bundle_object".
				CategoryDetail detail = (CategoryDetail) intent.getSerializableExtra("bundle_object");
				onGetCategoryDetail(detail);
			}
		}
	};

	/**
	 * Only a non-null detail with code 0 and non-null data changes the screen; any other reply
	 * leaves the list and its progress bar as they were.
	 */
	public void onGetCategoryDetail(CategoryDetail detail) {
		if (detail != null && detail.code == 0) {
			if (detail.data != null) {
				Category categoryAll = Utils.getCategoryAllBook(mCategoryId);
				// The "all books" entry goes in at index 0 of the received list, which matches the
				// position 0 case in the click listener.
				detail.data.subCategories.add(0, categoryAll);
				// After the insert, size 1 means no sub-categories came back. For example, an
				// empty list becomes [all], so the book list for the detail's own id and name
				// opens and this screen finishes.
				if (detail.data.subCategories.size() == 1) {
					listBook(detail.data.categoryId, detail.data.categoryName);
					finish();
				} else {
					adapter.update(detail.data);
					adapter.notifyDataSetChanged();	
				}			
				mListCategory.showProgressBar(false);
			} else {
				Log.i("Category Detail", "Detail.data is null");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in onCreate, as the receiver's lifetime spans the whole
		// activity.
		this.unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.main, menu);

		viewModeMenuItem = menu.findItem(R.id.menu_view_mode);
		inboxMenuItem = menu.findItem(R.id.menu_notification);
		setupSearchMenuItem(menu);
		// setInboxMenu uses inboxMenuItem, found just above, so the menu resource must contain
		// menu_notification.
		setInboxMenu();
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setupSearchMenuItem(Menu menu) {

		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		// android.widget.SearchView only exists from Honeycomb on, hence the version check before
		// the cast.
		if (searchItem != null && Utils.hasHoneycomb()) {

			final SearchView searchView = (SearchView) searchItem.getActionView();
			if (searchView != null) {
				SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
				searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean queryTextFocused) {
						// When focus is lost, the search view collapses and its query is cleared
						// without submitting it.
						if (!queryTextFocused) {
							searchItem.collapseActionView();
							searchView.setQuery("", false);
						}
					}
				});
			}
		}
	}

	public void setInboxMenu(){
		inboxMenuItem.setVisible(true);
		LinearLayout menuNotificationLayout = (LinearLayout) inboxMenuItem.getActionView().findViewById(R.id.menu_notification_layout);
		mMenuNumberNotification = (TextView) inboxMenuItem.getActionView().findViewById(R.id.menu_notification_number);
		// Fills the badge on the inbox item with the stored message count.
		Utils.setTextNotify(mMenuNumberNotification, Utils.getMessage());
		menuNotificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tablets show a QuickAction popup under the inbox item's parent, placed 32 pixels
				// past its height; phones open InboxActivity instead.
				if(Utils.isTablet(CategoryDetailActivity.this)){
				mQuickAction = new QuickAction(CategoryDetailActivity.this);
				mQuickAction.addView(false);
				View anchor = (View) inboxMenuItem.getActionView().getParent();
				mQuickAction.show(anchor, anchor.getHeight() + 32);
				}else{
					Intent intent =  new Intent(CategoryDetailActivity.this, InboxActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}
