/*
 * Main screen, driven by the action bar's list navigation. Each selected position builds a new
 * fragment and swaps it in through the inherited fragment stack. A broadcast receiver keeps the
 * navigation selection in step with the top pager's tabs and updates the inbox count and popup
 * from message results. The menu adds search, the inbox item and a list/grid toggle that shows
 * only on the library position. Back goes to home first, then asks before exiting.
 */
package com.drabelor.ebook.ui;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.sync.CleanupService;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.fragment.BestBuyFragment;
import com.drabelor.ebook.ui.fragment.CategoryFragment;
import com.drabelor.ebook.ui.fragment.GroupBuyFragment;
import com.drabelor.ebook.ui.fragment.HomeFragment;
import com.drabelor.ebook.ui.fragment.LibraryFragment;
import com.drabelor.ebook.ui.fragment.NewestFragment;
import com.drabelor.ebook.ui.fragment.ProfileFragment;
import com.drabelor.ebook.ui.fragment.RecommendedFragment;
import com.drabelor.ebook.ui.fragment.TopFreeFragment;
import com.drabelor.ebook.ui.fragment.TopPagerFragment;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.DialogUtils;
import com.drabelor.ebook.utils.LogUtils;
import com.drabelor.ebook.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends AbstractNavigatorActivity implements
		DialogUtils.OnAlertDialogListener, AccountUtils.AuthenticateCallback {
	private static final String TAG = LogUtils.makeLogTag(HomeActivity.class);
	private Account mChooseAccount;
	/**
	 * Stays true until a non-zero position is chosen; while true, choosing position 0 keeps the
	 * HomeFragment from createFragment instead of building another.
	 */
	private boolean isFirstHome;
	private HashMap<String, Fragment> mFragments;
	/**
	 * Either 0 or 1; it is flipped by the view-mode item and sent with the VIEW_MODE_CHANGE
	 * broadcast.
	 */
	private int viewMode;
	private DialogFragment profileDialog;
	private boolean mCancelAuth = false;
	private int navigationPosition;
	/**
	 * Set when a broadcast changes the selection, so the next onNavigationItemSelected for a pager
	 * position returns early instead of rebuilding the pager already on screen.
	 */
	private boolean isTabSelected = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);			
		Intent intentService = new Intent(HomeActivity.this, CleanupService.class);
		startService(intentService);
		
		isFirstHome = true;
		mFragments = new HashMap<String, Fragment>();

		registerReceiver(receiver, new IntentFilter("com.drabelor.ebook.UPDATE_PAGER"));
		registerReceiver(receiver, new IntentFilter("com.drabelor.ebook.GET_MESSAGES"));
		registerReceiver(receiver, new IntentFilter("com.drabelor.ebook.CHECK_NEW_MESSAGE"));
		registerReceiver(receiver, new IntentFilter("com.drabelor.ebook.CHANGE_READ_MESSAGE"));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.drabelor.ebook.UPDATE_PAGER")) {
				int page = intent.getIntExtra("page", -1);
				int typeRequest = intent.getIntExtra("type_request", -1);
				// A missing extra reads as -1, and library-pager updates are ignored. Top-pager
				// pages map to navigation positions 3 to 6, so page 2 selects position 5.
				if (page != -1 && typeRequest != Constant.TYPE_PAGER_LIBRARY) {
					if (typeRequest == Constant.TYPE_PAGER_TOP) {
						isTabSelected = true;
						getSupportActionBar().setSelectedNavigationItem(page +3);
					}
				}				
			}else if (intent.getAction().equals("com.drabelor.ebook.GET_MESSAGES")) {
				Messages messages = (Messages) intent.getSerializableExtra("bundle_object");
				// The popup exists only once a tablet user has opened it from the inbox item.
				if (mQuickAction != null){
					mQuickAction.updateAdapter(messages);
				}
			} else if (intent.getAction().equals("com.drabelor.ebook.CHECK_NEW_MESSAGE")){
	    		if( mMenuNumberNotification != null){
	    			Login login = (Login) intent.getSerializableExtra("bundle_object");
					// Code 0 stores the unread count and shows it; any other code, or no object,
					// hides the count view.
					if (login != null && login.code == 0){
						Utils.putMessage(login.login.numberNotification);
						Utils.setTextNotify(mMenuNumberNotification, login.login.numberNotification);
					}else{
						mMenuNumberNotification.setVisibility(View.GONE);
					}
	    		}
	    		
	    	} else if (intent.getAction().equals("com.drabelor.ebook.CHANGE_READ_MESSAGE")){	    		
	    		if( mMenuNumberNotification != null){
	    			// Shows the count already stored through Utils.putMessage, without a new
	    			// request.
	    			Utils.setTextNotify(mMenuNumberNotification, Utils.getMessage());
	    		}	    		
	    	}
		}

	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Always update the notification number
		if( mMenuNumberNotification != null){
			Utils.setTextNotify(mMenuNumberNotification, Utils.getMessage());
		}
		ServiceHelper helper = new ServiceHelper(this);
		// Each resume also asks for a fresh message check.
		helper.performCheckNewMessage();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("navigation", navigationPosition);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reselects the saved navigation position, so the screen returns to the same section.
		navigationPosition = savedInstanceState.getInt("navigation");
		getSupportActionBar().setSelectedNavigationItem(navigationPosition);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	protected String getFragmentTitle() {
		// There is no title, so CommonActivity.onResume passes null to setTitle on this screen.
		return null;
	}

	@Override
	protected Fragment createFragment() {
		return new HomeFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.i(TAG, "onCreateOptionsMenu");
		getSupportMenuInflater().inflate(R.menu.main, menu);

		// These items must be looked up before the setup calls below, which use these fields.
		viewModeMenuItem = menu.findItem(R.id.menu_view_mode);
		
		inboxMenuItem = menu.findItem(R.id.menu_notification);
		
		setupSearchMenuItem(menu);
		setupViewModeMenu();
		setInboxMenu();

		return true;
	}

	/**
	 * Starts hidden in list mode (viewMode 0). Each click flips the mode and sets the icon, so 0
	 * becomes 1 with the grid icon, then broadcasts the new value. Returning false leaves the
	 * click unconsumed, so normal menu handling still runs.
	 */
	private void setupViewModeMenu() {
		viewMode = 0;

		viewModeMenuItem.setVisible(false);
		viewModeMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int res = 0;
						if (viewMode == 0) {
							res = R.drawable.zinbook_icon_grid;

							viewMode = 1;
						} else {
							res = R.drawable.zinbook_icon_list;

							viewMode = 0;
						}
						viewModeMenuItem.setIcon(res);

						Intent intent = new Intent("com.drabelor.ebook.VIEW_MODE_CHANGE");
						intent.putExtra("com.drabelor.ebook.VIEW_MODE_CHANGE", viewMode);
						sendBroadcast(intent);
						return false;
					}
				});
	}

	/**
	 * Position 1 (the library pager) shows the item and resets it to list mode; every other
	 * position hides it. Nothing happens before the menu exists.
	 */
	private void showViewModeMenu(int pos) {
		Log.i(TAG, "setupViewModeMenu: " + pos);
		if (viewModeMenuItem != null){
			if(pos == 1){
				viewMode = 0;
				viewModeMenuItem.setIcon(R.drawable.zinbook_icon_list);
				viewModeMenuItem.setVisible(true);
			}else{
				viewModeMenuItem.setVisible(false);	
			}
		}			
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			if (!Utils.hasHoneycomb()) {
				startSearch(null, false, Bundle.EMPTY, false);
				return true;
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		String brief;
		String detail;
		
		// The dialog is dismissed first; next, navigation returns to position 0. Only on the home
		// position does the exit prompt appear, and its positive button finishes the activity. The
		// inherited fragment stack is not used here.
		if (profileDialog != null){
			profileDialog.dismiss();
			profileDialog = null;
		}else if (getSupportActionBar().getSelectedNavigationIndex() != 0){
			getSupportActionBar().setSelectedNavigationItem(0);
		}else {

			brief = getResources().getString(R.string.exit_app);

			detail = getResources().getString(R.string.exit_message);
			DialogUtils.showAlertDialog(HomeActivity.this, brief, detail, this);
		}		
	}

	public Fragment getFragment(String name) {
		return mFragments.get(name);
	}

	/**
	 * Returns the fragment cached earlier for the same class, or null; the new one replaces it.
	 */
	public Fragment addFragment(Fragment f) {
		return mFragments.put(f.getClass().getName(), f);
	}

	public void setFirstHome(boolean isFirstHome) {
		this.isFirstHome = isFirstHome;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		navigationPosition = itemPosition;
		
		// Any other position clears isFirstHome, so returning to position 0 later builds a new
		// HomeFragment.
		if (itemPosition != 0) {
			if (isFirstHome) {
				isFirstHome = false;
			}
		}

		if (itemPosition == 0) {
			if (!isFirstHome) {
				mContent = new HomeFragment();
				switchFragmentContent(mContent, true);
			}
		} else if (itemPosition == 1) { // Book pager			
			// Uses up the flag set by the UPDATE_PAGER broadcast, skipping both the rebuild and
			// the view-mode update.
			if (isTabSelected){
				isTabSelected = false;				
				return true;
			}
			
			ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
			listFragments.add(new LibraryFragment());
			listFragments.add(new RecommendedFragment());			
			mContent = new TopPagerFragment(0, listFragments, Constant.TYPE_PAGER_LIBRARY);			
			switchFragmentContent(mContent, true);			
		} else if (itemPosition == 2){ //Category
			mContent = new CategoryFragment();
			switchFragmentContent(mContent, true);
		} else if (itemPosition == 3 || itemPosition == 4 || itemPosition == 5 || itemPosition == 6) { // top pager			
			if (isTabSelected){
				isTabSelected = false;				
				return true;
			}
			
			ArrayList<Fragment> listFragments = new ArrayList<Fragment>();			
			listFragments.add(new NewestFragment());
			listFragments.add(new BestBuyFragment());
			listFragments.add(new TopFreeFragment());
			listFragments.add(new GroupBuyFragment());
			// The position minus 3 picks the opening tab, e.g. position 4 opens tab 1, the
			// BestBuyFragment.
			mContent = new TopPagerFragment(itemPosition - 3, listFragments, Constant.TYPE_PAGER_TOP);			
			switchFragmentContent(mContent, true);			
		} else if (itemPosition == 7) // Profile
		{		
			mContent = new ProfileFragment();			
			switchFragmentContent(mContent, true);
		}
		
		// Positions outside 0 to 7 switch nothing here but still hide the view-mode item.
		showViewModeMenu(itemPosition);
		return true;
	}	
	
	@Override
	protected void onDestroy() {				
		unregisterReceiver(receiver);		
		finish();		
		super.onDestroy();
	}
	

	@Override
	public void setPositiveButton() {
		finish();
	}

	/**
	 * The negative choice leaves the activity open.
	 */
	@Override
	public void setNegativeButton() {

	}

	@Override
	public boolean shouldCancelAuthentication() {
		return mCancelAuth;
	}

	@Override
	public void onAuthTokenAvailable(String authToken) {
		// Builds the sync account from the stored login email and marks it syncable (1) for the
		// "com.drabelor.ebook" authority.
		mChooseAccount = new Account(AccountUtils.getDataLogin(this).email, Constant.ACCOUNT_TYPE);
		ContentResolver.setIsSyncable(mChooseAccount,
				"com.drabelor.ebook", 1);
	}

}
