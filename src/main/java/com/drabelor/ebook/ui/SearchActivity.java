/*
 * Hosts a SearchFragment that shows results for a query taken from the launching intent, from
 * saved state, or from later ACTION_SEARCH intents delivered to the running activity. Alongside
 * search it keeps the inbox badge in the action bar current: on resume it shows the stored count
 * and asks ServiceHelper to check for new messages, and a broadcast receiver registered in
 * onCreate and unregistered in onDestroy updates the badge and the message popup when message
 * broadcasts arrive.
 */
package com.drabelor.ebook.ui;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.fragment.SearchFragment;
import com.drabelor.ebook.utils.Utils;

/**
 * An activity to display search results.
 */
public class SearchActivity extends CommonActivity {

    private String mQuery;
    private SearchFragment mSearchFragment;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Read before super.onCreate so mQuery is already set if createFragment is called during
    	// the base class's setup.
    	mQuery = getIntent().getStringExtra("query");
    	
    	super.onCreate(savedInstanceState);    	
    	// One receiver is registered under three filters; the single unregisterReceiver in
    	// onDestroy removes all of them.
    	registerReceiver(receiver, new IntentFilter("com.drabelor.ebook.GET_MESSAGES"));
    	registerReceiver(receiver, new IntentFilter("com.drabelor.ebook.CHECK_NEW_MESSAGE"));
    	registerReceiver(receiver, new IntentFilter("com.drabelor.ebook.CHANGE_READ_MESSAGE"));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("query", mQuery);
    	// The fragment is stored by reference under "mContent", and mQuery alongside it, so both
    	// can be restored after recreation.
    	getSupportFragmentManager().putFragment(outState, "mContent", mSearchFragment);
    }
    
    @Override    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Restored before super so the query is in place before base-class restoration code runs.
    	mQuery = savedInstanceState.getString("query");
    	super.onRestoreInstanceState(savedInstanceState);    	
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		if (mMenuNumberNotification != null){
			Utils.setTextNotify(mMenuNumberNotification, Utils.getMessage());
		}
		// Refreshes the badge from the stored count first, then asks the service for an up-to-date
		// count.
		ServiceHelper helper = new ServiceHelper(this);
		helper.performCheckNewMessage();
	}
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only search intents change the query; the existing fragment is reused rather than
        // recreated, so mSearchFragment must already have been set by createFragment.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	mQuery = intent.getStringExtra(SearchManager.QUERY);
            doSearch();
        }
    }
    
    private void doSearch() {
    	mSearchFragment.search(mQuery);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	getSupportMenuInflater().inflate(R.menu.main, menu);
    	setupSearchMenuItem(menu);
    	// The view-mode action is hidden on this screen.
    	viewModeMenuItem = menu.findItem(R.id.menu_view_mode);
    	viewModeMenuItem.setVisible(false);
    	
    	inboxMenuItem = menu.findItem(R.id.menu_notification);
    	setInboxMenu();
    	
    	return true;
    }
    
    @Override
    protected String getFragmentTitle() {
    	return null;
    }
    
    @Override
    protected Fragment createFragment() {
    	// Keeps a reference to the fragment so later searches and state saving can reach it.
    	mSearchFragment = new SearchFragment();
    	mSearchFragment.setQuery(mQuery);
    	return mSearchFragment;
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.drabelor.ebook.GET_MESSAGES")) {
                Messages messages = (Messages) intent.getSerializableExtra("bundle_object");
                if(mQuickAction != null){
                	mQuickAction.updateAdapter(messages);	
                }
            }else if (action.equals("com.drabelor.ebook.CHECK_NEW_MESSAGE")) {
            	Login login = (Login)intent.getSerializableExtra("bundle_object");
            	// On code 0 the new count is both stored and shown; any other code hides the
            	// badge.
            	if (login.code == 0){
            		Utils.putMessage(login.login.numberNotification);
            		Utils.setTextNotify(mMenuNumberNotification, login.login.numberNotification);
            	}else if (mMenuNumberNotification != null){
    				mMenuNumberNotification.setVisibility(View.GONE);
    			}
            }else if (action.equals("com.drabelor.ebook.CHANGE_READ_MESSAGE")) {
            	// Re-reads the stored count, so the badge reflects messages already marked read.
            	if (mMenuNumberNotification != null){
            		Utils.setTextNotify(mMenuNumberNotification, Utils.getMessage());
            	}
            }
        }
    };

    @Override
    protected void onDestroy() {
    	unregisterReceiver(receiver);
    	super.onDestroy();
    }
    
}
