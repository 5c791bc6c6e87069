/*
 * Sign-in screen that checks an email and password and passes them to ServiceHelper, or signs in
 * through Facebook or Twitter first and sends that provider's identity to the server. Results come
 * back by two routes that meet in loginHandler. Email and Facebook logins report through the
 * loginZinbookHandler message handler. The Twitter login reports through a broadcast caught by
 * receiver, which onCreate registers and onDestroy unregisters. On success, loginHandler reads the
 * stored login data, answers an account-authenticator request when the activity was opened for
 * one, and moves on to HomeActivity; each failure code shows its own alert.
 */
package com.drabelor.ebook.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.json.model.LoginData;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.sync.ZinBookService;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.twitter.Twitter4jModel;
import com.drabelor.ebook.utils.twitter.Twitter4jModelFactory;
import com.drabelor.ebook.utils.twitter.ops.TwitterOpHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import twitter4j.Twitter;

public class SignInActivity extends BaseActivity {
	private final static String TAG = "Notice_SignInActivity";
	private EditText mEditTextEmail;
	private EditText mEditTextPass;
	
	private CheckBox mCheckBoxShowPass;
	private Button mButtonLogin;
	private RelativeLayout mButtonLoginFacebook;
	private RelativeLayout mButtonLoginTwitter;
	
	private TextView mTextViewForgotPassword;
	private TextView mTextViewSignUp;
	private TextView mTextViewTermOfUse;
	private LinearLayout mLayoutCheckPass;
	//view for signing in with twitter
	private Twitter4jModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title resource is assigned before super.onCreate, so it is already set when the base
		// activity's own setup runs.
		mTitleResId = R.string.login_title;
		super.onCreate(savedInstanceState);
		// Both layouts must contain the same view ids, because every lookup below uses one set of
		// R.id names whichever layout was chosen.
		if(Utils.isTablet(getBaseContext())){
			setContentView(R.layout.activity_login_tablet);
		}else{
			setContentView(R.layout.activity_login);
		}

		// Creates the process-wide cookie sync manager, which must exist before any code calls
		// CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this);
		
		// The model is used only by loginTwitter.
		model = Twitter4jModelFactory.getInstance(this);
		
		mTextViewSignUp = (TextView)findViewById(R.id.activity_login_textview_sign_up);
		
		mEditTextEmail = (EditText)findViewById(R.id.activity_login_edittext_email);
		mEditTextPass = (EditText)findViewById(R.id.activity_login_edittext_password);
		mCheckBoxShowPass = (CheckBox)findViewById(R.id.activity_login_checkbox_show_password);
		mLayoutCheckPass = (LinearLayout)findViewById(R.id.activity_login_layout_check_pass);
		mTextViewTermOfUse = (TextView)findViewById(R.id.activity_login_textview_terms);
		
		
		mButtonLogin = (Button)findViewById(R.id.activity_login_button_login);
		mTextViewForgotPassword = (TextView)findViewById(R.id.activity_login_textview_forgot_password);
		
		mButtonLoginFacebook = (RelativeLayout)findViewById(R.id.activity_login_button_login_facebook);
		mButtonLoginTwitter = (RelativeLayout)findViewById(R.id.activity_login_button_login_twitter);
		// setListenner runs at the end of onCreate and replaces this with the email-address
		// variation.
		mEditTextEmail.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
		String preTermText = getResources().getString(R.string.pre_term_of_use);
		// The cast needs the terms view's text to be held as a Spannable. The span is attached to
		// that same text object, so no setText is needed afterwards.
		Spannable spannable = (Spannable) mTextViewTermOfUse.getText();
		
		// The span's click is overridden so the link opens in an external viewer, through
		// ACTION_VIEW with the span's own URL.
		final URLSpan spanTermOfUse = new URLSpan(Uri.parse("http://books.example/index.php?controller=redirect&dest=term_of_use").toString()) {
	        public void onClick(View view) {
	        	Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
				startActivity( browse );
	        }
		};
		// The link covers everything after the prefix plus one separating character. With a
		// 26-character prefix and a 40-character text, the span runs from index 27 to 40, so the
		// prefix and the space after it stay plain.
		spannable.setSpan(spanTermOfUse, preTermText.length() + 1, mTextViewTermOfUse.getText().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// link clicked
		mTextViewTermOfUse.setMovementMethod(LinkMovementMethod.getInstance());
		//KeyHash
		try {
			// Logs a Base64 SHA digest of each signing certificate of the package. A failure is
			// only logged and does not stop onCreate.
			PackageInfo info = getPackageManager().getPackageInfo("com.drabelor.ebook", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}catch (PackageManager.NameNotFoundException e) {
			Log.d("KeyHash:", "NameNotFoundException");
		}catch (NoSuchAlgorithmException e) {
			Log.d("KeyHash:", "NoSuchAlgorithmException");
		}
		
		mInvalidSession = true;
		
		// One receiver handles both actions. CONNECT_SERVER updates the progress text, and
		// LOGIN_TWITTER carries the server's answer to the Twitter login.
		IntentFilter loginTwitterFilter = new IntentFilter("com.drabelor.ebook.LOGIN_TWITTER");
		loginTwitterFilter.addAction("com.drabelor.ebook.CONNECT_SERVER");
		// This registration is paired with unregisterReceiver in onDestroy.
		Utils.registerNotExported(this, receiver, loginTwitterFilter);
		setListenner();
	}

	/**
	 * Wires the controls on the screen. It is called from onCreate after all views are found,
	 * because each listener uses a field set there.
	 */
	protected void setListenner() {		
		mEditTextEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		//sign up	
		mTextViewSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Sign-up replaces this screen: finish removes the sign-in activity, so going back
				// from registration does not return here.
				Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		mLayoutCheckPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the checkbox from its surrounding layout fires the checkbox's own
				// change listener, so both touch targets share one code path.
				mCheckBoxShowPass.setChecked(!mCheckBoxShowPass.isChecked());
			}
		});
		
		mCheckBoxShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Only the text variation changes: checked shows the characters, unchecked
					// masks them again.
					mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		
		mButtonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginZinBook();
			}
		});
		mButtonLoginFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebookLogin();
			}
		});
		mButtonLoginTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginTwitter();
			}
		});
		mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browser = new Intent(Intent.ACTION_VIEW);
				browser.setData(Uri.parse("http://books.example/index.php?controller=password"));
				startActivity(browser);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * get parameters and process Login ZinBook
	 */
	private void loginZinBook() {
		// Without a network only a toast is shown, and no progress dialog is created.
		if (!Utils.InternetChecking(this)) {
			Utils.showToast(this, R.string.error_network);
		} else {
			// Progress appears before validation, so every failed check below must dismiss it
			// before showing its alert.
			Utils.createProgress(this, getString(R.string.login_status_logging));
			String email = mEditTextEmail.getText().toString();
			String password = mEditTextPass.getText().toString();
						
			if(email.equals("")){
				Utils.dismissProgress();
				Utils.showAlert(this,
						getResources().getString(R.string.alert_title_error_login),
						getResources().getString(R.string.error_email_empty),
						null,
						getResources().getString(R.string.alert_close),
						null);
				return;
			}
			if((!email.equals(email.trim())) || !(Utils.checkEmail(email))){
				Utils.dismissProgress();
				Utils.showAlert(this,
						getResources().getString(R.string.alert_title_error_login),
						getResources().getString(R.string.error_email_format_incorrect),
						null,
						getResources().getString(R.string.alert_close),
						null);
				return;
			}
			// A space anywhere fails. "ab cd" differs from "abcd" after replace, so this alert
			// comes before the empty and length checks.
			if(!password.equals(password.replace(" ", ""))){
				Utils.dismissProgress();
				Utils.showAlert(this,
						getResources().getString(R.string.alert_title_error_login),
						getResources().getString(R.string.error_password_space_input),
						null,
						getResources().getString(R.string.alert_close),
						null);
				return;
			}			
			
			if(password.equals("")){
				Utils.dismissProgress();
				Utils.showAlert(this,
						getResources().getString(R.string.alert_title_error_login),
						getResources().getString(R.string.error_password_empty),
						null,
						getResources().getString(R.string.alert_close),
						null);
				return;
			}
			// The minimum length is 5: "abcd" (4 characters) stops here and "abcde" passes.
			if(password.length() < 5){
				Utils.dismissProgress();
				Utils.showAlert(this,
						getResources().getString(R.string.alert_title_notification),
						getResources().getString(R.string.error_password_length),
						null,
						getResources().getString(R.string.alert_close),
						null);
				return;
			}
			
			// The answer comes back through loginZinbookHandler, which passes its return code to
			// loginHandler.
			ServiceHelper helper = new ServiceHelper(getApplicationContext(), loginZinbookHandler);
			helper.performLogin(email, password, Utils.getDeviceId(getApplicationContext()));
		}
	}
	
//Login Facebook

	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only logs open and closed states; the login work happens in facebookLogin's callback.
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
	}
	
	/**
	 * login to zinbook by facebook
	 */
	public void facebookLogin() {
		Log.i("facebookLogin", "Call openActiveSession");

		// Passing true allows the login UI. The callback runs on session state changes, and the
		// /me request is sent whenever the session is seen open. Results from the login UI return
		// through onActivityResult, which forwards them to the active session.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
		    
		    // callback when session changes state
		    @SuppressWarnings("deprecation")
			public void call(final Session session, SessionState state, Exception exception) {	
		    	onSessionStateChange(session, state, exception);
		    	Log.i("facebookLogin", "Do call inopenActiveSession");

		    	if (session.isOpened()) {
		    		Log.i("facebookLogin", "Check session opened");
		    			    		    		    	
		    		// make request to the /me API
		    	    Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
		    	    
		    		  // callback after Graph API response with user object
		    		  @Override
		    		  public void onCompleted(GraphUser user, Response response) {
		    			  Log.i("facebookLogin", "Check session opened completed");
		    			  if (user != null) {
		    				  Log.i("facebookLogin", "Check have user success");		    						    				  
		    				  // Makes this session the active one, so onActivityResult and later
		    				  // calls find it.
		    				  Session.setActiveSession(session);
		    				  
		    				  String facebookId = user.getId();
		    				  String firstName = user.getFirstName();
		    				  String lastName = user.getLastName();
		    				  String birthDay = user.getBirthday();
		    				  Object genderProperty = user.getProperty("gender");
		    				  String gender = genderProperty != null ? genderProperty.toString() : null;
		    				  
		    				  // A missing birthday is sent as an empty string and a missing gender
		    				  // as "1", so these two fields are never null in the server call.
		    				  if(birthDay == null){
		    					  birthDay = "";
		    				  }
		    				  if(gender == null){
		    					  gender = "1";
		    				  }
		    				  
		    				  Log.i("facebookLogin", "Call service");
		    				  ServiceHelper helper = new ServiceHelper(getApplicationContext(),loginZinbookHandler);
		    				  helper.performLoginByFacebook(facebookId, firstName, lastName, birthDay, gender, Utils.getDeviceId(getApplicationContext()));
		    			  	} else {
								// Dismisses any progress dialog before showing the failure alert.
								Utils.dismissProgress();
								Utils.showAlert(getApplicationContext(),
										getResources().getString(R.string.alert_title_facebook),
										getResources().getString(R.string.error_login_by_facebook_fail),
										null,
										getResources().getString(R.string.alert_close),
										null);
								
		    			  	}
		    		  	}
		    	    });
		    	}
		    }
		});
	}	
	
// login twitter
	/**
	 * login twitter
	 */
	private void loginTwitter() {
		// Same network guard as the email login; the Twitter flow does not start offline.
		if (!Utils.InternetChecking(this)) {
			Utils.showToast(this, R.string.error_network);
		} else {
			model.loginTwitter(this, new TwitterOpHandler.ICallbackLogin() {
				
				@Override
				public void perform(Twitter twitter) {
					// The signed-in Twitter client is stored in the static field
					// ZinBookService.twitter before the server login starts.
					ZinBookService.twitter = twitter;
					loginTwitterToServer();
				}
			});
		}
	}
	
	/**
	 * login to zinbook by twitter
	 */
	private void loginTwitterToServer() {
		if (!Utils.InternetChecking(this)) {
			Utils.showToast(this, R.string.error_network);
		} else {
			Utils.createProgress(this, getResources().getString(R.string.login_status_logging));

			// No handler is passed here; the LOGIN_TWITTER branch of receiver is the path that
			// feeds a Twitter result to loginHandler.
			ServiceHelper helper = new ServiceHelper(getApplicationContext());
			helper.performLoginTwitter();
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// CONNECT_SERVER only changes the progress text. LOGIN_TWITTER reads a serialized
			// Login from "bundle_object" and sends its code through loginHandler, like the other
			// logins.
			if (intent.getAction().equals("com.drabelor.ebook.CONNECT_SERVER")) {
				Utils.updateProgress("Login to server...");
			} else if (intent.getAction().equals("com.drabelor.ebook.LOGIN_TWITTER")) {
				Login result = (Login) intent.getSerializableExtra("bundle_object");
				loginHandler(result.code);
			}
		}
	};
// end login twitter
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
/**
 * Login Handler
 */	
	
@SuppressLint("HandlerLeak")
private final Handler loginZinbookHandler = new Handler() {
	public void handleMessage(Message msg) {
		// msg.obj must be a Bundle holding an int under "return_code"; getInt gives 0 when the key
		// is absent.
		Bundle data = (Bundle) msg.obj;
		int result = data.getInt("return_code");
		loginHandler(result);
	}
};

private void loginHandler(int result){
	// Progress is dismissed first, whatever the result.
	Utils.dismissProgress();
	//handle result fr server
	if (result == ErrorCode.SUCCESS) {
		//get token from result after login success
		LoginData dataAccount = AccountUtils.getDataLogin(SignInActivity.this);
		Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, dataAccount.email);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
				"com.drabelor.ebook.account");
		intent.putExtra(AccountManager.KEY_AUTHTOKEN, dataAccount.token);
		// One intent serves as the activity result, as the authenticator's result bundle and, once
		// retargeted below, as the launch of HomeActivity, so Home receives these extras too.
		setResult(RESULT_OK, intent);
		// Opened for the account authenticator: the account manager waits for this answer.
		AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (response != null) {
			// The account is added with no password and no user data; response.onResult then
			// delivers its name, type and token to the waiting caller.
			AccountManager.get(this).addAccountExplicitly(new Account(dataAccount.email, Constant.ACCOUNT_TYPE), null, null);
			response.onResult(intent.getExtras());
		}
		// Intent to HomeActivity
		intent.setClass(SignInActivity.this, HomeActivity.class);
		startActivity(intent);
		
		finish();
	} else {
		
		if (result == ErrorCode.NOT_RESPONSE) {
			Utils.showAlert(SignInActivity.this,
					getResources().getString(R.string.alert_title_error_login),
					getResources().getString(R.string.error_not_response),
					null,
					getResources().getString(R.string.alert_close),
					null);
		} else if (result == ErrorCode.USER_USED) {
			Utils.showAlert(SignInActivity.this,
					getResources().getString(R.string.alert_title_error_login),
					getResources().getString(R.string.error_user_used),
					null,
					getResources().getString(R.string.alert_close),
					null);
		} else if (result == ErrorCode.DEACTIVE_DEVICE) {
			// For a deactivated device, the alert offers the device-change policy page, opened
			// with request code 109; answering no does nothing here.
			Utils.showAlert(SignInActivity.this,
					R.string.alert_title_error,
					R.string.error_device_is_deactive,
					R.string.confirm_yes,
					R.string.confirm_no,
					new Utils.AlertListener() {
						@Override
						public void onPositiveClick() {
							String link = "http://books.example/content/chinh-sach-thay-doi-thiet-bi-9?content_only=1";
							Intent brower = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
							startActivityForResult(brower,109);
						}
						
						@Override
						public void onNegativeClick() {
															
						}
					});
				
		} else {
			Utils.showAlert(SignInActivity.this,
					getResources().getString(R.string.alert_title_error_login),
					getResources().getString(R.string.error_login_fail),
					null,
					getResources().getString(R.string.alert_close),
					null);
		}
	}
}
	
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);	
	// Forwards every result to the active Facebook session when one exists, which completes the
	// login UI started by openActiveSession. Request code 109 from the policy page takes the same
	// path.
	Session activeSession = Session.getActiveSession();
	if (activeSession != null) {
		activeSession.onActivityResult(this, requestCode,resultCode, data);
	}
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Undoes the registration made in onCreate.
	unregisterReceiver(receiver);
}
	
}
