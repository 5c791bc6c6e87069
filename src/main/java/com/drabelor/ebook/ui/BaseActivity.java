/*
 * Common base for screens: it styles the action bar, keeps phones in portrait while tablets follow
 * the sensor, and maps Home to back. While resumed, it listens for broadcasts asking for a toast,
 * a dialog or an error report. The receiver is registered in onResume and unregistered in onPause,
 * so requests sent while the screen is paused are not shown. An INVALID_TOKEN error shows an alert
 * whose close button signs the user out of the account and Twitter and goes to sign-in.
 */
package com.drabelor.ebook.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.ZinBookApplication;
import com.drabelor.ebook.utils.twitter.Twitter4jModel;
import com.drabelor.ebook.utils.twitter.Twitter4jModelFactory;

public class BaseActivity extends SherlockFragmentActivity {

	/* Intent name for sending message */
	public static String INTENT_FILTER_SHOW_MESAGE = "com.drabelor.ebook.SHOW_MESAGE";
	public static String INTENT_FILTER_SHOW_DIALOG = "com.drabelor.ebook.SHOW_DIALOG";
	public static String INTENT_FILTER_GOT_ERROR = "com.drabelor.ebook.ERROR";

	public static String KEY_ERROR_CODE = "ERROR_CODE";
	public static String KEY_MESAGE = "MESAGE";
	public static String KEY_MESAGE_ID = "MESAGE_ID";
	public static String KEY_DIALOG_ID = "DIALOG_ID";

	/**
	 * A subclass sets this before calling super.onCreate, as ChangePasswordActivity does; 0 keeps
	 * the default title.
	 */
	protected int mTitleResId = 0;

	/**
	 * Set by the first INVALID_TOKEN alert so that later token errors in the same activity
	 * instance add no more alerts; cleared again in onCreate.
	 */
	protected boolean mInvalidSession = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.zinbook_default_background));
			getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.zinbook_default_logo_small));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if (mTitleResId != 0) {
				getSupportActionBar().setTitle(mTitleResId);
			}
		}
		
		if(Utils.isTablet(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mInvalidSession = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(INTENT_FILTER_SHOW_MESAGE);
		filter.addAction(INTENT_FILTER_SHOW_DIALOG);
		filter.addAction(INTENT_FILTER_GOT_ERROR);
		// Each registration here is paired with the unregister in onPause; if the two fall out of
		// step, unregisterReceiver throws IllegalArgumentException.
		Utils.registerNotExported(this, mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the toast or dialog a service asked for with SHOW_MESAGE or SHOW_DIALOG. Gives false
	 * for any other action.
	 */
	public static boolean showRequested(Activity activity, Intent intent) {
		if (INTENT_FILTER_SHOW_MESAGE.equals(intent.getAction())) {
			String message = intent.getStringExtra(KEY_MESAGE);
			// Text in the MESAGE extra wins, and the resource id is used only when that text is
			// null or empty. For example, MESAGE "" with MESAGE_ID 0 shows nothing but still
			// returns true.
			if (message == null || message.isEmpty()) {
				int messageId = intent.getIntExtra(KEY_MESAGE_ID, 0);
				if (messageId != 0) {
					Utils.showToast(activity, messageId);
				}
			} else {
				Utils.showToast(activity, message);
			}
		} else if (INTENT_FILTER_SHOW_DIALOG.equals(intent.getAction())) {
			int dialogId = intent.getIntExtra(KEY_DIALOG_ID, 0);
			if (dialogId != 0) {
				Utils.showDialog(activity, dialogId);
			}
		} else {
			// False tells the receiver that the intent was no show request, so it may go on to the
			// error branch.
			return false;
		}
		return true;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public synchronized void onReceive(Context context, final Intent intent) {
			// The toast, dialog and alert are shown on the UI thread because they create views.
			BaseActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Log.i(this.getClass().getName(), "onReceiveBroadcast: "
						+ intent.getAction());
					// Only GOT_ERROR intents reach the switch; every error code other than
					// INVALID_TOKEN is logged above and otherwise ignored.
					if (!showRequested(BaseActivity.this, intent) && INTENT_FILTER_GOT_ERROR
						.equals(intent.getAction())) {
						int errorCode = intent.getIntExtra(KEY_ERROR_CODE, 0);
						String errorMessage = intent.getStringExtra(KEY_MESAGE);
						switch (errorCode) {
							case ErrorCode.INVALID_TOKEN:
								if(!mInvalidSession){
									mInvalidSession = true;
									Utils.showAlert(BaseActivity.this, getResources().getString(R.string.alert_title_error), errorMessage, null,
											getResources().getString(R.string.alert_close), new Utils.AlertListener() {

												@Override
												public void onPositiveClick() {
												}

												@Override
												public void onNegativeClick() {
													// Sign-out runs in this order: cookie sync manager
													// created, account signed out, Twitter session
													// logged out, then sign-in started and this activity
													// finished, so Back does not return here.
													CookieSyncManager.createInstance(BaseActivity.this);
													Twitter4jModel twitterModel = Twitter4jModelFactory.getInstance(BaseActivity.this);
													AccountUtils.signOut(ZinBookApplication.getInstance());
													twitterModel.logOut();
													Intent intent = new Intent(BaseActivity.this, SignInActivity.class);
													startActivity(intent);
													finish();
												}
											});
								}
								break;
							default:
								break;
						}
					}
				}
			});
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
