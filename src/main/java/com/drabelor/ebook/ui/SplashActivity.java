/*
 * Shows an animated splash, then after SPLASH_DURATION decides where the app starts. With no
 * stored token it opens SignInActivity, and with a token but no network it opens HomeActivity.
 * With both, it deletes files through FileUtils, clears BookAdapter's two static book lists and
 * asks the server whether this device is still active. The reply arrives in a ResultReceiver and
 * is handled on the UI thread. It leads to Home, to sign-in, or to a deactivation alert that
 * clears the token.
 */
package com.drabelor.ebook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.ImageView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.ErrorCheck;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.adapter.BookAdapter;
import com.drabelor.ebook.utils.FileUtils;
import com.drabelor.ebook.utils.JsonUtils;
import com.drabelor.ebook.utils.Utils;

public class SplashActivity extends Activity {
	 private static int SPLASH_DURATION = 6000;
	 ResultReceiver result;
	 private final Handler handler = new Handler();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		
		ImageView splashWaitAnim = (ImageView)findViewById(R.id.splash_wait_anim);
		final AnimationDrawable anim = (AnimationDrawable) splashWaitAnim.getBackground();
		// AnimationDrawable is a Runnable whose run starts the animation. Posting it to the view
		// delays the start until the view is attached, because starting it inside onCreate can
		// have no effect.
		splashWaitAnim.post(anim);

        handler.postDelayed(zinbookRunnable, SPLASH_DURATION); // time in milliseconds (1 second = 1000 milliseconds)
		
	}

	/** A splash left before its time opens nothing. */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(zinbookRunnable);
		super.onDestroy();
	}
	
	/* After SPLASH_DURATION, go to the next activity (Home) or open Login (when there is no token or the device check fails)*/
    private Runnable zinbookRunnable = new Runnable(){
		@Override
        public void run() {
			
			boolean isOnline = Utils.InternetChecking(getApplicationContext());
			
			// A missing token reads as the empty default, so a first launch and a cleared token
			// both go to sign-in.
			SharedPreferences sharePref = getSharedPreferences("Drabelor", Context.MODE_PRIVATE);
			String token = sharePref.getString("token", "");
            
			if( token.equals("") ) {
				
				Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
				startActivity(intent);
				finish();
				
			}else{	
				if(isOnline){
					FileUtils.deleteAllFile();
					BookAdapter.mListUpdateBuyBooks = null;
					BookAdapter.mListDownloadBooks = null;
					 // With a null handler, onReceiveResult runs on whichever thread sends the
					 // result. That is why the work below goes through runOnUiThread before it
					 // touches dialogs and activities.
					 result = new ResultReceiver(null) {
					        @Override
					        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
					        	
					        runOnUiThread(new Runnable() {
					        

									@Override
									public void run() {
						                // Handle the result here.
										String response = resultData.getString("return_code");
										Log.i("check device Id", "" + response);
										// The reply is a JSON string under "return_code"; a null
										// result from parsing is treated just below as no answer.
										ErrorCheck general = (ErrorCheck) JsonUtils.fromJson(response, ErrorCheck.class);
										
											if(general == null){
												// No answer: the toast, then Home as when offline.
												Utils.showToast(SplashActivity.this, R.string.error_network);
												startActivity(new Intent(getApplicationContext(), HomeActivity.class));
												finish();
											}else{
												// Code 1 means the device was rejected. The server's
												// message, or empty text, is shown; yes opens the
												// policy page with request 109, and no closes the
												// splash.
												if(general.code == 1){
													Utils.showAlert(SplashActivity.this,
														getString(R.string.alert_title_error),
														general.data != null ? general.data.message : "",
														getString(R.string.confirm_yes),
														getString(R.string.confirm_no),
														new Utils.AlertListener() {
															
															@Override
															public void onPositiveClick() {
																String link = "http://books.example/content/chinh-sach-thay-doi-thiet-bi-9?content_only=1";
																Intent brower = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
																startActivityForResult(brower,109);
															}
															
															@Override
															public void onNegativeClick() {
																finish();
															}
														});
													
													// The token is cleared as soon as the alert appears,
													// whatever the user picks, so the next launch goes
													// to sign-in.
													SharedPreferences share = getSharedPreferences("Drabelor",Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = share.edit();
									    			editor.putString("token", "");
									    			editor.commit();
												}else if(general.code == 0){
													Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
											         startActivity(intent);
											         finish();
												}else if(general.code == -1){
													// Code -1 shows the server message as a toast and
													// sends the user to sign-in. Codes other than 1, 0
													// and -1 start nothing.
													Utils.showToast(SplashActivity.this, general.data != null ? general.data.message : "");
													
													Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
													startActivity(intent);
													SplashActivity.this.finish();
												}
											}
											
									
										}
					        	});
					        }
					    };
					    ServiceHelper.performCheckDeviceActive(SplashActivity.this, Utils.getDeviceId(SplashActivity.this) ,result );			
					
					
				}else{
					Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			         startActivity(intent);
			         finish();
				}
			
			}
		}	
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the policy page leads to sign-in, whatever its result code, because the
		// token was already cleared.
		if(requestCode == 109){
			Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
