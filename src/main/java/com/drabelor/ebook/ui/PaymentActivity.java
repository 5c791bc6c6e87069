/*
 * Lets the user choose a way to add money to their account. The phone-card option opens
 * PhonePayActivity for a result. Each other option shows a single-choice list of amounts, and
 * picking one opens that gateway's page in the browser through internetRedirect. While the screen
 * is started it listens to ProfileModel and requests a fresh profile, and onDataChange then shows
 * the account balance as the action bar title. A successful phone-card recharge closes this screen
 * as well.
 */
package com.drabelor.ebook.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.json.model.LoginData;
import com.drabelor.ebook.json.model.OnDataChangeListener;
import com.drabelor.ebook.json.model.ProfileModel;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.utils.Utils;
import com.drabelor.ebook.utils.ZinBookApplication;

import java.io.Serializable;

/**
 * Payment screen
 */
public class PaymentActivity extends BaseActivity implements
		OnDataChangeListener {

	private LinearLayout mLotPhonePay;
	private LinearLayout mLotBaoKimPay;
	private LinearLayout mLotNganLuongPay;
	private LinearLayout mLotVisaPay;
	private LinearLayout mLotATMPay;
	private LinearLayout mLotPaypalPay;
	private TextView mLayoutTitle;
	private View mActionBarLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate so the value is in place when the base activity's setup
		// runs.
		mTitleResId = R.string.account_title;
		super.onCreate(savedInstanceState);
		// Both layouts must contain every view id looked up below, because the lookups are shared.
		if (Utils.isTablet(getBaseContext())) {
			setContentView(R.layout.fragment_payment_tablet);
		} else {
			setContentView(R.layout.fragment_payment);
		}

		mLayoutTitle = (TextView) findViewById(R.id.payment_title_layout);

		// On tablets the title goes in a TextView inside the layout. On phones the action bar
		// shows the "paymentName" extra until onDataChange replaces it with the balance.
		if (Utils.isTablet(this)) {
			mLayoutTitle.setText("Na\u0323p ti\u00ea\u0300n");
			mLayoutTitle.setVisibility(View.VISIBLE);
		} else {
			getSupportActionBar().setTitle(
					getIntent().getStringExtra("paymentName"));
		}

		mLotPhonePay = (LinearLayout) findViewById(R.id.fragment_payment_layout_phone_pay);
		mLotBaoKimPay = (LinearLayout) findViewById(R.id.fragment_payment_layout_bao_kim_pay);
		mLotNganLuongPay = (LinearLayout) findViewById(R.id.fragment_payment_layout_ngan_luong_pay);
		mLotVisaPay = (LinearLayout) findViewById(R.id.fragment_payment_layout_visa_pay);
		mLotATMPay = (LinearLayout) findViewById(R.id.fragment_payment_layout_atm_pay);
		mLotPaypalPay = (LinearLayout) findViewById(R.id.fragment_payment_layout_paypal_pay);
		/*
		 * Recharges for account via phone pay
		 */
		mLotPhonePay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						PhonePayActivity.class);
				intent.putExtra("phonePayName", getResources().getString(
						R.string.fragment_payment_text_view_phone_pay));
				// request code of the phone pay screen
				startActivityForResult(intent, 110);
			}
		});

		/*
		 * Recharges for account via bao kim pay
		 */

		mLotBaoKimPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] listVisa = { "Na\u0323p 20,000VND",
						"Na\u0323p 50,000VND", "Na\u0323p 100,000VND",
						"Na\u0323p 200,000VND" };

				AlertDialog.Builder dialogBuilderBaoKim = new AlertDialog.Builder(
						v.getContext());

				dialogBuilderBaoKim.setTitle(getResources().getString(
						R.string.payment_bao_kim_dialog_title));
				// Index 1, the second amount, starts checked. Tapping any row redirects at once
				// and cancels the dialog, with no confirm button. The row index selects the page
				// in list order, so index 2, the third label, opens the third link.
				dialogBuilderBaoKim.setSingleChoiceItems(listVisa, 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								if (item == 0) {
									internetRedirect("http://bookshop.example/recharge?gateway=baokim&amount=20000");
								} else if (item == 1) {
									internetRedirect("http://bookshop.example/recharge?gateway=baokim&amount=50000");
								} else if (item == 2) {
									internetRedirect("http://bookshop.example/recharge?gateway=baokim&amount=100000");
								} else if (item == 3) {
									internetRedirect("http://bookshop.example/recharge?gateway=baokim&amount=200000");
								} else {
									Log.i("mLotBaoKim.setOnClickListener",
											"Do not have any item");
								}
								dialog.cancel();
							}
						});

				AlertDialog alert = dialogBuilderBaoKim.create();
				alert.show();

			}
		});
		/*
		 * Recharges for account via ngan luong pay
		 */
		mLotNganLuongPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] listVisa = { "Na\u0323p 20,000VND",
						"Na\u0323p 50,000VND", "Na\u0323p 100,000VND",
						"Na\u0323p 200,000VND" };

				AlertDialog.Builder dialogBuilderNganLuong = new AlertDialog.Builder(
						v.getContext());

				dialogBuilderNganLuong.setTitle(getResources().getString(
						R.string.payment_ngan_luong_dialog_title));
				// Same flow as the list above, with the same four labels and default index 1, but
				// sending the user to this gateway's pages.
				dialogBuilderNganLuong.setSingleChoiceItems(listVisa, 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								if (item == 0) {
									internetRedirect("http://bookshop.example/recharge?gateway=nganluong&amount=20000");
								} else if (item == 1) {
									internetRedirect("http://bookshop.example/recharge?gateway=nganluong&amount=50000");
								} else if (item == 2) {
									internetRedirect("http://bookshop.example/recharge?gateway=nganluong&amount=100000");
								} else if (item == 3) {
									internetRedirect("http://bookshop.example/recharge?gateway=nganluong&amount=200000");
								} else {
									Log.i("mLotNganLuong.setOnClickListener",
											"Do not have any item");
								}
								dialog.cancel();
							}
						});

				AlertDialog alert = dialogBuilderNganLuong.create();
				alert.show();
			}
		});

		/*
		 * Recharges for account via visa card
		 */
		mLotVisaPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] listVisa = { "Na\u0323p 100,000VND",
						"Na\u0323p 200,000VND", };

				AlertDialog.Builder dialogBuilderVisa = new AlertDialog.Builder(
						v.getContext());

				dialogBuilderVisa.setTitle(getResources().getString(
						R.string.payment_visa_dialog_title));
				// This list has two amounts, and the first one starts checked.
				dialogBuilderVisa.setSingleChoiceItems(listVisa, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								if (item == 0) {
									internetRedirect("http://bookshop.example/recharge?gateway=onepay_international&amount=10000000");
								} else if (item == 1) {
									internetRedirect("http://bookshop.example/recharge?gateway=onepay_international&amount=20000000");
								} else {
									Log.i("mLotVisaPay.setOnClickListener",
											"Do not have any item");
								}
								dialog.cancel();
							}
						});

				AlertDialog alert = dialogBuilderVisa.create();
				alert.show();
			}
		});
		/*
		 * Recharges for account via ATM card
		 */
		mLotATMPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] listVisa = { "Na\u0323p 50,000VND",
						"Na\u0323p 100,000VND", "Na\u0323p 200,000VND", };

				AlertDialog.Builder dialogBuilderATM = new AlertDialog.Builder(
						v.getContext());

				dialogBuilderATM.setTitle(getResources().getString(
						R.string.payment_atm_dialog_title));
				// Three amounts, with the middle one (index 1) preselected.
				dialogBuilderATM.setSingleChoiceItems(listVisa, 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								if (item == 0) {
									internetRedirect("http://bookshop.example/recharge?gateway=onepay_atm&amount=5000000");
								} else if (item == 1) {
									internetRedirect("http://bookshop.example/recharge?gateway=onepay_atm&amount=10000000");
								} else if (item == 2) {
									internetRedirect("http://bookshop.example/recharge?gateway=onepay_atm&amount=20000000");
								} else {
									Log.i("mLotATM.setOnClickListener",
											"Do not have any item");
								}
								dialog.cancel();
							}
						});

				AlertDialog alert = dialogBuilderATM.create();
				alert.show();
			}
		});
		/*
		 * Recharges for account via paypal
		 */
		mLotPaypalPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] listVisa = { "Na\u0323p 5$",
						"Na\u0323p 10$", "Na\u0323p 20$" };

				AlertDialog.Builder dialogBuilderPaypal = new AlertDialog.Builder(
						v.getContext());

				dialogBuilderPaypal.setTitle(getResources().getString(
						R.string.payment_paypal_dialog_title));
				// Amounts here are in dollars rather than VND. Index 1 is preselected, and the
				// index picks the matching link.
				dialogBuilderPaypal.setSingleChoiceItems(listVisa, 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								if (item == 0) {
									internetRedirect("http://bookshop.example/recharge?gateway=paypal&amount=5");
								} else if (item == 1) {
									internetRedirect("http://bookshop.example/recharge?gateway=paypal&amount=10");
								} else if (item == 2) {
									internetRedirect("http://bookshop.example/recharge?gateway=paypal&amount=20");
								} else {
									Log.i("mLotPaypal.setOnClickListener",
											"Do not have any item");
								}
								dialog.cancel();
							}
						});

				AlertDialog alert = dialogBuilderPaypal.create();
				alert.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 110 is the request code used when opening PhonePayActivity. That screen sets RESULT_OK
		// only after a successful recharge, so this screen closes then, and stays open if the user
		// backed out.
		if (requestCode == 110
				&& resultCode == Activity.RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		// The action bar's up button behaves like Back. Returning true marks the item as handled.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void internetRedirect(String link) {
		// ACTION_VIEW with an http Uri hands the page to whatever app handles web links. Payment
		// then happens outside the app, and no result comes back here.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart and removing in onStop means balance updates arrive only while
		// the screen is visible. A profile refresh is requested on each start, so the balance is
		// reloaded after the user returns from the browser.
		ProfileModel.getInstance().addListener(this);
		ServiceHelper serviceEvent = new ServiceHelper(
				ZinBookApplication.getInstance());
		serviceEvent.performGetUserProfile();

	}

	@Override
	protected void onStop() {
		ProfileModel.getInstance().removeListener(this);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDataChange(final Serializable data) {

		// Posted with runOnUiThread so the action bar is changed on the main thread, whichever
		// thread delivers the change.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The data is cast to LoginData. The "%1$,.0f" format rounds to a whole number
				// with grouping separators for the default locale, so a balance of 125000 shows as
				// "(125,000đ)" in an English locale.
				String accountBalance = getResources().getString(
						R.string.account_balance)
						+ " ("
						+ String.format("%1$,.0f",
								((LoginData) data).accBalance) + "đ)";
				getSupportActionBar().setTitle(accountBalance);
			}
		});
	}
}
