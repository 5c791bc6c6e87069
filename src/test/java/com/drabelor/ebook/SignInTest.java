/*
 * Exercises launch, sign-in, registration and sign-out through the app's own screens, against the
 * HTTP server AppHost holds. Each test begins with AppHost.server() and an empty
 * ServiceHelper.isPending. Accounts come from register, which fills RegisterActivity, taps
 * Register and waits until either Home is started or a new alert shows, then returns null or that
 * alert's message. Some server answers are forced by mounting a handler on /apis_v2/login or
 * /apis_v2/reg and removing it in finally. State is read back from the "Drabelor" shared
 * preferences, and the device is switched by writing ANDROID_ID.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.HomeActivity;
import com.drabelor.ebook.ui.RegisterActivity;
import com.drabelor.ebook.ui.SignInActivity;
import com.drabelor.ebook.ui.SplashActivity;
import com.drabelor.ebook.utils.AccountUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenritia.drabelor.ebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Launch, sign-in, registration and sign-out through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Seven characters with no spaces, so it passes every local check.
	 */
	private static final String PASSWORD = "secret1";
	/**
	 * Static so the count keeps growing across test instances; with nanoTime it keeps every
	 * address distinct.
	 */
	private static int sUser;

	@Before
	public void setUp() {
		AppHost.server();
		// A new process: no request left pending by an earlier test.
		ServiceHelper.isPending.clear();
	}

	// ---- launch ----

	@Test
	public void launchShowsSplashThenSignInWhenNoTokenIsStored() {
		Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		assertTrue(AppHost.launch(launcher) instanceof SplashActivity);
		// Nothing is started after 5 s but sign-in is after 7, so the splash's delay lies between
		// the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AppHost.launchNextStarted() instanceof SignInActivity);

		// a splash left with Back before its time opens nothing
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		// Seven seconds would pass that delay, so an empty queue shows a destroyed splash starts
		// nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
	}

	@Test
	public void launchWithTokenFollowsTheDeviceCheck() {
		// Sign-up stores a token bound to the current device, and each launch below starts from
		// it.
		signUp(newEmail());
		String token = prefs().getString("token", "");

		// code 0: the device the account is bound to
		assertEquals(HomeActivity.class.getName(), nextAfterSplash().getComponent().getClassName());

		// no network: straight to Home, without a call
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored once the offline case is done.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(HomeActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
		// No started service shows the device check was never requested.
		assertNull(shadowOf(AppHost.app()).peekNextStartedService());
		shadowOf(cm).setActiveNetworkInfo(network);

		// code -1: an unknown token goes back to sign-in
		AccountUtils.updateToken(AppHost.app(), "not-a-token");
		assertEquals(SignInActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
		assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());

		// code 1: another device; the alert clears the token, Yes opens the policy and then sign-in
		AccountUtils.updateToken(AppHost.app(), token);
		setDevice("another-device");
		// The splash is kept so its started-for-result intent can be read.
		final Activity splash = AppHost.launch(new Intent(AppHost.app(), SplashActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		AlertDialog alert = awaitAlert(null);
		assertTrue(shadowOf(alert).getMessage().toString().contains("another device"));
		// The token is cleared as soon as the alert shows, before any button is pressed.
		assertEquals("", prefs().getString("token", null));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// A cancelled result from the browser still leads on to sign-in.
		shadowOf(splash).receiveResult(browser, Activity.RESULT_CANCELED, null);
		assertEquals(SignInActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- sign-in ----

	@Test
	public void signInChecksAreShownBeforeAnyCall() {
		Activity signIn = AppHost.launch(new Intent(AppHost.app(), SignInActivity.class));
		String[][] cases = {
				{ "", PASSWORD, "Please enter your email" },
				{ "not-an-email", PASSWORD, "Invalid email address" },
				{ " a@example.com", PASSWORD, "Invalid email address" },
				{ "a@example.com", "sec ret1", "Password must not contain spaces" },
				{ "a@example.com", "", "Please enter your password" },
				{ "a@example.com", "abcd", "Password must be at least 5 characters" } };
		for (String[] c : cases) {
			assertEquals(c[2], signIn(signIn, c[0], c[1]));
			assertNull(shadowOf(AppHost.app()).peekNextStartedService());
		}
	}

	@Test
	public void signInShowsEachServerAnswer() {
		String email = newEmail();
		signUp(email);
		Activity signIn = AppHost.launch(new Intent(AppHost.app(), SignInActivity.class));
		assertEquals("Login failed. Check your email and password", signIn(signIn, email, "wrong-password"));

		// The device differs from the one bound at sign-up, so the correct password is refused.
		setDevice("another-device");
		assertEquals("This account is in use on another device", signIn(signIn, email, PASSWORD));

		// Code 6 is forced from the server, and Yes on its alert opens the policy with
		// ACTION_VIEW.
		String deactivated = signInAnswered("{\"code\":6}", signIn, email);
		assertEquals("This device has been deactivated. View the device-change policy?", deactivated);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(AppHost.app()).getNextStartedActivity().getAction());

		// A body not starting with "{" is sent with status 502, which the app reports as no
		// response.
		assertEquals("The server is not responding", signInAnswered("<html>502 Bad Gateway</html>", signIn, email));
		assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
	}

	@Test
	public void signInOpensHomeWithTheAccountStored() {
		String email = newEmail();
		signUp(email);
		// Signing out first means sign-in starts with no token stored.
		AccountUtils.signOut(AppHost.app());
		Activity signIn = AppHost.launch(new Intent(AppHost.app(), SignInActivity.class));
		type(signIn, R.id.activity_login_edittext_email, email);
		type(signIn, R.id.activity_login_edittext_password, PASSWORD);
		signIn.findViewById(R.id.activity_login_button_login).performClick();
		Intent home = awaitStarted();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(email, home.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
		// Home receives the account name and the very token stored in preferences, which must not
		// be empty.
		assertEquals(prefs().getString("token", ""), home.getStringExtra(AccountManager.KEY_AUTHTOKEN));
		assertFalse(prefs().getString("token", "").isEmpty());
		assertTrue(signIn.isFinishing());
		HomeActivity shown = AppHost.launch(home);
		// a token for the account makes it syncable
		shown.onAuthTokenAvailable(home.getStringExtra(AccountManager.KEY_AUTHTOKEN));
		// Syncable 1 for that account under the "com.drabelor.ebook" authority.
		assertEquals(1, ContentResolver.getIsSyncable(new Account(email, "com.drabelor.ebook.account"), "com.drabelor.ebook"));
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletSignInUsesItsLayoutAndOpensLinksInABrowser() {
		Activity signIn = AppHost.launch(new Intent(AppHost.app(), SignInActivity.class));
		ViewGroup root = (ViewGroup) signIn.findViewById(android.R.id.content);
		ViewGroup form = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		// A positive width is a fixed size, not MATCH_PARENT (-1) or WRAP_CONTENT (-2).
		assertTrue(form.getLayoutParams().width > 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, signIn.getRequestedOrientation());

		signIn.findViewById(R.id.activity_login_textview_forgot_password).performClick();
		Intent forgot = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forgot.getAction());
		assertTrue(forgot.getDataString().contains("controller=password"));

		TextView terms = (TextView) signIn.findViewById(R.id.activity_login_textview_terms);
		// The terms text holds exactly one link, and clicking it opens the terms page in a
		// browser.
		URLSpan[] spans = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
		assertEquals(1, spans.length);
		spans[0].onClick(terms);
		Intent browser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().contains("term_of_use"));
	}

	// ---- registration ----

	@Test
	public void registerChecksAreShownBeforeAnyCall() {
		String[][] cases = {
				{ "", PASSWORD, PASSWORD, "Please enter your email" },
				{ "a@example.com", "", "", "Please enter your password" },
				{ "a@example.com", PASSWORD, "secret2", "Passwords do not match" },
				{ "not-an-email", PASSWORD, PASSWORD, "Invalid email address" },
				{ "a@example.com", "abcd", "abcd", "Password must be at least 5 characters" } };
		// Each case is rejected before any request is made, including mismatched passwords and a
		// password of 4 characters.
		for (String[] c : cases) {
			assertEquals(c[3], register(c[0], c[1], c[2]));
			assertNull(shadowOf(AppHost.app()).peekNextStartedService());
		}
	}

	@Test
	public void registerShowsTheServerAnswers() {
		String email = newEmail();
		signUp(email);
		// Registering the same address twice is refused by the server.
		assertEquals("This email is already registered", register(email, PASSWORD, PASSWORD));
		// The app's own e-mail check is stricter than the server's, so the stand-in never answers 2.
		HttpServer http = AppHost.server().httpServer();
		// Code 2 is forced here; removal in finally lets later registrations reach the server's
		// usual answer.
		http.createContext("/apis_v2/reg", answer("{\"code\":2}"));
		try {
			assertEquals("Email is not valid", register(newEmail(), PASSWORD, PASSWORD));
		} finally {
			http.removeContext("/apis_v2/reg");
		}
		assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
	}

	@Test
	public void registerOpensHomeSignedIn() {
		String email = newEmail();
		// null means Home was asked for, and the email and a non-empty token are stored.
		assertNull(register(email, PASSWORD, PASSWORD));
		assertEquals(email, prefs().getString("email", null));
		assertFalse(prefs().getString("token", "").isEmpty());
		assertTrue(AppHost.launchNextStarted() instanceof HomeActivity);
	}

	// ---- sign-out ----

	@Test
	public void signOutFromTheProfileOpensSignIn() {
		signUp(newEmail());
		HomeActivity home = AppHost.launch(new Intent(AppHost.app(), HomeActivity.class));
		// Navigation item 7 is the one the test uses to reach the profile with its logout button.
		home.getSupportActionBar().setSelectedNavigationItem(7);
		AppHost.settle(300);
		home.findViewById(R.id.fragment_user_profile_button_logout).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Logging out empties the stored token, starts sign-in and finishes Home.
		assertEquals("", prefs().getString("token", ""));
	}

	@Test
	public void invalidTokenAlertSignsOutAndOpensSignIn() {
		signUp(newEmail());
		// With a stale token stored, Home shows the session alert as soon as it launches.
		AccountUtils.updateToken(AppHost.app(), "stale-token");
		HomeActivity home = AppHost.launch(new Intent(AppHost.app(), HomeActivity.class));
		AlertDialog alert = awaitAlert(null);
		assertEquals("Your session has expired. Please sign in again.", shadowOf(alert).getMessage().toString());
		// Negative on that alert signs out as well and opens sign-in.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SignInActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals("", prefs().getString("token", ""));
	}

	// ---- helpers ----

	private static String newEmail() {
		return "signin" + (++sUser) + "." + System.nanoTime() + "@example.com";
	}

	private static android.content.SharedPreferences prefs() {
		// The same preferences file the app writes its email and token to.
		return AppHost.app().getSharedPreferences("Drabelor", Context.MODE_PRIVATE);
	}

	private static void setDevice(String id) {
		// A new ANDROID_ID makes this device differ from the one the account was bound to.
		Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Launches the splash, lets its 6 s pass and gives the activity it then asks for. */
	private static Intent nextAfterSplash() {
		AppHost.launch(new Intent(AppHost.app(), SplashActivity.class));
		// Idling 7 s covers the splash's delay before waiting for what it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		return awaitStarted();
	}

	private static Intent awaitStarted() {
		// peek waits without consuming, then get removes the intent so the next call sees the
		// following one.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(AppHost.app()).peekNextStartedActivity() != null;
			}
		}, 10000);
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	/**
	 * before is the alert that was already showing before the action, so it is not mistaken for
	 * the reply; null accepts any new alert.
	 */
	private static AlertDialog awaitAlert(final AlertDialog before) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return isNewAlert(latest, before);
			}
		}, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean isNewAlert(AlertDialog latest, AlertDialog before) {
		// ProgressDialog is an AlertDialog, so the progress shown during a request is skipped; the
		// alert must also still be showing.
		return latest != null && latest != before && !(latest instanceof ProgressDialog) && latest.isShowing();
	}

	/** Taps Sign in and gives the alert's message. */
	private static String signIn(Activity signIn, String email, String password) {
		type(signIn, R.id.activity_login_edittext_email, email);
		type(signIn, R.id.activity_login_edittext_password, password);
		// The alert present before the tap is recorded so only the reply to this tap is read.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		signIn.findViewById(R.id.activity_login_button_login).performClick();
		AlertDialog alert = awaitAlert(before);
		return shadowOf(alert).getMessage().toString();
	}

	/** Signs in while the server's login answers with the given body. */
	private static String signInAnswered(String body, Activity signIn, String email) {
		// The handler exists only for this sign-in, and finally removes it even when the wait
		// fails.
		HttpServer http = AppHost.server().httpServer();
		http.createContext("/apis_v2/login", answer(body));
		try {
			return signIn(signIn, email, PASSWORD);
		} finally {
			http.removeContext("/apis_v2/login");
		}
	}

	private static HttpHandler answer(final String body) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				// A body starting with "{" is sent with 200, anything else with 502. The length is
				// the UTF-8 byte count, so "{\"code\":6}" sends 10 bytes.
				ex.sendResponseHeaders(body.startsWith("{") ? 200 : 502, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		};
	}

	private static void signUp(String email) {
		assertNull(register(email, PASSWORD, PASSWORD));
		// Consumes the Home intent so later checks of started activities begin empty.
		shadowOf(AppHost.app()).getNextStartedActivity();
	}

	/**
	 * Fills the sign-up screen and taps Register: the alert's message, or null when Home was asked
	 * for. The screen is then closed, as the system does once the user leaves it.
	 */
	private static String register(String email, String password, String again) {
		// A new RegisterActivity for each call; finally destroys it even when an assertion fails.
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		try {
			return register(controller.get(), email, password, again);
		} finally {
			controller.pause().stop().destroy();
		}
	}

	private static String register(final Activity register, String email, String password, String again) {
		type(register, R.id.activity_register_edittext_email, email);
		type(register, R.id.activity_register_edittext_password, password);
		type(register, R.id.activity_register_edittext_repassword, again);
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		register.findViewById(R.id.activity_register_button_register).performClick();
		// Waits for whichever comes first: Home being started or a new alert showing.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return shadowOf(AppHost.app()).peekNextStartedActivity() != null
						|| isNewAlert(latest, before);
			}
		}, 10000);
		// Only peeked, not consumed; signUp and registerOpensHomeSignedIn take it afterwards.
		Intent next = shadowOf(AppHost.app()).peekNextStartedActivity();
		if (next != null) {
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
			// Asking for Home must also finish the register screen.
			assertTrue(register.isFinishing());
			return null;
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(alert).getMessage().toString();
		// Read first, then dismissed, before the screen is destroyed.
		alert.dismiss();
		return message;
	}
}
