/*
 * Base for screens that show one content fragment at a time. Subclasses supply a title and a first
 * fragment, and this class places that fragment in the overview layout's frame and swaps later
 * ones in and out. A private stack records what to return to, and onBackPressed pops it together
 * with the fragment manager's back stack, so the two must stay in step. It also sets up shared
 * action-bar items: the SearchView on Honeycomb and later, and the inbox notification item.
 */
package com.drabelor.ebook.ui;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.wiget.QuickAction;

import java.util.EmptyStackException;
import java.util.Stack;

public abstract class CommonActivity extends BaseActivity {
	private static final String TAG = "CommonActivity";
	/**
	 * After onCreate this holds one entry when the first fragment was newly created, and none when
	 * it was restored from saved state.
	 */
	private Stack<Fragment> mStackFragments;
	protected Fragment mContent ;
	protected MenuItem inboxMenuItem,searchItem, viewModeMenuItem;	
	protected SearchView searchView;
	protected QuickAction mQuickAction;
	protected TextView mMenuNumberNotification;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			// Used for devices that earlier than Honeycomb
			if (!Utils.hasHoneycomb()) {
				startSearch(null, false, Bundle.EMPTY, false);
				return true;
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStackFragments = new Stack<Fragment>();
		if (savedInstanceState != null) {
			// On recreation the fragment saved under "mContent" is looked up first, so
			// createFragment only runs when nothing was saved or the lookup gives null.
			mContent = (Fragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			
		} 
		if(mContent == null){
			Log.i(TAG, "createFragment");
			mContent = createFragment();
			mStackFragments.add(mContent);
		}

		setContentView(R.layout.activity_overview);
		// Begin the transaction
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_overview_content_frame,mContent).commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Any exception from putFragment is swallowed so state saving still completes;
			// onCreate then finds no saved fragment and builds a new one.
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar().setTitle(getFragmentTitle());	
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected abstract String getFragmentTitle();

	protected abstract Fragment createFragment();

    /**
     * Replaces the frame with f and records the transaction on the fragment back stack; with
     * addStack true, the fragment shown until now is pushed first. Example: starting on A and
     * switching to B, the stack holds A twice (once from onCreate). One back press restores A and
     * leaves one entry, so the next back press reaches the superclass. A null f changes nothing.
     */
    public void switchFragmentContent(Fragment f, boolean addStack) {
        if (f == null) return;
        //Update stack
        if (addStack){
        	mStackFragments.contains(mContent);
        	mStackFragments.add(mContent);
        }
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();        
        
        mContent = f;
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .replace(R.id.activity_overview_content_frame, f)
        .addToBackStack(null)
        .commit();        
        
    }
    
    @Override
	public void onBackPressed() {
    	try{    		
            // With one entry or fewer there is nothing to pop, so the superclass handles back;
            // otherwise the popped entry becomes mContent and the matching transaction is
            // reversed.
            if (mStackFragments.size() <= 1 ){
            	super.onBackPressed();
            	System.gc();
            } else {      
            	
            	mContent = mStackFragments.pop(); 
            	getSupportFragmentManager().popBackStack();
                System.gc();
            }
    		
    	}catch(EmptyStackException e){
    		// Popping an empty Stack throws EmptyStackException, which falls back to the
    		// superclass here.
    		super.onBackPressed();
    	}	
	}	
	
	// Hides the soft keyboard when the user touches outside the focused EditText
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{       
	    View v = getCurrentFocus();
	    // Focus is read before dispatching because the touch may move it; the check below then
	    // uses whichever view holds focus afterwards.
	    boolean ret = super.dispatchTouchEvent(event);

	    if (v instanceof EditText && getCurrentFocus() != null) {
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        // Converts the raw screen touch into the view's parent coordinates. Example: a field
	        // at screen x 100 with left 20, touched at raw x 50, gives 50 + 20 - 100 = -30, which
	        // is left of 20, so on ACTION_UP the keyboard is hidden.
	        float x = event.getRawX() + w.getLeft() - scrcoords[0];
	        float y = event.getRawY() + w.getTop() - scrcoords[1];       

	        if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())){
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);                
	        }
	    }

	    return ret;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)	
	protected void setupSearchMenuItem(Menu menu) {				
		searchItem = menu.findItem(R.id.menu_search);				
		// Older devices get no action view here and use startSearch from onOptionsItemSelected
		// instead.
		if (searchItem != null && Utils.hasHoneycomb()) {
			
			searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));                
            
                searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus collapses the item and clears the query, so the next open
                        // starts empty.
                        if (!hasFocus) {
                        	searchItem.collapseActionView();
                            searchView.setQuery("", false);
                        }
                    }
                });
            }
        }			
	}
	
	// Setup menu item notification
	public void setInboxMenu(){
		// inboxMenuItem must already be taken from the inflated menu, as it is dereferenced
		// without a null check.
		inboxMenuItem.setVisible(true);
		
		
		final LinearLayout menuNotificationLayout = (LinearLayout) inboxMenuItem.getActionView().findViewById(R.id.menu_notification_layout);
		
		mMenuNumberNotification = (TextView) inboxMenuItem.getActionView().findViewById(R.id.menu_notification_number);
		
		Utils.setTextNotify(mMenuNumberNotification, Utils.getMessage());
		
		menuNotificationLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
		    	if (Utils.isTablet(CommonActivity.this)){
		    		// The popup is kept in mQuickAction so a subclass can push message updates
		    		// into it while it is showing.
		    		mQuickAction =  new QuickAction(CommonActivity.this);

		    		mQuickAction.addView(false);	    		
		    		
		    		View anchor = (View) inboxMenuItem.getActionView().getParent(); 							
		    		mQuickAction.show(anchor, anchor.getHeight()+32);		    		
		    	}else{
		    		Intent intent = new Intent(CommonActivity.this, InboxActivity.class);
		    		startActivity(intent);
		    	}
			}
		});
	}
	
	public void collapseSearch(){
		// Does nothing until setupSearchMenuItem has found both the item and its SearchView.
		if (searchItem != null && searchView != null){
			searchItem.collapseActionView();
			searchView.setQuery("", false);
		}		
	}
}
