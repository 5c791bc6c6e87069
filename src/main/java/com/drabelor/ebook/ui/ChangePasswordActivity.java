/*
 * Lets the user change the password: the three fields are checked locally, then ServiceHelper
 * sends the old and new password and replies through a Handler. The handler closes the progress
 * dialog and turns the return code into a toast plus finish on success, or an error alert
 * otherwise. The action bar title is set through BaseActivity by assigning mTitleResId before
 * super.onCreate.
 */
package com.drabelor.ebook.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.constants.ErrorCode;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.utils.Utils;

public class ChangePasswordActivity extends BaseActivity {

	private EditText mCurrentPassword;
	private EditText mNewPassword;
	private EditText mReNewPassword;
	private Button mSaveButton;
	private TextView mLayoutTitle;
	private View mActionBarLogo;

	/**
	 * Handles ServiceHelper replies on the looper of the thread that built the activity;
	 * message.obj must be a Bundle holding "return_code".
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Log.i("handleMessage", "Some thing");
			Bundle bundle = (Bundle) message.obj;
			int code = bundle.getInt("return_code");
			// Progress is dismissed before the switch, so every outcome, unknown codes included,
			// closes the spinner.
			Utils.dismissProgress();
			switch (code) {

				case ErrorCode.SUCCESS:
					Utils.showToast(getApplicationContext(), getResources().getString(R.string.success_changepass));
					ChangePasswordActivity.this.finish();
					break;
				case ErrorCode.INVALID_TOKEN:
					String title = getResources().getString(R.string.alert_title_error);
					String detail = getResources().getString(R.string.error_invalid_token);
					Utils.showAlert(ChangePasswordActivity.this, title, detail,
							null, getResources().getString(R.string.alert_close), null);
					break;
				case ErrorCode.PASSWORD_NOT_MATCH:
					Utils.showAlert(ChangePasswordActivity.this, getResources().getString(R.string.alert_title_error),
							getResources().getString(R.string.error_password_not_match), null,
							getResources().getString(R.string.alert_close), null);
					break;
				case ErrorCode.NOT_RESPONSE:
					Utils.showAlert(ChangePasswordActivity.this, getResources().getString(R.string.alert_title_error),
							getResources().getString(R.string.error_not_response), null,
							getResources().getString(R.string.alert_close), null);
					break;
				// Any code not listed above gets the generic network error alert.
				default:
					Utils.showAlert(ChangePasswordActivity.this, getResources().getString(R.string.alert_title_error),
							getResources().getString(R.string.error_network), null,
							getResources().getString(R.string.alert_close), null);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, which reads mTitleResId to title the action bar.
		mTitleResId = R.string.change_pass;
		super.onCreate(savedInstanceState);

		if (Utils.isTablet(getBaseContext())) {
			setContentView(R.layout.fragment_change_password_tablet);
		} else {
			setContentView(R.layout.fragment_change_password);
		}

		mLayoutTitle = (TextView) findViewById(R.id.change_pass_title_layout);

		// On tablets the bar shows the account title, and the heading inside the layout shows the
		// screen name instead.
		if (Utils.isTablet(this)) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(R.string.account_title);
			}
			mLayoutTitle.setText(R.string.change_pass);
			mLayoutTitle.setVisibility(View.VISIBLE);
		}

		mCurrentPassword = (EditText) findViewById(R.id.old_pass);
		mNewPassword = (EditText) findViewById(R.id.new_pass);
		mReNewPassword = (EditText) findViewById(R.id.re_new_pass);
		mSaveButton = (Button) findViewById(R.id.save_pass);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePassword();
			}
		});

	}

	/**
	 * Nothing is sent when verification fails; the alert from verifyBeforeChange is then the only
	 * feedback.
	 */
	public void changePassword() {
		String oldPass = mCurrentPassword.getText().toString();
		String newPass = mNewPassword.getText().toString();
		String reNewPass = mReNewPassword.getText().toString();
		if (verifyBeforeChange(oldPass, newPass, reNewPass)) {
			// The progress shown here is closed by the handler once the reply arrives.
			Utils.createProgress(this, R.string.updating);
			ServiceHelper helper = new ServiceHelper(getApplicationContext(), handler);
			helper.performChangePass(oldPass, newPass);
		}
	}

	/**
	 * Checks run in order and only the first failure is reported: empty old, empty new, empty
	 * confirm, any space, mismatch, then length. For example, old "abc", new "a b" and confirm "x"
	 * fail on the space before the mismatch is reached.
	 */
	public boolean verifyBeforeChange(String oldPass, String newPass, String reNewPass) {
		boolean result = false;
		if ("".equals(oldPass)) {
			Utils.showAlert(this, getResources().getString(R.string.alert_title_error),
					getResources().getString(R.string.error_old_password_empty), null,
					getResources().getString(R.string.alert_close), null);
		}
		else if ("".equals(newPass)) {
			Utils.showAlert(this, getResources().getString(R.string.alert_title_error),
					getResources().getString(R.string.error_new_password_empty), null,
					getResources().getString(R.string.alert_close), null);
		}
		else if ("".equals(reNewPass)) {
			Utils.showAlert(this, getResources().getString(R.string.alert_title_error),
					getResources().getString(R.string.error_confirm_password_empty), null,
					getResources().getString(R.string.alert_close), null);
		}
		else if (oldPass.replace(" ", "").equals(oldPass) == false 
				|| newPass.replace(" ", "").equals(newPass) == false 
				|| reNewPass.replace(" ", "").equals(reNewPass) == false)
		{
			Utils.showAlert(this, getResources().getString(R.string.alert_title_error),
					getResources().getString(R.string.error_password_space_input), null,
					getResources().getString(R.string.alert_close), null);
		}
		else if (!newPass.equals(reNewPass)) {
			Utils.showAlert(this, getResources().getString(R.string.alert_title_password_wrong),
					getResources().getString(R.string.error_confirm_new_pass_not_match), null,
					getResources().getString(R.string.alert_close), null);
		}
		else if (newPass.length() < 5) {
			Utils.showAlert(this, getResources().getString(R.string.alert_title_notification),
					getResources().getString(R.string.error_password_length), null,
					getResources().getString(R.string.alert_close), null);
		}
		else
		{
			result = true;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
