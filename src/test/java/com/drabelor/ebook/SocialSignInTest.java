/*
 * Drives the sign-in screen's Facebook and Twitter buttons under Robolectric against the server
 * AppHost provides, then checks the stored login, the token in the home screen's intent, and the
 * server's own view of that token through profileCode. Each test begins in setUp, which clears
 * ServiceHelper's pending requests and sets fresh social ids as system properties; the first test
 * expects its Facebook id inside the signed-in email. signIn and signInWithTwitter both finish in
 * awaitHome, which waits for the app to ask for HomeActivity, moves the main clock on and launches
 * that screen. The authenticator test binds AccountAuthenticatorService itself and collects its
 * answers in Response objects.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.sync.account.AccountAuthenticatorService;
import com.drabelor.ebook.ui.HomeActivity;
import com.drabelor.ebook.ui.SignInActivity;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.twitter.data.TwitterAccessToken;
import com.drabelor.ebook.utils.twitter.data.TwitterPreferencesStorage;
import com.drabelor.stub.server.StubServer;
import com.zenritia.drabelor.ebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Facebook and Twitter sign-in through the sign-in screen, sign-out, and the account authenticator. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
	/**
	 * Server handle used only by profileCode, to ask directly whether a token is a live session.
	 */
	private StubServer mServer;

	@Before
	public void setUp() {
		mServer = AppHost.server();
		// A new process: no request left pending by an earlier test.
		ServiceHelper.isPending.clear();
		// nanoTime gives each test its own ids. The Twitter id is cut below 1,000,000,000 by the
		// modulo: 12345678901234 becomes 678901234.
		System.setProperty("drabelor.facebook.id", String.valueOf(System.nanoTime()));
		System.setProperty("drabelor.facebook.name", "Lan Tran");
		System.setProperty("drabelor.twitter.id", String.valueOf(System.nanoTime() % 1000000000L));
		System.setProperty("drabelor.twitter.name", "Minh Pham");
	}

	@Test
	public void facebookSignInMakesAnAccountAndFindsItAgain() throws Exception {
		// signIn waits up to 20000 for the app to request HomeActivity, and returns that screen
		// already launched.
		HomeActivity home = signIn(signInScreen(), R.id.activity_login_button_login_facebook);
		String email = AccountUtils.getDataLogin(AppHost.app()).email;
		String firstToken = AccountUtils.getDataLogin(AppHost.app()).token;
		assertEquals("fb" + System.getProperty("drabelor.facebook.id") + "@facebook.local", email);
		assertEquals("Lan Tran", AccountUtils.getName(AppHost.app()));
		assertEquals(firstToken, home.getIntent().getStringExtra(AccountManager.KEY_AUTHTOKEN));
		// profileCode returns 0 when the server accepts the token as a session.
		assertEquals(0, profileCode(firstToken));
		// A sign-in the authenticator did not start adds no account to the device.
		assertEquals(0, AccountManager.get(AppHost.app()).getAccountsByType("com.drabelor.ebook.account").length);

		AccountUtils.signOut(AppHost.app());
		// Signing in again with the same id must find the first email rather than create a second
		// account.
		signIn(signInScreen(), R.id.activity_login_button_login_facebook);
		String secondToken = AccountUtils.getDataLogin(AppHost.app()).token;
		assertEquals(email, AccountUtils.getDataLogin(AppHost.app()).email);
		// The same server account: its new session replaced the first one.
		assertEquals(0, profileCode(secondToken));
		// -1 for the first token shows that the server holds only the newest session for this
		// account.
		assertEquals(-1, profileCode(firstToken));

		// The account stays on the device it was first signed in on.
		AccountUtils.signOut(AppHost.app());
		// A new ANDROID_ID makes the next sign-in come from another device while the Facebook id
		// stays the same.
		Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
		// The click is made without signIn because no home screen is expected; the wait below ends
		// on the first alert dialog instead.
		signInScreen().findViewById(R.id.activity_login_button_login_facebook).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 20000);
		// One second of main-looper time lets messages posted after the answer run before the
		// dialog and the stored state are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(AppHost.app().getString(R.string.error_user_used),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No activity was requested and the stored token is empty, so the refused sign-in leaves
		// the user signed out.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		assertEquals("", AccountUtils.getDataLogin(AppHost.app()).token);
	}

	@Test
	public void twitterSignInReachesHomeAfterConnectingToTheServer() throws Exception {
		HomeActivity home = signInWithTwitter();
		assertEquals("Minh Pham", AccountUtils.getName(AppHost.app()));
		assertEquals(AccountUtils.getDataLogin(AppHost.app()).token, home.getIntent().getStringExtra(AccountManager.KEY_AUTHTOKEN));
		assertNotNull(new TwitterPreferencesStorage(AppHost.app()).getTwitterAccessToken());
		// The server sign-in's progress text is set on CONNECT_SERVER; the result then closes it.
		Dialog progress = null;
		// Shown dialogs stay in this list after they close. The loop keeps the last ProgressDialog
		// showing the text, so isShowing below tells whether that dialog was dismissed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains("Login to server...")) {
				progress = dialog;
			}
		}
		assertNotNull(progress);
		assertFalse(progress.isShowing());
	}

	@Test
	public void keptTwitterTokenIsUsedAndAStaleOneAsksAgain() throws Exception {
		TwitterPreferencesStorage storage = new TwitterPreferencesStorage(AppHost.app());
		// The token is saved before any sign-in, so the first sign-in must run the authorize page
		// and store a different token.
		storage.saveTwitterAccessToken(new TwitterAccessToken("1-stale", "secret"));
		signInWithTwitter();
		String kept = storage.getTwitterAccessToken().getToken();
		assertNotEquals("1-stale", kept);

		AccountUtils.signOut(AppHost.app());
		// Counts the WebView dialogs before the second sign-in. An equal count after it shows the
		// kept token was used without opening a new authorize page.
		int pages = authorizePages();
		signIn(signInScreen(), R.id.activity_login_button_login_twitter);
		assertEquals(pages, authorizePages());
		assertEquals(kept, storage.getTwitterAccessToken().getToken());
		assertEquals("Minh Pham", AccountUtils.getName(AppHost.app()));
	}

	@Test
	public void signOutFromProfileDropsTheTwitterToken() throws Exception {
		HomeActivity home = signInWithTwitter();
		// Entry 7 of the navigation list is the profile screen, as the screen order in the
		// navigation test of StoreBrowsingTest shows.
		home.getSupportActionBar().setSelectedNavigationItem(7);
		AppHost.settle(200);
		home.findViewById(R.id.fragment_user_profile_button_logout).performClick();
		// Logging out from the profile must clear both the Twitter token and the login token, and
		// ask for SignInActivity.
		assertNull(new TwitterPreferencesStorage(AppHost.app()).getTwitterAccessToken());
		assertEquals("", AccountUtils.getDataLogin(AppHost.app()).token);
		assertEquals(SignInActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Robolectric's AccountManager answers addAccount and getAuthToken by itself, without the app's
	 * authenticator, so the test calls the authenticator through the binder its service hands out,
	 * as the system's account service does.
	 */
	@Test
	public void authenticatorOpensSignInAndGivesTheSignedInToken() throws Exception {
		shadowOf(AppHost.app()).grantPermissions("android.permission.ACCOUNT_MANAGER");
		// The service is created so that onBind returns its authenticator binder, and asInterface
		// wraps that binder for direct calls.
		AccountAuthenticatorService service = Robolectric.buildService(AccountAuthenticatorService.class).create().get();
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		Account account = new Account("reader", "com.drabelor.ebook.account");
		// A first user's account is on the device already.
		AccountManager.get(AppHost.app()).addAccountExplicitly(account, null, null);
		Response response = new Response();
		// No sign-in has happened yet in this test, so the answer carries an intent instead of a
		// token.
		authenticator.getAuthToken(response, account, "token", new Bundle());
		assertNotNull(response.result.getParcelable(AccountManager.KEY_INTENT));

		Response added = new Response();
		authenticator.addAccount(added, "com.drabelor.ebook.account", "token", null, new Bundle());
		Intent intent = added.result.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
		// Launching the exact intent that addAccount returned lets the sign-in screen answer
		// through added, as the checks below show.
		signIn(AppHost.<SignInActivity>launch(intent), R.id.activity_login_button_login_facebook);
		// The sign-in screen answers the account manager with the new account.
		assertEquals(AccountUtils.getDataLogin(AppHost.app()).email, added.result.getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals("com.drabelor.ebook.account", added.result.getString(AccountManager.KEY_ACCOUNT_TYPE));
		// ... and the account it names is on the device beside the first one.
		assertEquals(Arrays.asList(account, new Account(AccountUtils.getDataLogin(AppHost.app()).email, "com.drabelor.ebook.account")),
				Arrays.asList(AccountManager.get(AppHost.app()).getAccountsByType("com.drabelor.ebook.account")));

		response = new Response();
		// Once signed in, the same request returns the current login token under the first
		// account's name, and the server accepts that token.
		authenticator.getAuthToken(response, account, "token", new Bundle());
		String token = response.result.getString(AccountManager.KEY_AUTHTOKEN);
		assertEquals(AccountUtils.getDataLogin(AppHost.app()).token, token);
		assertEquals("reader", response.result.getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(0, profileCode(token));
	}

	private static SignInActivity signInScreen() {
		return AppHost.launch(new Intent(AppHost.app(), SignInActivity.class));
	}

	/** Clicks a sign-in button and launches the home screen the app then asks for. */
	private static HomeActivity signIn(Activity signIn, int button) {
		signIn.findViewById(button).performClick();
		return awaitHome();
	}

	/**
	 * The wait only needs some activity to be requested; the class check below fails the test if
	 * it is not HomeActivity. peekNextStartedActivity leaves the intent in the queue for
	 * launchNextStarted.
	 */
	private static HomeActivity awaitHome() {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(AppHost.app()).peekNextStartedActivity() != null;
			}
		}, 20000);
		// The login flag is cleared by a message 500 ms after the answer; the clock moves on past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(AppHost.app()).peekNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = AppHost.launchNextStarted();
		AppHost.settle(300);
		return home;
	}

	/** The Twitter button, the authorize page in its WebView (followed as a browser would) and the server sign-in. */
	private static HomeActivity signInWithTwitter() throws Exception {
		signInScreen().findViewById(R.id.activity_login_button_login_twitter).performClick();
		// The one-element array lets the anonymous Callable hand the WebView it found back to this
		// method.
		final WebView[] web = new WebView[1];
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Looks for a WebView in the latest dialog. The wait ends only once that WebView
				// has been asked to load a URL.
				web[0] = webView(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView());
				return web[0] != null && shadowOf(web[0]).getLastLoadedUrl() != null;
			}
		}, 20000);
		// Fetches the authorize URL outside the WebView with redirects turned off, so the 302's
		// Location header can be read the way a browser receives it.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web[0]).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String location = page.getHeaderField("Location");
		page.disconnect();
		// Passing the redirect target to the WebView's client stands for the browser following it.
		// The client must claim the URL by returning true for the sign-in to go on.
		assertTrue(shadowOf(web[0]).getWebViewClient().shouldOverrideUrlLoading(web[0], location));
		return awaitHome();
	}

	private static int authorizePages() {
		int pages = 0;
		// Counts every dialog shown so far, whether open or closed, whose views hold a WebView.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (webView(dialog.getWindow().getDecorView()) != null) {
				pages++;
			}
		}
		return pages;
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null. A null view also
	 * gives null, since instanceof is false for null.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The server's code for a profile request with this token: 0, or -1 when it is no session. */
	private int profileCode(String token) throws Exception {
		// setDoOutput makes this a POST of token=<value> to get_user_profile.
		HttpURLConnection call = (HttpURLConnection) new URL(mServer.apiBase() + "get_user_profile").openConnection();
		call.setDoOutput(true);
		OutputStream out = call.getOutputStream();
		out.write(("token=" + token).getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes next() return the whole response body as one string.
		String body = new Scanner(call.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		call.disconnect();
		// Returns the integer in the code field. A body without that field throws here instead of
		// returning a value.
		return new com.google.gson.JsonParser().parse(body).getAsJsonObject().get("code").getAsInt();
	}

	/**
	 * Stores the authenticator's answer in result, and fails the test at once with the code and
	 * message when onError is called.
	 */
	private static class Response extends IAccountAuthenticatorResponse.Stub {
		Bundle result;

		@Override
		public void onResult(Bundle value) {
			result = value;
		}

		@Override
		public void onRequestContinued() {
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			throw new AssertionError(errorCode + " " + errorMessage);
		}
	}
}
