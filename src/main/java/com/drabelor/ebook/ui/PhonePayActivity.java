/*
 * Takes a prepaid phone card's type, PIN and serial and sends them to the server as an account
 * recharge. The spinner starts with a single placeholder entry, and the first tap on its row or on
 * the spinner itself swaps in the five card names. Submit maps the selected position to a card
 * type code. rechargeAccount then checks the network and the empty fields, shows a progress dialog
 * and passes the handler to ServiceHelper. The handler reads "return_code" from the reply,
 * dismisses the progress dialog, and on 0 sets RESULT_OK and finishes, which lets PaymentActivity
 * close too.
 */
package com.drabelor.ebook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.utils.Utils;

/**
 * Phone Pay screen
 */
public class PhonePayActivity extends BaseActivity {
	private Spinner mSpnServices;
	private Button mBtnSubmit;
	private String[] mList;
	private EditText mEdtPinCode;
	private EditText mEdtSeriaCode;
	private ArrayAdapter<String> adapter;
	private TextView mLayoutTitle;
	/**
	 * The placeholder also serves as the spinner prompt and as the marker that the real card list
	 * is not loaded yet. Every check below compares item 0 against it.
	 */
	private final String LAYOUT_TITLE = "Loa\u0323i the\u0309";
	private View mActionBarLogo;
	private LinearLayout mLnrServices;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mTitleResId = R.string.account_title;

		super.onCreate(savedInstanceState);

		if (Utils.isTablet(getBaseContext())) {
			setContentView(R.layout.fragment_phone_pay_tablet);
		} else {
			setContentView(R.layout.fragment_phone_pay);
		}

		mLayoutTitle = (TextView) findViewById(R.id.phone_pay_title_layout);

		if (Utils.isTablet(this)) {
			mLayoutTitle.setText(getIntent().getStringExtra("phonePayName"));
			mLayoutTitle.setVisibility(View.VISIBLE);
		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(
						getIntent().getStringExtra("phonePayName"));
			}

		}

		mSpnServices = (Spinner) findViewById(R.id.fragment_phone_pay_spinner);
		// mList is null on a new instance, so the spinner always starts with the placeholder only.
		if (mList == null) {
			// if mList haven't data
			mList = new String[] { LAYOUT_TITLE };
		}
		adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, mList);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		mLnrServices = (LinearLayout) findViewById(R.id.fragment_phone_pay_spinner_layout);
		mSpnServices.setAdapter(adapter);
		mSpnServices.setPrompt(LAYOUT_TITLE);
		mBtnSubmit = (Button) findViewById(R.id.fragment_phone_pay_button_submit);

		mEdtPinCode = (EditText) findViewById(R.id.fragment_phone_pay_edittext_pin_code);
		mEdtSeriaCode = (EditText) findViewById(R.id.fragment_phone_pay_edittext_seria);

		// Loads the real list if the placeholder is still showing, then calls performClick so a
		// tap anywhere on the row opens the dropdown.
		mLnrServices.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSpnServices.getItemAtPosition(0).toString()
						.equals(LAYOUT_TITLE)) {
					mList = new String[] { "Vinaphone", "MobiFone", "Viettel",
							"Gate", "VTC" };
					adapter = new ArrayAdapter<String>(v.getContext(),
							R.layout.item_spinner, mList);
					adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
					mSpnServices.setAdapter(adapter);
				}
				mSpnServices.performClick();
			}
		});

		/*
		 * Fills the card types when mSpnServices is touched the first time
		 */
		mSpnServices.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the spinner handle the touch as usual, so the adapter is
				// swapped before the dropdown opens.
				if (mSpnServices.getItemAtPosition(0).toString()
						.equals(LAYOUT_TITLE)) {
					mList = new String[] { "Vinaphone", "Mobiphone", "Viettel",
							"Gate", "VTC" };
					adapter = new ArrayAdapter<String>(v.getContext(),
							R.layout.item_spinner, mList);
					adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
					mSpnServices.setAdapter(adapter);
				}

				return false;
			}

		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A placeholder still in first place means no card type was ever loaded or chosen,
				// so an error is shown instead of submitting.
				if (mSpnServices.getItemAtPosition(0).toString()
						.equals(LAYOUT_TITLE)) {
					Utils.showAlert(
							v.getContext(),
							getResources().getString(
									R.string.alert_title_error_phone_pay),
							getResources().getString(
									R.string.error_card_type_empty), null,
							getResources().getString(R.string.alert_close),
							null);
				} else {
					String cardType = "";
					// Positions follow the order of the loaded list: position 2, the third name,
					// gives "VIETTEL". Any other position leaves cardType empty.
					switch (mSpnServices.getSelectedItemPosition()) {
					case 0:
						cardType = "VNP";
						break;
					case 1:
						cardType = "VMS";
						break;
					case 2:
						cardType = "VIETTEL";
						break;
					case 3:
						cardType = "GATE";
						break;
					case 4:
						cardType = "VCOIN";
						break;
					default:
						break;
					}
					rechargeAccount(mEdtPinCode.getText().toString(),
							mEdtSeriaCode.getText().toString(), cardType);
				}
			}
		});
	}

	/**
	 * Returns false when the serial or the PIN is empty. For example, PIN "123" with serial ""
	 * sets verify to true, so the method returns false and rechargeAccount stops.
	 */
	public boolean verifyBeforeRecharge(String pinCode, String seriaCode,
			String cardTypeId) {
		boolean verify = true;

		boolean isPinCodeEmpty = "".equals(pinCode);

		verify = (verify & (cardTypeId == "") | ("".equals(seriaCode))
				| isPinCodeEmpty);

		return !verify;
	}

	public void rechargeAccount(String pinCode, String seriaCode,
			String cardTypeId) {

		// The network check comes first, so an offline user gets a toast before any field check or
		// progress dialog.
		if (!Utils.InternetChecking(this)) {
			Utils.showToast(this, R.string.error_network);
			return;
		}

		if (!verifyBeforeRecharge(pinCode, seriaCode, cardTypeId)) {
			Utils.showAlert(
					this,
					getResources().getString(R.string.alert_title_error),
					getResources()
							.getString(R.string.error_phone_card_empty),
					null,
					getResources().getString(R.string.alert_close),
					null);
			return;
		}

		// Each branch of the handler dismisses this progress dialog once a reply arrives.
		Utils.createProgress(this, R.string.updating);

		// The handler is passed in so the service's reply is delivered back to this activity.
		ServiceHelper serviceEvent = new ServiceHelper(getApplicationContext(),
				handler);
		serviceEvent.performRechargeAccount(pinCode, seriaCode, cardTypeId);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * msg.obj is expected to be a Bundle carrying an int under "return_code".
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle data = (Bundle) msg.obj;
			int resultCode = data.getInt("return_code");

			// 0 shows a success toast, sets RESULT_OK and finishes. 1 and -2 show alerts that keep
			// the screen open so the user can correct the card or retry.
			switch (resultCode) {
			case 0:
				Utils.dismissProgress();
				Utils.showToast(getApplicationContext(),
						getResources().getString(R.string.success_recharge));

				// PaymentActivity checks for this result with request code 110 and closes itself
				// as well.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 1:
				Utils.dismissProgress();
				Utils.showAlert(
						PhonePayActivity.this,
						getResources().getString(R.string.alert_title_recharge_failed),
						getResources().getString(R.string.error_pin_seria_not_match),
						null,
						getResources().getString(
								R.string.alert_close),
						null);
				break;

			case -2:
				Utils.dismissProgress();
				Utils.showAlert(
						PhonePayActivity.this,
						getResources().getString(R.string.alert_title_error),
						getResources().getString(R.string.error_not_response),
						null,
						getResources().getString(
								R.string.alert_close),
						null);
				break;

			// Any other code shows both a toast and an alert and leaves the screen open.
			default:
				Utils.dismissProgress();
				Utils.showToast(getApplicationContext(), getResources()
						.getString(R.string.error_not_response));
				Utils.showAlert(PhonePayActivity.this, getResources()
						.getString(R.string.alert_title_error),
						getResources().getString(R.string.error_network), null,
						getResources().getString(R.string.alert_close), null);
				break;
			}
		}
	};
}
