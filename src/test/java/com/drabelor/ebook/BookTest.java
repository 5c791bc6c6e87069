/*
 * Drives the book's screens through Robolectric against the local HTTP server that
 * AppHost.server() starts: before each test a fresh account registers and Home opens, then the
 * tests click through overviews, comments, buying, downloads, reading, preview, group buy and the
 * tablet layout. waitUntil pumps started services and the main looper until a condition holds,
 * next and nextIntent take the activity start the app queued, and find, shows and root read views
 * by id or by visible text from an activity window or a dialog. The tests share AppHost's static
 * lists, ServiceHelper.isPending and the LibraryBiz singleton, so setup runs in order: server,
 * pending flags cleared, then registration.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TabHost;

import com.drabelor.ebook.biz.BookBiz;
import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.CommentActivity;
import com.drabelor.ebook.ui.HomeActivity;
import com.drabelor.ebook.ui.PaymentActivity;
import com.drabelor.ebook.ui.RegisterActivity;
import com.drabelor.ebook.ui.adapter.HorizontalBookAdapter;
import com.drabelor.ebook.ui.fragment.GroupBuyFragment;
import com.drabelor.ebook.ui.fragment.TopFreeFragment;
import com.drabelor.ebook.wiget.HorizontalListView;
import com.drabelor.ebook.wiget.ScrollBetter;
import com.drabelor.ebook.wiget.image.ImageToLoadUrl;
import com.sun.net.httpserver.HttpServer;
import com.zenritia.drabelor.ebook.R;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The book's own screens as a new user meets them, against the stand-in server: overview, comments,
 * buying, downloading, reading, preview and group buy, on a phone and, where the code has one, on a
 * tablet's path.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
	/**
	 * Home as reached after registration; the tests use it for its recommended and recent rows,
	 * its tops pager and as the Context for helpers.
	 */
	private HomeActivity mHome;

	/**
	 * The email carries System.nanoTime() so every run registers a new account, since AppHost
	 * keeps one server in a static field and accounts made by earlier tests stay on it.
	 */
	@Before
	public void signUpAndGoHome() {
		// Starts the server and sets the drabelor.server property to its API base before any
		// screen is launched, so the first requests already go to it.
		AppHost.server();
		// A new process: no request left pending by an earlier test.
		ServiceHelper.isPending.clear();
		// Launched through AppHost rather than built directly so the controller is kept in its
		// list and recreate can find it later.
		Activity register = AppHost.launch(new Intent(AppHost.app(), RegisterActivity.class));
		((EditText) register.findViewById(R.id.activity_register_edittext_email)).setText("reader" + System.nanoTime() + "@example.com");
		((EditText) register.findViewById(R.id.activity_register_edittext_password)).setText("secret1");
		((EditText) register.findViewById(R.id.activity_register_edittext_repassword)).setText("secret1");
		// Registration ends with the app starting another activity; next() waits for it and
		// launches it, and the assignment to mHome fails with a ClassCastException if it is not
		// Home.
		register.findViewById(R.id.activity_register_button_register).performClick();
		mHome = next();
	}

	/** Runs the services and the main looper, its clock going on, until the condition holds. */
	private static void waitUntil(Callable<Boolean> condition) {
		// A wall-clock limit of 10 seconds, checked at the top of each pass; because this is a
		// do-while, at least one pass of services and looper runs even when the condition already
		// holds.
		long end = System.currentTimeMillis() + 10000;
		try {
			do {
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				AppHost.runStartedServices();
				// idleFor advances the looper clock by 50 ms per pass, so delayed posts also fire,
				// unlike AppHost.waitFor whose idle() runs only tasks already due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				// The real sleep gives the IntentService threads and the HTTP server time to
				// answer before the condition is checked.
				Thread.sleep(20);
			} while (!condition.call());
		} catch (Exception e) {
			// Only exceptions thrown by the condition or the sleep are wrapped; the timeout's
			// AssertionError is an Error and passes through unchanged.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * peekNextStartedActivity leaves the intent queued, so launchNextStarted can then take it and
	 * build the activity through AppHost.
	 */
	private static <T extends Activity> T next() {
		waitUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		return AppHost.launchNextStarted();
	}

	/**
	 * Takes the queued intent without launching it, for targets the test only inspects, such as
	 * payment, browser and reader intents, or launches itself.
	 */
	private static Intent nextIntent() {
		waitUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	/**
	 * Matches a substring of the list's toString, so text can span neighbouring items joined by ",
	 * " and "Note 1" is also met by "Note 10".
	 */
	private static boolean shows(View view, String text) {
		return AppHost.visibleTexts(view).toString().contains(text);
	}

	/** The views of an activity or a dialog. */
	private static View root(Object screen) {
		// A null screen is not a Dialog, so it falls to the Activity cast and fails with a
		// NullPointerException on getWindow().
		return screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : ((Activity) screen).getWindow().getDecorView();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Object screen, int id) {
		return (T) root(screen).findViewById(id);
	}

	private static void click(Object screen, int id) {
		find(screen, id).performClick();
	}

	/**
	 * Descends only into VISIBLE children, so a progress bar under a hidden parent does not count;
	 * the root's own visibility matters only when the root itself is the progress bar.
	 */
	private static boolean showsProgress(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE && showsProgress(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		// RatingBar is excluded because it is itself a ProgressBar subclass, and the overview's
		// rating stars would otherwise read as a download in progress.
		return view instanceof ProgressBar && !(view instanceof RatingBar) && view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens the overview of a book of Home's recommended row, an activity on a phone and a dialog on
	 * a tablet, and waits until it has loaded, its related books last.
	 */
	private Object openFromHome(int position) {
		// The overview's related-books row reuses this id, so the same id also finds related books
		// in loaded().
		final HorizontalListView row = find(mHome, R.id.fragment_home_horizontal_scroll_recomment_book);
		// Waits until the adapter holds more than position items, so for position 3 at least 4
		// books must have arrived.
		waitUntil(() -> row.getAdapter() != null && row.getAdapter().getCount() > position);
		row.performItemClick(null, position, 0);
		// At 600 dp or more the app shows the overview as a dialog, not an activity; the
		// xlarge-port tests below take this branch.
		final boolean tablet = AppHost.app().getResources().getConfiguration().smallestScreenWidthDp >= 600;
		final Object overview = tablet ? null : next();
		// On a tablet the dialog must exist by the end of waitUntil's first pass, since a null
		// latest dialog makes root() throw and fails the wait.
		waitUntil(() -> loaded(tablet ? ShadowDialog.getLatestDialog() : overview));
		return tablet ? ShadowDialog.getLatestDialog() : overview;
	}

	/** True once the overview on screen has its related books, the last of its requests. */
	private static boolean loaded(Object overview) {
		// The overview counts as loaded once its related row has an adapter, because that row's
		// request is the last of the overview's requests.
		HorizontalListView related = find(overview, R.id.fragment_home_horizontal_scroll_recomment_book);
		return related != null && related.getAdapter() != null;
	}

	/** The list of a page of Home's "tops" pager. */
	private GridView topList(int navigation, Class<?> page) {
		// The tests use index 5 for TopFreeFragment and 6 for GroupBuyFragment.
		mHome.getSupportActionBar().setSelectedNavigationItem(navigation);
		// A one-slot array so the lambda, which can only capture effectively final locals, can
		// hand the grid back out.
		final GridView[] grid = new GridView[1];
		waitUntil(() -> {
			Fragment pager = mHome.getSupportFragmentManager().findFragmentById(R.id.activity_overview_content_frame);
			// getFragments() may return null before any child is added, and null is treated as an
			// empty list; if several fragments match, the last one wins.
			for (Fragment f : pager.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>()
					: pager.getChildFragmentManager().getFragments()) {
				if (page.isInstance(f) && f.getView() != null) {
					grid[0] = (GridView) f.getView().findViewById(R.id.fragment_grid_view_top_book);
				}
			}
			// The grid must have laid out at least one child row, not just exist, so callers can
			// read getChildAt(0) at once.
			return grid[0] != null && grid[0].getChildCount() > 0;
		});
		return grid[0];
	}

	@Test
	public void overviewShowsTheBookAndARelatedBookOpensItsOwnUntilBack() {
		final Activity overview = (Activity) openFromHome(0);
		final ImageView cover = find(overview, R.id.activity_overview_image_cover);
		// The cover image arrives after the text, so the test waits for it to become a bitmap
		// before checking the rest.
		waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable);
		for (String text : new String[] {"Truyện Kiều", "NXB Văn học", "Free", "Comments(0)", "Related books"}) {
			assertTrue(text, shows(root(overview), text));
		}
		// A delta of 0 demands exactly 4 stars.
		assertEquals(4, ((RatingBar) find(overview, R.id.activity_overview_image_rate)).getRating(), 0);
		// The description is fed to the WebView through loadDataWithBaseURL, so its text is read
		// from the shadow, not from the view tree.
		assertTrue(shadowOf((WebView) find(overview, R.id.description_text)).getLastLoadDataWithBaseURL().data.contains("fifteen years"));
		// Advances the looper clock 400 ms so delayed work posted after loading has run before the
		// handle is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		ImageView handle = find(overview, R.id.expandable_panel_handle);
		handle.performClick();
		assertEquals(R.drawable.arrow_up, shadowOf(handle.getDrawable()).getCreatedFromResId());

		HorizontalListView related = find(overview, R.id.fragment_home_horizontal_scroll_recomment_book);
		assertEquals(3, related.getAdapter().getCount());
		// The related book opens in the same activity, which is why the next waits look at the
		// same overview, and back must bring the first book back.
		related.performItemClick(null, 1, 0);
		waitUntil(() -> shows(root(overview), "Chinh phụ ngâm") && shows(root(overview), "15,000đ") && loaded(overview));
		overview.onBackPressed();
		waitUntil(() -> shows(root(overview), "Truyện Kiều") && !shows(root(overview), "Chinh phụ ngâm"));
	}

	@Test
	public void commentsLoadAndAPostedCommentRaisesTheCount() {
		final Activity overview = (Activity) openFromHome(3);
		click(overview, R.id.activity_overview_layout_comment);
		waitUntil(() -> shows(root(overview), "There are 0 comments"));
		EditText text = find(overview, R.id.fragment_comment_edittext_comment);
		// An empty comment only sets an error on the field; no request is made.
		click(overview, R.id.fragment_comment_button_post);
		assertEquals("Please write a comment", String.valueOf(text.getError()));

		((EditText) find(overview, R.id.fragment_comment_edittext_title)).setText("Moving");
		text.setText("Read it twice");
		((RatingBar) find(overview, R.id.fragment_comment_rating_bar)).setRating(4);
		click(overview, R.id.fragment_comment_button_post);
		// After a post the overview returns from comments, raising its count from 0 to 1, and
		// reloads including related books.
		waitUntil(() -> shows(root(overview), "Comments(1)") && loaded(overview));
		click(overview, R.id.activity_overview_layout_comment);
		waitUntil(() -> shows(root(overview), "There are 1 comments") && shows(root(overview), "Read it twice"));

		overview.onBackPressed();
		waitUntil(() -> loaded(overview));
		((HorizontalListView) find(overview, R.id.fragment_home_horizontal_scroll_recomment_book)).performItemClick(null, 1, 0);
		waitUntil(() -> shows(root(overview), "Wuthering Heights") && loaded(overview));
		click(overview, R.id.activity_overview_layout_comment);
		waitUntil(() -> shows(root(overview), "There are 0 comments"));
		assertFalse(shows(root(overview), "Read it twice"));

		// Jane Eyre's comments in a second pager; the first, rebuilt, still lists its own book's
		CommentActivity.openCommentBook(LibraryBiz.getInstance().getBookPath("108", false), mHome, "Jane Eyre");
		final Activity other = next();
		waitUntil(() -> shows(root(other), "Read it twice"));
		// The activity being recreated was last showing Wuthering Heights' comments, so it must
		// come back with 0 and not pick up Jane Eyre's, opened in between.
		final Activity rebuilt = AppHost.recreate(overview);
		waitUntil(() -> shows(root(rebuilt), "There are 0 comments"));
		assertFalse(shows(root(rebuilt), "Read it twice"));
	}

	@Test
	public void buyingAsksForMoneyThenBuysAndDownloads() {
		// Position 1 is Leaves of Grass, book 104, priced 30,000đ.
		final Activity overview = (Activity) openFromHome(1);
		assertTrue(shows(root(overview), "Leaves of Grass") && shows(root(overview), "30,000đ"));
		click(overview, R.id.button_buy_book);
		// The account starts with less than the price, so buying first asks for money.
		waitUntil(() -> "Not enough money".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
		charge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The payment screen is only inspected, not launched; the money comes from the card
		// recharge below.
		assertEquals(PaymentActivity.class.getName(), nextIntent().getComponent().getClassName());

		String pin = "PIN" + System.nanoTime();
		// A card worth 50,000 is registered on the server under a pin unique to this run; that
		// covers the 30,000 price.
		AppHost.server().registerCard("1", pin, "SER7", 50000);
		// -9 marks that no answer has arrived yet; a return_code of 0 means the recharge
		// succeeded.
		final int[] recharged = {-9};
		// The handler is bound to the main looper, so handleMessage runs during waitUntil's
		// idleFor.
		new ServiceHelper(overview, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				recharged[0] = ((Bundle) msg.obj).getInt("return_code");
			}
		}).performRechargeAccount(pin, "SER7", "1");
		waitUntil(() -> recharged[0] == 0);
		click(overview, R.id.button_buy_book);
		waitUntil(() -> "Bought \"Leaves of Grass\" successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(LibraryBiz.getInstance().getBook("104"));
		waitUntil(() -> find(overview, R.id.button_read_book).getVisibility() == View.VISIBLE);
		assertEquals(BookStatus.Downloaded, LibraryBiz.getInstance().getBookStatus("104", false));

		// The welcome gift is the account's on the server before the library here knows it.
		GridView groupBuy = topList(6, GroupBuyFragment.class);
		// Item 3 of the group buy list is built directly through the adapter, since it may not be
		// laid out on screen.
		View gift = groupBuy.getAdapter().getView(3, null, groupBuy);
		assertTrue(shows(gift, "The Adventures of Sherlock Holmes"));
		gift.findViewById(R.id.stub_buy_button_buy).performClick();
		waitUntil(() -> "You already own this book".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Holds the next full-book download on the server until the latch is released. */
	private static CountDownLatch holdDownload() {
		final CountDownLatch release = new CountDownLatch(1);
		final HttpServer http = AppHost.server().httpServer();
		http.createContext("/apis_v2/get_full", exchange -> {
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the response is still sent, so the client is
				// not left hanging.
				Thread.currentThread().interrupt();
			}
			http.removeContext("/apis_v2/get_full");
			exchange.getResponseHeaders().set("Location", exchange.getRequestURI().toString());
			// A 307 back to the same URI with -1 (no body) makes the client repeat the request,
			// which after the removal reaches the server's remaining contexts.
			exchange.sendResponseHeaders(307, -1);
			exchange.close();
		});
		return release;
	}

	@Test
	public void aFreeBookDownloadsFromItsListThenReadsAndHeadsTheRecentRow() {
		final GridView list = topList(5, TopFreeFragment.class);
		assertTrue(shows(list.getChildAt(0), "Truyện Kiều") && shows(list.getChildAt(0), "Download"));
		CountDownLatch release = holdDownload();
		list.getChildAt(0).findViewById(R.id.stub_download_button_download).performClick();
		// Holding the download is what lets the test see the progress bar and the vanished
		// Download label before the file arrives.
		waitUntil(() -> showsProgress(list.getChildAt(0)) && !shows(list.getChildAt(0), "Download"));
		release.countDown();
		waitUntil(() -> shows(list.getChildAt(0), "Read"));

		list.getChildAt(0).performClick();
		final Activity overview = next();
		waitUntil(() -> find(overview, R.id.button_read_book).getVisibility() == View.VISIBLE);
		click(overview, R.id.button_read_book);
		Intent read = nextIntent();
		assertEquals(FBReader.class.getName(), read.getComponent().getClassName());
		// false asks for the full book's path, as opposed to a preview's.
		assertEquals(LibraryBiz.getInstance().getBookPath("101", false), read.getData().getPath());
		// The default is true, so a missing extra fails this check, as does a preview launch.
		assertFalse(read.getBooleanExtra("fbreader.preview", true));
		assertTrue(shows(root(AppHost.launch(read)), "Truyện Kiều"));

		// Index 0 returns Home's first page, whose recent row should now begin with book 101.
		mHome.getSupportActionBar().setSelectedNavigationItem(0);
		waitUntil(() -> {
			HorizontalListView recent = find(mHome, R.id.fragment_home_horizontal_scroll_recent_book);
			return recent != null && recent.getAdapter() != null
					&& ((HorizontalBookAdapter) recent.getAdapter()).getBook(0).bookId.equals("101");
		});
		// a book read while Home shows heads the row with its own cover
		final HorizontalListView recent = find(mHome, R.id.fragment_home_horizontal_scroll_recent_book);
		Book other = new Book("104");
		other.coverUrl = "http://covers.example/104.jpg";
		// A FILTER_READ_BOOK broadcast stands for a book read while Home is shown; the row grows
		// from 1 to 2 with the new book first.
		mHome.sendBroadcast(new Intent(Constant.FILTER_READ_BOOK).putExtra("KEY_BOOK", other));
		waitUntil(() -> recent.getAdapter().getCount() == 2);
		assertEquals(other.coverUrl, ((ImageToLoadUrl) recent.getAdapter().getItem(0)).getUrl());
		assertEquals("101", ((HorizontalBookAdapter) recent.getAdapter()).getBook(1).bookId);
	}

	@Test
	public void aPreviewDownloadsItsSampleAndOpensInPreviewMode() {
		final Activity overview = (Activity) openFromHome(1);
		assertTrue(shows(root(overview), "Download preview"));
		// The first tap downloads the sample, turning the label from "Download preview" into "Read
		// preview"; the second tap opens it.
		click(overview, R.id.button_preview_book);
		waitUntil(() -> shows(root(overview), "Read preview"));
		click(overview, R.id.button_preview_book);
		Intent read = nextIntent();
		// The default is false here, so a missing extra fails this check.
		assertTrue(read.getBooleanExtra("fbreader.preview", false));
		assertEquals(LibraryBiz.getInstance().getBookPath("104", true), read.getData().getPath());
		assertTrue(shows(root(AppHost.launch(read)), "Leaves of Grass"));
	}

	@Test
	public void groupBuyOpensTheBooksPageInABrowser() {
		Activity overview = (Activity) openFromHome(3);
		assertTrue(shows(root(overview), "Jane Eyre"));
		click(overview, R.id.button_group_buy_book);
		Intent browser = nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser URL names the overview's product by id, 108 for this book.
		assertTrue(browser.getDataString().endsWith("id_product=108"));
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void onATabletTheOverviewIsADialogWithTabsAndRelatedBooksStackUp() {
		// With xlarge-port the smallest width reaches 600 dp, so openFromHome returns a Dialog.
		final Dialog first = (Dialog) openFromHome(0);
		assertTrue(shows(root(first), "Truyện Kiều") && shows(root(first), "Overview"));
		((HorizontalListView) find(first, R.id.fragment_home_horizontal_scroll_recomment_book)).performItemClick(null, 1, 0);
		// A related book opens a new dialog on top of the first instead of replacing its content.
		waitUntil(() -> ShadowDialog.getLatestDialog() != first && shows(root(ShadowDialog.getLatestDialog()), "Chinh phụ ngâm")
				&& loaded(ShadowDialog.getLatestDialog()));
		final Dialog second = ShadowDialog.getLatestDialog();
		// Only the key-down event is sent to the dialog.
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> !second.isShowing() && first.isShowing() && shows(root(first), "Truyện Kiều"));
		// another related book, then back: the first dialog's tabs are still on its own book
		((HorizontalListView) find(first, R.id.fragment_home_horizontal_scroll_recomment_book)).performItemClick(null, 2, 0);
		waitUntil(() -> ShadowDialog.getLatestDialog() != second && loaded(ShadowDialog.getLatestDialog()));
		final Dialog third = ShadowDialog.getLatestDialog();
		third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> !third.isShowing() && first.isShowing());

		((TabHost) find(first, android.R.id.tabhost)).setCurrentTab(1);
		waitUntil(() -> shows(root(first), "There are 0 comments"));
		click(first, R.id.button_close);
		waitUntil(() -> !first.isShowing());
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void onATabletTheReadersCommentTabListsAndPostsComments() {
		// Book 105 opened for comments starts an activity that shows its comments in a dialog on a
		// tablet.
		CommentActivity.openCommentBook(LibraryBiz.getInstance().getBookPath("105", false), mHome, "Songs");
		final Activity reader = next();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && shows(root(ShadowDialog.getLatestDialog()), "There are 0 comments"));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog, R.id.fragment_comment_button_post);
		assertEquals("Please write a comment", String.valueOf(((EditText) find(dialog, R.id.fragment_comment_edittext_comment)).getError()));
		((EditText) find(dialog, R.id.fragment_comment_edittext_title)).setText("Bright");
		((EditText) find(dialog, R.id.fragment_comment_edittext_comment)).setText("Short songs, long echoes");
		click(dialog, R.id.fragment_comment_button_post);
		waitUntil(() -> shows(root(dialog), "There are 1 comments") && shows(root(dialog), "Short songs, long echoes"));
		// turned, the screen keeps one dialog, on the same book, whose close still leaves it
		final Activity turned = AppHost.recreate(reader);
		waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && shows(root(ShadowDialog.getLatestDialog()), "Short songs, long echoes"));
		// Counts distinct dialogs still showing among all shown ones; recreation must leave
		// exactly 1.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().count());
		click(ShadowDialog.getLatestDialog(), R.id.button_close);
		// Closing the rebuilt dialog must finish the rebuilt activity, not only dismiss the
		// dialog.
		assertTrue(turned.isFinishing());
	}

	@Test
	public void commentsPageOnScrollUntilAShortPageAndPostingNeedsANetwork() {
		ServiceHelper helper = new ServiceHelper(mHome);
		// Eleven comments make one page of 10 and a short page of 1.
		for (int i = 0; i < 11; i++) {
			helper.performPostComment("106", "Note", "Note " + i, 3);
			// Waits for entry 18 of ServiceHelper.isPending to clear before the next post, so the
			// posts go one at a time.
			waitUntil(() -> !ServiceHelper.isPending.get(18));
		}
		// Position 2 holds book 106, whose comments were just posted.
		final Activity overview = (Activity) openFromHome(2);
		click(overview, R.id.activity_overview_layout_comment);
		// The first page shows 10 rows; "Note 1" also matches "Note 10", so the row count is the
		// sharper check.
		waitUntil(() -> shows(root(overview), "Note 1") && ((ViewGroup) find(overview, R.id.comment_layout_main)).getChildCount() == 10);
		final ViewGroup rows = find(overview, R.id.comment_layout_main);
		final ScrollBetter scroll = find(overview, R.id.comment_scroll);
		scroll.scrollTo(0, 100000);
		// Scrolling to the bottom loads the second page, holding the single oldest comment.
		waitUntil(() -> shows(rows, "Note 0"));
		assertEquals(11, rows.getChildCount());
		// One more pass of services and looper to let any further request start.
		waitUntil(() -> true);
		scroll.scrollTo(0, 0);
		// Scrolling to the bottom again after a short page must not request another page, as the
		// null peek below checks.
		scroll.scrollTo(0, 100000);
		assertTrue(scroll.getScrollY() > 0);
		assertNull(shadowOf(AppHost.app()).peekNextStartedService());

		// No active network: posting must be refused before any service starts.
		shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) find(overview, R.id.fragment_comment_edittext_comment)).setText("Offline thought");
		click(overview, R.id.fragment_comment_button_post);
		assertEquals("Network error. Please check your connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppHost.app()).peekNextStartedService());
	}

	@Test
	public void aFileThatFailsToOpenAndLeftStatesAreReset() throws Exception {
		Book book = new Book("101");
		BookBiz.downloadBook(mHome, book, false);
		waitUntil(() -> LibraryBiz.getInstance().getBookStatus("101", false) == BookStatus.Downloaded);
		File file = new File(LibraryBiz.getInstance().getBookPath("101", false));
		FileOutputStream out = new FileOutputStream(file);
		out.write("not a book".getBytes("UTF-8"));
		out.close();
		// The Book is marked in the library and downloaded by hand, so openBook takes the path of
		// opening the file rather than downloading it.
		book.inLibrary = true;
		book.status = BookStatus.Downloaded;
		assertTrue(BookBiz.openBook(mHome, book, false));
		// The reader finishes at once on bytes that are not a book, and the app resets the status,
		// deletes the file and shows a toast.
		assertTrue(AppHost.launch(nextIntent()).isFinishing());
		assertEquals(BookStatus.NotYetDownloaded, LibraryBiz.getInstance().getBookStatus("101", false));
		assertFalse(file.exists());
		assertEquals("Could not open the book", ShadowToast.getTextOfLatestToast());

		// Left by a stop mid-download and by a file gone: reset when Home starts; a whole book stays.
		LibraryBiz library = LibraryBiz.getInstance();
		// Stale states as a stop mid-download or a deleted file would leave them: 102 full and 103
		// preview still Downloading, 105 Downloaded with no file.
		library.setBookStatus("102", BookStatus.Downloading, false);
		library.setBookStatus("103", BookStatus.Downloading, true);
		library.setBookStatus("105", BookStatus.Downloaded, false);
		// Book 110 is downloaded properly as a control that Home's reset must leave alone.
		BookBiz.downloadBook(mHome, new Book("110"), false);
		waitUntil(() -> LibraryBiz.getInstance().getBookStatus("110", false) == BookStatus.Downloaded);
		AppHost.launch(new Intent(AppHost.app(), HomeActivity.class));
		// Waits on 105, then checks the other two already reset.
		waitUntil(() -> LibraryBiz.getInstance().getBookStatus("105", false) == BookStatus.NotYetDownloaded);
		assertEquals(BookStatus.NotYetDownloaded, LibraryBiz.getInstance().getBookStatus("102", false));
		assertEquals(BookStatus.NotYetDownloaded, LibraryBiz.getInstance().getBookStatus("103", true));
		assertEquals(BookStatus.Downloaded, LibraryBiz.getInstance().getBookStatus("110", false));
	}
}
