/*
 * Drives the account screens under Robolectric as a user taps them: each test signs up a fresh
 * user through the sign-in and register screens, then works the inbox, profile, password change or
 * recharge screens and checks both what the views show and what the server kept. Phone and tablet
 * variants share one job method, and the tablet runs select the xlarge-port qualifier so the app
 * takes its tablet layouts, popups and dialogs. The steps poll through waitFor, which advances the
 * main looper's clock between checks so that posted work and server replies get delivered. setUp
 * clears static app state left by earlier tests and counts profile broadcasts into mProfiles,
 * which openProfile reads.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.ChangePasswordActivity;
import com.drabelor.ebook.ui.HomeActivity;
import com.drabelor.ebook.ui.InboxActivity;
import com.drabelor.ebook.ui.OverviewActivity;
import com.drabelor.ebook.ui.PaymentActivity;
import com.drabelor.ebook.ui.SignInActivity;
import com.drabelor.ebook.ui.fragment.InboxFragment;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.Utils;
import com.zenritia.drabelor.ebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The account's screens as a new user meets them: inbox, profile, change of password and
 * recharge, on a phone and on a tablet, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Robolectric resource qualifier for the tablet runs: an extra-large screen in portrait.
	 */
	private static final String TABLET = "xlarge-port";
	/**
	 * Address made by the latest signUp; signIn reuses it after a logout.
	 */
	private String mEmail;
	/**
	 * Number of GET_USER_PROFILE broadcasts seen; openProfile waits for it to rise past its
	 * snapshot, so an earlier reply is not taken for the new one.
	 */
	private int mProfiles;

	@Before
	public void setUp() {
		// Obtains the server through AppHost before any screen sends a request.
		AppHost.server();
		// A new process: no request left pending, and the shared unread count and inbox edit flag
		// start cleared.
		ServiceHelper.isPending.clear();
		Utils.putMessage(0);
		InboxFragment.isEditButton = false;
		// Registered on the application context, so it outlives every activity a test opens.
		AppHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs on the main thread while waitFor idles the looper.
				mProfiles++;
			}
		}, new IntentFilter("com.drabelor.ebook.GET_USER_PROFILE"));
	}

	@Test
	public void inboxOpensMarksReadListsGiftsAndDeletesOnPhone() {
		HomeActivity home = signUp("secret1");
		ListView list = openInbox(home);
		// Row 0 is the gift message, drawn bold while it is unread.
		assertEquals("A gift for you", title(list, 0).getText().toString());
		assertTrue(bold(title(list, 0)));

		openMessage(home, list);
		// Clicking the gifts link queued an activity; giftBooks checks that it is InboxActivity
		// and waits for both books.
		ViewGroup gifts = giftBooks(AppHost.<Activity>launchNextStarted());
		List<String> texts = AppHost.visibleTexts(gifts);
		// The list of texts is the failure message, so a miss shows what was actually drawn.
		assertTrue(texts.toString(), texts.contains("The Adventures of Sherlock Holmes") && texts.contains("Dế Mèn phiêu lưu ký"));
		// On a phone a gift click starts OverviewActivity with the Book serialized under the
		// "book" extra.
		gifts.getChildAt(0).performClick();
		Intent overview = nextStarted();
		assertEquals(OverviewActivity.class.getName(), overview.getComponent().getClassName());
		assertEquals("117", ((Book) overview.getSerializableExtra("book")).bookId);
		Activity book = AppHost.launch(overview);
		assertTrue(AppHost.visibleTexts(book.getWindow().getDecorView()).contains("The Adventures of Sherlock Holmes"));

		// Deletes in the list still on screen; the next call reopens the inbox to see what the
		// server stored, not what the adapter holds.
		deleteSecond(list);
		assertServerKeptReadMessageOnly(home);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void inboxPopupOpensMarksReadListsGiftsAndDeletesOnTablet() {
		HomeActivity home = signUp("secret1");
		ListView list = openInbox(home);
		// On a tablet the inbox is a PopupWindow over the home screen rather than a new activity.
		PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		openMessage(home, list);
		// Opening a message closes the popup before the gifts screen starts.
		assertFalse(popup.isShowing());
		FragmentActivity gifts = AppHost.launchNextStarted();
		// On a tablet a gift shows as a DialogFragment tagged "dialog" instead of an overview
		// screen; the settle lets its transaction commit.
		giftBooks(gifts).getChildAt(1).performClick();
		AppHost.settle(100);
		DialogFragment book = (DialogFragment) gifts.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(AppHost.visibleTexts(book.getDialog().getWindow().getDecorView()).contains("Dế Mèn phiêu lưu ký"));

		// The popup closed when the message opened, so the inbox is opened again before the
		// delete.
		deleteSecond(openInbox(home));
		assertServerKeptReadMessageOnly(home);

		// the inbox screen's popup leaves with its screen
		ActivityController<InboxActivity> inbox = Robolectric.buildActivity(InboxActivity.class).setup();
		// The popup only shows after the looper has run for a while; 300 ms is enough for it here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		popup = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Taking the activity through pause, stop and destroy must dismiss its popup.
		inbox.pause().stop().destroy();
		assertFalse(popup.isShowing());
	}

	@Test
	public void profileShowsEditsSavesAndLeadsOnPhone() {
		profileJob(false);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void profileShowsEditsSavesAndLeadsOnTablet() {
		profileJob(true);
	}

	@Test
	public void profileRejectsEmptyNameAndFutureBirthday() {
		HomeActivity home = openProfile(signUp("secret1"));
		// A name of spaces only counts as empty.
		type(home, R.id.fragment_user_profile_edittext_name, "  ");
		click(home, R.id.fragment_user_profile_button_save);
		assertEquals(string(R.string.error_user_null), alert());

		click(home, R.id.fragment_user_profile_layout_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// January 1 of next year is in the future whatever day the test runs.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(50);
		assertEquals(string(R.string.error_birthday), alert());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The last shown dialog is the error alert, so the one before it is the picker the screen
		// reopened.
		Dialog reopened = shown.get(shown.size() - 2);
		assertTrue(reopened instanceof DatePickerDialog && reopened != picker && reopened.isShowing());
		// A rejected date leaves the default birthday a new user has.
		assertEquals("1-1-1970", text(home, R.id.fragment_user_profile_text_birthday));
	}

	@Test
	public void aGenderPickerLeftWithBackChangesNothing() {
		HomeActivity home = openProfile(signUp("secret1"));
		type(home, R.id.fragment_user_profile_edittext_name, "Nguyen Van An");
		click(home, R.id.fragment_user_profile_layout_gender);
		AlertDialog genders = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the gender that profileJob later reads back as female; cancelling must drop
		// that pick.
		shadowOf(genders).clickOnItem(1);
		genders.cancel();
		AppHost.settle(50);
		click(home, R.id.fragment_user_profile_button_save);
		awaitToast(R.string.update_profile_success);
		navigate(home, 0);
		openProfile(home);
		// The name is awaited because the profile loads asynchronously; once it matches, the
		// gender shown is the server's.
		waitFor(() -> text(home, R.id.fragment_user_profile_edittext_name).equals("Nguyen Van An"));
		assertEquals(string(R.string.male), text(home, R.id.fragment_user_profile_text_gender));
	}

	@Test
	public void passwordChangeKeepsSessionAndRetiresOldPasswordOnPhone() {
		passwordJob(false);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void passwordChangeKeepsSessionAndRetiresOldPasswordOnTablet() {
		passwordJob(true);
	}

	@Test
	public void passwordChecksAndServerAnswers() {
		Activity screen = openChangePassword(signUp("secret1"));
		// Each row holds current, new and confirm passwords and the expected message; these checks
		// alert at once, so alert() is read without waiting.
		String[][] checks = {{"", "abcdef", "abcdef", string(R.string.error_old_password_empty)},
				{"secret1", "", "abcdef", string(R.string.error_new_password_empty)},
				{"secret1", "abcdef", "", string(R.string.error_confirm_password_empty)},
				{"secret1", "abc def", "abc def", string(R.string.error_password_space_input)},
				{"secret1", "abcdef", "abcdeg", string(R.string.error_confirm_new_pass_not_match)},
				{"secret1", "abcd", "abcd", string(R.string.error_password_length)}};
		for (String[] check : checks) {
			changePassword(screen, check[0], check[1], check[2]);
			assertEquals(check[3], alert());
		}
		// A wrong current password is judged by the server, so the alert is awaited.
		changePassword(screen, "wrong1", "abcdef", "abcdef");
		awaitAlert(string(R.string.error_password_not_match));

		// HttpServer routes to the longest matching context path, so this handler, which closes
		// without answering, takes the request while registered; finally removes it for later
		// requests.
		AppHost.server().httpServer().createContext("/apis_v2/chg_pwd", exchange -> exchange.close());
		try {
			changePassword(screen, "secret1", "abcdef", "abcdef");
			awaitAlert(string(R.string.error_not_response));
		} finally {
			AppHost.server().httpServer().removeContext("/apis_v2/chg_pwd");
		}

		// With a token the server refuses, the error alert shows and the screen stays open.
		AccountUtils.updateToken(AppHost.app(), "expired");
		changePassword(screen, "secret1", "abcdef", "abcdef");
		awaitAlert(string(R.string.error_invalid_token));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void rechargeByPhoneCardAndGatewaysOnPhone() {
		rechargeJob(false);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void rechargeByPhoneCardAndGatewaysOnTablet() {
		rechargeJob(true);
	}

	@Test
	public void phoneCardChecksAndUnknownCard() {
		Activity payment = openPayment(openProfile(signUp("secret1")));
		click(payment, R.id.fragment_payment_layout_phone_pay);
		Activity phone = AppHost.launchNextStarted();
		// Checks run in order: card type first, then serial, then pin, each stopping the submit
		// with its own alert.
		click(phone, R.id.fragment_phone_pay_button_submit);
		assertEquals(string(R.string.error_card_type_empty), alert());
		pickCardType(phone, 1);
		// nanoTime makes the serial and pin unique, so the server cannot know them and answers
		// that they do not match.
		type(phone, R.id.fragment_phone_pay_edittext_seria, "S" + System.nanoTime());
		click(phone, R.id.fragment_phone_pay_button_submit);
		assertEquals(string(R.string.error_phone_card_empty), alert());
		type(phone, R.id.fragment_phone_pay_edittext_pin_code, "P" + System.nanoTime());
		click(phone, R.id.fragment_phone_pay_button_submit);
		awaitAlert(string(R.string.error_pin_seria_not_match));
		assertFalse(phone.isFinishing());
	}

	// ---- jobs shared by the phone and the tablet ----

	private void profileJob(boolean tablet) {
		// Job shared by both profile tests: checks a new user's defaults, edits and saves, reopens
		// the profile to read the server's copy, then follows each link.
		HomeActivity home = openProfile(signUp("secret1"));
		if (tablet) {
			assertEquals("Th\u00f4ng tin ta\u0300i khoa\u0309n", text(home, R.id.profile_title_layout));
		}
		// A new user has an empty name, the default birthday, male and a zero balance.
		assertEquals("", text(home, R.id.fragment_user_profile_edittext_name));
		assertEquals("1-1-1970", text(home, R.id.fragment_user_profile_text_birthday));
		assertEquals(string(R.string.male), text(home, R.id.fragment_user_profile_text_gender));
		assertEquals("Account balance (0đ)", text(home, R.id.fragment_user_profile_text_money));

		type(home, R.id.fragment_user_profile_edittext_name, "Nguyen Van An");
		click(home, R.id.fragment_user_profile_layout_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May and the screen later shows 7-5-1990 as
		// day-month-year.
		picker.updateDate(1990, 4, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(home, R.id.fragment_user_profile_layout_gender);
		AlertDialog genders = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(genders).clickOnItem(1);
		genders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(50);
		click(home, R.id.fragment_user_profile_button_save);
		awaitToast(R.string.update_profile_success);

		// A new profile screen shows only what the server gave back.
		navigate(home, 0);
		openProfile(home);
		waitFor(() -> text(home, R.id.fragment_user_profile_text_gender).equals(string(R.string.female)));
		assertEquals("Nguyen Van An", text(home, R.id.fragment_user_profile_edittext_name));
		assertEquals("7-5-1990", text(home, R.id.fragment_user_profile_text_birthday));

		click(home, R.id.fragment_user_profile_layout_change_pass);
		assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(home, R.id.fragment_user_profile_layout_money);
		Intent payment = nextStarted();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		// The payment screen is handed the balance label as "paymentName".
		assertEquals("Account balance (0đ)", payment.getStringExtra("paymentName"));
		click(home, R.id.fragment_user_profile_button_logout);
		assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Logout finishes the home screen, starts sign-in and leaves an empty stored token.
		assertEquals("", AccountUtils.getDataLogin(home).token);
	}

	private void passwordJob(boolean tablet) {
		HomeActivity home = signUp("secret1");
		Activity screen = openChangePassword(home);
		if (tablet) {
			assertEquals(string(R.string.change_pass), text(screen, R.id.change_pass_title_layout));
		}
		// Kept to show the change stores a new token rather than signing the user out.
		String oldToken = AccountUtils.getDataLogin(screen).token;
		changePassword(screen, "secret1", "newpass1", "newpass1");
		awaitToast(R.string.success_changepass);
		assertTrue(screen.isFinishing());
		assertFalse(oldToken.equals(AccountUtils.getDataLogin(screen).token));

		// Home still shows the profile opened by openChangePassword, so its logout button is found
		// below.
		openInbox(home); // still signed in: the messages load under the new token

		click(home, R.id.fragment_user_profile_button_logout);
		Activity signIn = AppHost.launchNextStarted();
		// The old password must now fail and the new one must reach the home screen.
		signIn(signIn, "secret1");
		awaitAlert(string(R.string.error_login_fail));
		signIn(signIn, "newpass1");
		waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private void rechargeJob(boolean tablet) {
		HomeActivity home = openProfile(signUp("secret1"));
		Activity payment = openPayment(home);
		if (tablet) {
			assertEquals("Na\u0323p ti\u00ea\u0300n", text(payment, R.id.payment_title_layout));
		}
		click(payment, R.id.fragment_payment_layout_phone_pay);
		Activity phone = AppHost.launchNextStarted();
		pickCardType(phone, 2);
		// nanoTime keeps pin and serial unique; the card is registered with value 50000 before the
		// submit so the server accepts it.
		String pin = "P" + System.nanoTime(), serial = "S" + System.nanoTime();
		AppHost.server().registerCard("VIETTEL", pin, serial, 50000);
		type(phone, R.id.fragment_phone_pay_edittext_pin_code, pin);
		type(phone, R.id.fragment_phone_pay_edittext_seria, serial);
		click(phone, R.id.fragment_phone_pay_button_submit);
		awaitToast(R.string.success_recharge);
		assertTrue(phone.isFinishing());
		// Robolectric does not pass results back by itself, so the phone screen's result is handed
		// to the payment screen, which then finishes.
		shadowOf(payment).receiveResult(shadowOf(payment).getNextStartedActivityForResult().intent,
				shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertTrue(payment.isFinishing());

		SherlockFragmentActivity again = openPayment(home);
		// A new payment screen shows the raised balance once the profile is fetched again.
		waitFor(() -> "Account balance (50,000đ)".equals(String.valueOf(again.getSupportActionBar().getTitle())));
		int[] gateways = {R.id.fragment_payment_layout_bao_kim_pay, R.id.fragment_payment_layout_ngan_luong_pay,
				R.id.fragment_payment_layout_visa_pay, R.id.fragment_payment_layout_atm_pay, R.id.fragment_payment_layout_paypal_pay};
		// Amount list item for each gateway; the URL opened ends with the gateway and the amount
		// of that item, for example item 2 of the Bao Kim list gives amount=100000.
		int[] picks = {2, 2, 1, 2, 2};
		String[] pages = {"gateway=baokim&amount=100000", "gateway=nganluong&amount=100000",
				"gateway=onepay_international&amount=20000000", "gateway=onepay_atm&amount=20000000", "gateway=paypal&amount=20"};
		for (int i = 0; i < gateways.length; i++) {
			again.findViewById(gateways[i]).performClick();
			AlertDialog amounts = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(amounts).clickOnItem(picks[i]);
			Intent browser = nextStarted();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.getDataString(), browser.getDataString().endsWith(pages[i]));
			// Picking an amount must close its dialog.
			assertFalse(amounts.isShowing());
		}
	}

	// ---- steps ----

	/** A new user registers through the sign-in and register screens and lands on the home screen. */
	private HomeActivity signUp(String password) {
		Activity signIn = AppHost.launch(new Intent(AppHost.app(), SignInActivity.class));
		click(signIn, R.id.activity_login_textview_sign_up);
		Activity register = AppHost.launchNextStarted();
		// nanoTime makes a new address per call, so every test gets an account no other test
		// touched.
		mEmail = "account." + System.nanoTime() + "@example.com";
		type(register, R.id.activity_register_edittext_email, mEmail);
		type(register, R.id.activity_register_edittext_password, password);
		type(register, R.id.activity_register_edittext_repassword, password);
		click(register, R.id.activity_register_button_register);
		// Registration is asynchronous; home is started only once the server replies.
		waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		HomeActivity home = AppHost.launchNextStarted();
		// A new account has two unread messages, and the badge shows only once the count arrives.
		waitFor(() -> "2".equals(badge(home).getText().toString()) && badge(home).isShown());
		return home;
	}

	private void signIn(Activity signIn, String password) {
		type(signIn, R.id.activity_login_edittext_email, mEmail);
		type(signIn, R.id.activity_login_edittext_password, password);
		click(signIn, R.id.activity_login_button_login);
	}

	/** Opens the profile from the navigation list and waits for the server's profile to show. */
	private HomeActivity openProfile(HomeActivity home) {
		// Snapshot taken before navigating so only a later profile broadcast ends the wait.
		int seen = mProfiles;
		// Entry 7 of the navigation list is the profile.
		navigate(home, 7);
		waitFor(() -> mProfiles > seen && home.findViewById(R.id.fragment_user_profile_text_email) != null);
		return home;
	}

	private Activity openChangePassword(HomeActivity home) {
		click(openProfile(home), R.id.fragment_user_profile_layout_change_pass);
		return AppHost.launchNextStarted();
	}

	/** Opens the payment screen from the profile; its title shows the balance once the profile arrives. */
	private static SherlockFragmentActivity openPayment(HomeActivity home) {
		click(home, R.id.fragment_user_profile_layout_money);
		SherlockFragmentActivity payment = AppHost.launchNextStarted();
		// The title changes to the balance label only after the profile arrives.
		waitFor(() -> String.valueOf(payment.getSupportActionBar().getTitle()).startsWith(string(R.string.account_balance)));
		return payment;
	}

	private static void changePassword(Activity screen, String current, String password, String again) {
		type(screen, R.id.old_pass, current);
		type(screen, R.id.new_pass, password);
		type(screen, R.id.re_new_pass, again);
		click(screen, R.id.save_pass);
	}

	/** Opens the card type list as the user does, then picks a type. */
	private static void pickCardType(Activity phone, int position) {
		// Opens the spinner's layout first as a user would, and lets it settle before selecting.
		click(phone, R.id.fragment_phone_pay_spinner_layout);
		AppHost.settle(50);
		((Spinner) phone.findViewById(R.id.fragment_phone_pay_spinner)).setSelection(position);
	}

	/** Opens the inbox from the badge: a popup on a tablet, InboxActivity on a phone. */
	private static ListView openInbox(HomeActivity home) {
		((View) badge(home).getParent()).performClick();
		// The list lives in the popup's content on a tablet and in the new activity's window on a
		// phone.
		return rows(Utils.isTablet(home) ? shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
				: AppHost.<Activity>launchNextStarted().getWindow().getDecorView());
	}

	/** Opens the first message (it expands, shows as read, the badge drops by one), then its gifts. */
	private static void openMessage(HomeActivity home, ListView list) {
		// The click goes to the row's main part, which expands it and marks it read.
		list.getChildAt(0).findViewById(R.id.ipm_ll_main).performClick();
		AppHost.settle(100);
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ipm_ll_content_view).getVisibility());
		assertFalse(bold(title(list, 0)));
		// The shared unread count falls from the two seen at signUp to one.
		assertEquals(1, Utils.getMessage());
		assertEquals("1", badge(home).getText().toString());
		row.findViewById(R.id.ipm_tv_gift_books).performClick();
	}

	/** Edit mode, then delete and confirm on the second message. */
	private static void deleteSecond(ListView list) {
		// The edit button turns its status text to OK and shows each row's delete icon.
		list.getRootView().findViewById(R.id.fpmb_btn_edit).performClick();
		AppHost.settle(50);
		assertEquals(string(R.string.button_ok), ((TextView) list.getRootView().findViewById(R.id.fpmb_tv_edit_status)).getText().toString());
		View delete = list.getChildAt(1).findViewById(R.id.ipm_iv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		list.getChildAt(1).findViewById(R.id.ipm_iv_confirm_delete).performClick();
		AppHost.settle(50);
		// The adapter holds one row more than the messages, so subtracting one counts messages:
		// two before, one after.
		assertEquals(1, list.getAdapter().getCount() - 1);
	}

	/** A new inbox (on a tablet InboxActivity's popup, as the reader opens it) lists the read message alone. */
	private static void assertServerKeptReadMessageOnly(HomeActivity home) {
		// The whole reopen sits inside waitFor, so it repeats until the server reports the delete
		// and the read state.
		waitFor(() -> {
			ListView list;
			if (Utils.isTablet(home)) {
				// On a tablet InboxActivity shows the inbox as its popup after the looper runs for
				// 300 ms.
				AppHost.launch(new Intent(AppHost.app(), InboxActivity.class));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
				list = rows(shadowOf(AppHost.app()).getLatestPopupWindow().getContentView());
			} else {
				list = openInbox(home);
			}
			// One message left, and not bold, means the read one was kept.
			return list.getAdapter().getCount() - 1 == 1 && !bold(title(list, 0));
		});
	}

	// ---- helpers ----

	/** The gift screen's book list, once both gifted books are drawn. */
	private static ViewGroup giftBooks(Activity gifts) {
		assertEquals(InboxActivity.class, gifts.getClass());
		ViewGroup grid = (ViewGroup) gifts.findViewById(R.id.fragment_grid_view_top_book);
		// Both gifted books must be drawn before callers click a child.
		waitFor(() -> grid.getChildCount() == 2);
		return grid;
	}

	/**
	 * Picks an entry of the action bar's navigation list as a user does (Robolectric's
	 * setSelection(int) would report the pick twice).
	 */
	private static void navigate(HomeActivity home, int position) {
		// Breadth-first walk of the view tree from the decor view; the first Spinner found is the
		// navigation list.
		List<View> views = new ArrayList<View>();
		views.add(home.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof Spinner) {
				((Spinner) views.get(i)).setSelection(position, false);
				return;
			}
			// Only ViewGroups add children; other views are just checked.
			for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
				views.add(((ViewGroup) views.get(i)).getChildAt(j));
			}
		}
	}

	private static TextView badge(Activity activity) {
		return (TextView) activity.getWindow().getDecorView().findViewById(R.id.menu_notification_number);
	}

	/** The message list under root, once its rows are drawn with their titles fitted. */
	private static ListView rows(View root) {
		ListView list = (ListView) root.findViewById(R.id.fpmb_lv_messengers);
		// More than one child and a non-empty first title mean the rows are drawn.
		waitFor(() -> list.getChildCount() > 1 && title(list, 0).length() > 0);
		return list;
	}

	private static boolean bold(TextView title) {
		// A null typeface counts as not bold.
		return title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	private static TextView title(ListView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(R.id.ipm_tv_title);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static Intent nextStarted() {
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return AppHost.app().getString(id);
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null before any alert is shown; otherwise the message as a string.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void awaitToast(int id) {
		waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void awaitAlert(String message) {
		waitFor(() -> message.equals(alert()));
	}

	/** Waits for the condition while the main looper's clock runs, as it does on a device. */
	private static void waitFor(final Callable<Boolean> condition) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll advances the main looper by 50 ms before asking the condition, with
				// 15000 given to AppHost.waitFor as the limit.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return condition.call();
			}
		}, 15000);
	}
}
