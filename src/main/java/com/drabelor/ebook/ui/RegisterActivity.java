/*
 * Sign-up screen that collects an email, a password and its confirmation, checks them locally and
 * then hands them to ServiceHelper for a server registration. The outcome comes back
 * asynchronously as a Message to the activity's handler, which either opens HomeActivity or shows
 * an alert for the returned code. The progress dialog opened in register is dismissed either on
 * local validation failure or when the handler receives the result. The screen also toggles
 * password visibility for both fields together and turns the tail of the terms text into a link.
 */
package com.drabelor.ebook.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.utils.Utils;

public class RegisterActivity extends BaseActivity{

	private EditText mEmailRegister;
	private EditText mPassRegister;
	private EditText mRepassRegister;
	private CheckBox mShowPassword;
	private Button mButtonRegister;
	
	private View mActionBarLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the title id is already set while the base class's
		// onCreate runs.
		mTitleResId = R.string.register_title;
		super.onCreate(savedInstanceState);
		// Tablets get a separate layout; both layouts must define every view id looked up below.
		if (Utils.isTablet(getBaseContext())) {
			setContentView(R.layout.acivity_sign_up_tablet);
		} else {
			setContentView(R.layout.acivity_sign_up);	
		}
		
		mEmailRegister = (EditText)findViewById(R.id.activity_register_edittext_email);
		mPassRegister = (EditText)findViewById(R.id.activity_register_edittext_password);
		mRepassRegister = (EditText)findViewById(R.id.activity_register_edittext_repassword);
		mShowPassword = (CheckBox)findViewById(R.id.activity_register_checkbox_show_password);
		mButtonRegister = (Button)findViewById(R.id.activity_register_button_register);
		
	
		mButtonRegister.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				register();

			}
		});

		// Tapping anywhere in the row flips the checkbox, which in turn fires the visibility
		// listener below.
		LinearLayout layoutCheckPass = (LinearLayout)findViewById(R.id.activity_register_layout_check_pass);
		layoutCheckPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mShowPassword.setChecked(!mShowPassword.isChecked());
			}
		});
		
		mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both fields always switch together, so the password and its confirmation are
				// shown or hidden as a pair.
				if(isChecked){
					mPassRegister.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
					mRepassRegister.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
				}else{
					mPassRegister.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
					mRepassRegister.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
				}
			}
		});
		
		TextView termOfUse = (TextView)findViewById(R.id.activity_register_textview_terms);
		String preTermText = getResources().getString(R.string.pre_term_of_use);
		
		// The cast requires the view's text to already be spannable; setSpan then edits that text
		// in place.
		Spannable spannable = (Spannable)termOfUse.getText();
		
		URLSpan spanTermOfUse = new URLSpan(Uri.parse("http://books.example/index.php?controller=redirect&dest=term_of_use").toString()){
			
			@Override
			public void onClick(View widget) {
				// Opens the span's own URL with whatever app handles ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getURL()));
				startActivity(i);
			}
			
		};
		// Link covers the text following the prefix and its separator
		spannable.setSpan(
				spanTermOfUse, 
				1 + preTermText.length(), 
				termOfUse.getText().length(), 
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// Without LinkMovementMethod the TextView would not dispatch taps to the URLSpan, so the
		// link would not respond.
		termOfUse.setMovementMethod(LinkMovementMethod.getInstance());

	
	}

	/**
	 * With no network only a toast is shown and no progress dialog opens. Otherwise the dialog is
	 * opened before validation, so the failure branch must dismiss it; on success it stays up
	 * until the handler gets the server reply.
	 */
	private void register() {
		if(!Utils.InternetChecking(this)){
			Utils.showToast(this, R.string.error_network);
		}else{
			Utils.createProgress(this, R.string.updating);
			String email = mEmailRegister.getText().toString();
			String pass = mPassRegister.getText().toString();
			String rePass = mRepassRegister.getText().toString();
			if (verifyBeforeRegister(email, pass, rePass)){
				// The helper is given this activity's handler, which is where the registration
				// result is delivered.
				ServiceHelper helper = new ServiceHelper(getApplicationContext(), handler);
				helper.performRegister(email, pass);
			}else{
				Utils.dismissProgress();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {		
			
			// Expects msg.obj to be a Bundle holding an int under "return_code"; getInt yields 0
			// when the key is absent.
			Bundle b = (Bundle) msg.obj;
			int code = b.getInt("return_code");
			// Dismissed before branching so the dialog closes for every outcome, success or error.
			Utils.dismissProgress();
			if (code == ErrorCode.SUCCESS) {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intent);
				// Finishing removes the sign-up screen, so Back from HomeActivity does not return
				// here.
				finish();
			} else if (code == ErrorCode.NOT_RESPONSE) {
				Utils.showAlert(RegisterActivity.this,
						getResources().getString(R.string.alert_title_error_register),
						getResources().getString(R.string.error_not_response),
						null, getResources().getString(R.string.alert_close),
						null);
			}else if (code == ErrorCode.INVALID_EMAIL){
				Utils.showAlert(RegisterActivity.this, 
						getResources().getString(R.string.alert_title_email_incorrect),
						getResources().getString(R.string.error_email_not_match), 
						null, 
						getResources().getString(R.string.alert_close), 
						null);
			}else if (code == ErrorCode.EMAIL_REGISTERED){
				
				Utils.showAlert(RegisterActivity.this, 
						getResources().getString(R.string.alert_title_error_register),
						getResources().getString(R.string.error_email_registered), 
						null, 
						getResources().getString(R.string.alert_close), 
						null);

			}else{
				// Any code not matched above falls through to this generic registration error,
				// which reuses the email-mismatch message.
				Utils.showAlert(RegisterActivity.this, 
						getResources().getString(R.string.alert_title_error_register),
						getResources().getString(R.string.error_email_not_match), 
						null, 
						getResources().getString(R.string.alert_close), 
						null);
			}

		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Checks run in a fixed order and only the first failure is reported. For example, pass "abc"
	 * with rePass "abd" reports the mismatch rather than the length, and a 4-character matching
	 * password reaches the last check and is rejected, while 5 characters pass.
	 */
	private boolean verifyBeforeRegister(String email, String pass, String rePass) {
		if (email.equals("")){
			Utils.showAlert(this, 
					getResources().getString(R.string.alert_title_info_register),
					getResources().getString(R.string.error_email_empty), 
					null, 
					getResources().getString(R.string.alert_close), 
					null);
			return false;
		}else if (pass.equals("")){
			Utils.showAlert(this, 
					getResources().getString(R.string.alert_title_info_register),
					getResources().getString(R.string.error_password_empty), 
					null, 
					getResources().getString(R.string.alert_close), 
					null);
			return false;
		}else if (!pass.equals(rePass)){
			Utils.showAlert(this, 
					getResources().getString(R.string.alert_title_info_register),
					getResources().getString(R.string.error_confirm_pass_not_match), 
					null, 
					getResources().getString(R.string.alert_close), 
					null);
			return false;
		}else if(!Utils.checkEmail(email)){
			Utils.showAlert(this, 
					getResources().getString(R.string.alert_title_info_register),
					getResources().getString(R.string.error_email_format_incorrect), 
					null, 
					getResources().getString(R.string.alert_close), 
					null);
			return false;
		}else if(pass.length()<5){
			Utils.showAlert(this, 
					getResources().getString(R.string.alert_title_notification),
					getResources().getString(R.string.error_password_length), 
					null, 
					getResources().getString(R.string.alert_close), 
					null);
			return false;
		}else{
			return true;
		}
	}
	

	@Override
	public void onBackPressed() {
		// Besides the default back handling, it explicitly opens SignInActivity and finishes, so
		// Back always lands on the sign-in screen.
		super.onBackPressed();		
		Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
		startActivity(intent);
		finish();
	};

}
