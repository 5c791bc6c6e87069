/*
 * Holds the shared setup and helpers for the reader tests, plus tests of the reader screen as the
 * store opens it. start registers a new account on a new FBReaderApp. open then downloads a book
 * through FbReaderCaller, waits until LibraryBiz reports it Downloaded, and only then has show
 * launch FBReader from the file, so start has to come before open. page, tap, click, shown and
 * chapter work the launched activity through its view tree, and nextStarted reads back the intents
 * it starts. The tests cover both menus, the table of contents, settings kept across a relaunch,
 * search, buying from a sample, an unreadable file and the file tree.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabelor.ebook.biz.BookBiz;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.readercaller.FbReaderCaller;
import com.drabelor.ebook.rest.RestHelper;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.sync.process.ParcelableNameValuePair;
import com.drabelor.ebook.utils.Utils;
import com.soltatro.ui.FileTreeActivity;
import com.zenritia.drabelor.ebook.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.MarkColorAction;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.fbreader.preferences.SettingActivity;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The reader as the store opens it, with its menus, settings and sample limit. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Before
	public void setUp() {
		start();
	}

	/** The stand-in server, a fresh reader application and a new account signed in. */
	static void start() {
		AppHost.server();
		// A new process: no request left pending by an earlier test.
		ServiceHelper.isPending.clear();
		fresh();
		// The handler runs on the main looper and collects each reply's object. waitFor polls
		// until the first reply arrives or the 10000 limit passes.
		final List<Object> done = new ArrayList<Object>();
		// The nanoTime in the address makes every call register a distinct account.
		new ServiceHelper(AppHost.app(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done.add(msg.obj);
			}
		}).performRegister("reader." + System.nanoTime() + "@example.com", "secret1");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !done.isEmpty();
			}
		}, 10000);
		// The first reply's Bundle must carry return_code 0, otherwise setup fails here.
		assertEquals(0, ((Bundle) done.get(0)).getInt("return_code"));
	}

	/** A new reader application, as in a new process (the static one outlives each test). */
	static void fresh() {
		// The new object is not kept here; later code reaches the application through app().
		new FBReaderApp(new BookCollectionShadow());
		// Clears the static flag, so a mark-colour state left by an earlier test does not carry
		// over.
		MarkColorAction.doMarkColor = false;
	}

	/** Downloads the book as the store does and opens it from its file as the book screens do. */
	static FBReader open(String id, boolean preview) {
		download(id, preview);
		return show(id, preview);
	}

	/** Downloads the book as the store does. */
	static void download(String id, final boolean preview) {
		final Book book = new Book(id);
		FbReaderCaller.downloadBook(AppHost.app(), book, preview);
		// The wait checks the same id and preview flag, because getBookStatus keeps the sample and
		// the full copy apart.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LibraryBiz.getInstance().getBookStatus(book.bookId, preview) == BookStatus.Downloaded;
			}
		}, 10000);
	}

	/** Opens the downloaded book from its file as the book screens do. */
	static FBReader show(String id, boolean preview) {
		// openBookFromFile needs an activity to start from, so a throwaway one is built. It must
		// return true, and the FBReader it asked for is then launched from the recorded intent.
		assertTrue(FbReaderCaller.openBookFromFile(Robolectric.buildActivity(Activity.class).setup().get(), new Book(id), preview));
		return AppHost.launchNextStarted();
	}

	static FBReaderApp app() {
		return (FBReaderApp) ZLApplication.Instance();
	}

	static TextView page(Activity reader) {
		// The page is the first child of the first child of the content's root view. A change to
		// that nesting breaks every helper that uses page.
		ViewGroup root = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		return (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
	}

	/** A tap on the page at a part of its width. */
	static void tap(Activity reader, float part) {
		TextView page = page(reader);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap
		long t = SystemClock.uptimeMillis();
		// Part 0.5 taps the middle, which toggles the menus; 0.9 taps near the right edge, which
		// the tests use to turn pages.
		float x = page.getWidth() * part, y = page.getHeight() / 2f;
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Only 50 ms separate down and up, keeping the tap well short of a long press.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.settle(40);
	}

	static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Returns false for a view that is missing as well as for one that is hidden.
		return view != null && view.isShown();
	}

	static void click(Activity activity, int id) {
		// Throws NullPointerException when the activity has no view with that id.
		activity.findViewById(id).performClick();
		AppHost.settle(40);
	}

	static Intent nextStarted() {
		// Takes the next started intent off the queue. A chooser is unwrapped to the intent it
		// carries, so share tests can read EXTRA_TEXT directly; the result is null when nothing
		// was started.
		Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
		return intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())
				? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
	}

	static String chapter(Activity reader) {
		// The first line holds the book title, so the second is the chapter heading: "Truyện
		// Kiều\nChapter 1" gives "Chapter 1". A page with a single line throws.
		return page(reader).getText().toString().split("\n")[1];
	}

	@Test
	public void readOpensDownloadedBookWithTitleAndTapShowsBothMenus() {
		FBReader reader = open("101", false);
		assertTrue(page(reader).getText().toString().startsWith("Truyện Kiều\nChapter 1"));
		assertFalse(shown(reader, R.id.topmenu_button_chapter));
		// The first tap shows both the top and the bottom menu, and the second hides both.
		tap(reader, 0.5f);
		assertTrue(shown(reader, R.id.topmenu_button_chapter));
		assertTrue(shown(reader, R.id.bottommenu_navigate));
		tap(reader, 0.5f);
		assertFalse(shown(reader, R.id.topmenu_button_chapter) || shown(reader, R.id.bottommenu_navigate));
	}

	@Test
	public void topMenuCountsUnreadOpensInboxAndChaptersAndLeaves() {
		// A one-element array lets the anonymous receiver hand back the Login it receives.
		final Login[] login = new Login[1];
		AppHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				login[0] = (Login) intent.getSerializableExtra("bundle_object");
			}
		}, new IntentFilter("com.drabelor.ebook.CHECK_NEW_MESSAGE"));
		new ServiceHelper(AppHost.app()).performCheckNewMessage();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login[0] != null;
			}
		}, 10000);
		// The unread count is stored where the reader's top menu reads it. The assertion below
		// expects the server's count of 2.
		Utils.putMessage(login[0].login.numberNotification); // as the store's home screen keeps it
		FBReader reader = open("101", false);
		tap(reader, 0.5f);
		assertTrue(shown(reader, R.id.topmenu_number_inbox));
		assertEquals("2", ((TextView) reader.findViewById(R.id.topmenu_number_inbox)).getText().toString());

		click(reader, R.id.topmenu_button_inbox);
		// The inbox button starts the inbox screen and closes the menus.
		assertEquals("com.drabelor.ebook.ui.InboxActivity", nextStarted().getComponent().getClassName());
		assertFalse(shown(reader, R.id.topmenu_button_chapter));

		tap(reader, 0.5f);
		click(reader, R.id.topmenu_button_chapter);
		PopupWindow toc = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(toc.isShowing());
		assertEquals("Truyện Kiều", ((TextView) toc.getContentView().findViewById(R.id.toc_book_title)).getText().toString());
		ListView chapters = (ListView) toc.getContentView().findViewById(R.id.toc_listview);
		assertEquals(6, chapters.getCount());
		// Position 3 is the fourth entry, so the reader jumps to "Chapter 4" and the list closes.
		chapters.performItemClick(null, 3, 3);
		AppHost.settle(40);
		assertFalse(toc.isShowing());
		assertEquals("Chapter 4", chapter(reader));
		reader.onBackPressed(); // back returns to where reading was before the jump
		assertEquals("Chapter 1", chapter(reader));

		tap(reader, 0.5f);
		// The logo button leaves the reader.
		click(reader, R.id.topmenu_logo_layout);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void bottomMenuCommentsSettingsSearchNavigateAndShare() {
		FBReader reader = open("101", false);
		tap(reader, 0.5f);
		click(reader, R.id.bottom_menu_comment);
		Intent comment = nextStarted();
		assertEquals("com.drabelor.ebook.ui.CommentActivity", comment.getComponent().getClassName());
		assertEquals("101", ((Book) comment.getSerializableExtra("book")).bookId);

		tap(reader, 0.5f);
		click(reader, R.id.bottommenu_setting);
		changeSettings(reader);
		reader.finish();
		reader = show("101", false); // the settings stay
		// The night theme turns the background of the page's parent black.
		assertEquals(0xFF000000, ((ColorDrawable) ((View) page(reader).getParent()).getBackground()).getColor());
		// 30 sp in pixels, that is 30 times scaledDensity.
		assertEquals(30f * reader.getResources().getDisplayMetrics().scaledDensity, page(reader).getTextSize(), 0.1f);

		tap(reader, 0.5f);
		click(reader, R.id.bottom_menu_search);
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(android.R.id.edit)).setText("chapter 3");
		// Searching "chapter 3" in lower case still reaches the heading "Chapter 3".
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(40);
		assertEquals("Chapter 3", chapter(reader));

		tap(reader, 0.5f);
		click(reader, R.id.bottommenu_navigate);
		// Navigate moves on one chapter, here from 3 to 4.
		assertEquals("Chapter 4", chapter(reader));
		tap(reader, 0.5f);
		click(reader, R.id.bottom_menu_share);
		// Sharing from the bottom menu sends the book title.
		assertEquals("Truyện Kiều", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Font size 30, serif and the night theme in the settings popup, then OK. */
	private static void changeSettings(FBReader reader) {
		PopupWindow settings = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(settings.isShowing());
		View view = settings.getContentView();
		// at the layout's width, or the screen's when narrower, so that every label fits
		int width = Math.round(320 * reader.getResources().getDisplayMetrics().density);
		// With density 2.0 the layout width is 640 px, so on a 480 px-wide screen the expected
		// width is 480.
		assertEquals(Math.min(width, reader.getResources().getDisplayMetrics().widthPixels), view.getWidth());
		((SeekBar) view.findViewById(R.id.setting_fontsize_seekbar)).setProgress(30 - 8);
		((CheckBox) view.findViewById(R.id.setting_font_style_serif)).performClick();
		((CheckBox) view.findViewById(R.id.setting_theme_night)).performClick();
		// OK applies all three changes. The seek bar counts from size 8, so the progress of 30 - 8
		// = 22 set above reads back as size 30.
		view.findViewById(R.id.setting_ok_btn).performClick();
		AppHost.settle(40);
		assertFalse(settings.isShowing());
		assertEquals(30, ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
		assertEquals("Serif", ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.getValue());
		// The night theme gives a background value of 0 and white text.
		assertEquals(0, app().getColorProfile().BackgroundOption.getValue().getIntValue());
		assertEquals(0xFFFFFFFF, page(reader).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletMenuButtonShowsAndHidesTheMenuWhoseButtonsRun() {
		FBReader reader = open("101", false);
		tap(reader, 0.5f);
		assertTrue(shown(reader, R.id.topmenu_button_chapter));
		assertTrue(shown(reader, R.id.setting_small_button));
		assertFalse(shown(reader, R.id.bottom_menu_tablet));
		// The tablet menu button toggles the tablet bottom menu. The third click leaves it open
		// for the buttons used below.
		click(reader, R.id.setting_small_button);
		assertTrue(shown(reader, R.id.bottom_menu_tablet));
		click(reader, R.id.setting_small_button);
		assertFalse(shown(reader, R.id.bottom_menu_tablet));
		click(reader, R.id.setting_small_button);

		click(reader, R.id.bottom_menu_comment);
		assertEquals("101", ((Book) nextStarted().getSerializableExtra("book")).bookId);
		click(reader, R.id.bottommenu_navigate);
		// Navigate from the first chapter reaches "Chapter 2".
		assertEquals("Chapter 2", chapter(reader));
		click(reader, R.id.bottom_menu_share);
		assertEquals("Truyện Kiều", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
		click(reader, R.id.bottom_menu_search);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(reader, R.id.bottommenu_setting);
		changeSettings(reader);
	}

	@Test
	public void sampleAsksToBuyAtThePageItLacksAndOkBuysIt() {
		download("107", true);
		Book emma = new Book("107"); // as the overview hands it on
		emma.title = "Emma";
		// The Book carries a title so the buy dialog can name it; openBook must accept it as a
		// sample.
		assertTrue(BookBiz.openBook(Robolectric.buildActivity(Activity.class).setup().get(), emma, true));
		FBReader reader = AppHost.launchNextStarted();
		assertTrue(page(reader).getText().toString().startsWith("Emma (sample)"));
		// The first tap to the right stays inside the sample, at Chapter 2. The next reaches the
		// page the sample lacks, which shows the buy dialog naming the book.
		tap(reader, 0.9f);
		assertEquals("Chapter 2", chapter(reader));
		assertFalse(shown(reader, R.id.request_buy_dialog_btn_ok));
		tap(reader, 0.9f);
		assertTrue(shown(reader, R.id.request_buy_dialog_btn_ok));
		assertTrue(((TextView) reader.findViewById(R.id.request_buy_dialog_message1)).getText().toString()
				.contains("Emma (sample)"));
		// OK closes the dialog and attempts the purchase, which fails on the empty balance.
		click(reader, R.id.request_buy_dialog_btn_ok);
		assertFalse(shown(reader, R.id.request_buy_dialog_btn_ok));
		// a new account has no money: the charge dialog
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Not enough money".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000);

		// A pin unique to this run, so the card registers as new.
		String pin = "PIN" + System.nanoTime();
		AppHost.server().registerCard("1", pin, "SER7", 50000);
		final List<Object> done = new ArrayList<Object>();
		new ServiceHelper(reader, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done.add(msg.obj);
			}
		}).performRechargeAccount(pin, "SER7", "1");
		// Waits for the recharge reply before trying the purchase again.
		AppHost.waitFor(() -> !done.isEmpty(), 10000);
		tap(reader, 0.9f);
		click(reader, R.id.request_buy_dialog_btn_ok);
		AppHost.waitFor(() -> "Bought \"Emma\" successfully".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The 50000 card minus the price leaves 30000, so the book costs 20000.
		assertEquals(30000, RestHelper.getUserProfile(new ArrayList<ParcelableNameValuePair>()).login.accBalance, 0.1);
		tap(reader, 0.9f);
		click(reader, R.id.request_buy_dialog_btn_ok);
		// A second purchase of the same book is refused with a toast.
		AppHost.waitFor(() -> "You already own this book".equals(ShadowToast.getTextOfLatestToast()), 10000);

		tap(reader, 0.9f);
		// Cancel only closes the dialog.
		click(reader, R.id.request_buy_dialog_btn_cancel);
		assertFalse(shown(reader, R.id.request_buy_dialog_btn_ok));
	}

	@Test
	public void fullCopyAsksNothingAndUnreadableFileIsReportedAndDropped() throws IOException {
		FBReader reader = open("105", false);
		// A full copy turns to Chapter 3 with two taps and never shows the buy dialog.
		tap(reader, 0.9f);
		tap(reader, 0.9f);
		assertEquals("Chapter 3", chapter(reader));
		assertFalse(shown(reader, R.id.request_buy_dialog_btn_ok));

		// Plain text written where book 106's full copy belongs, so opening it must fail.
		File bad = new File(LibraryBiz.getInstance().getBookPath("106", false));
		bad.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(bad);
		writer.write("not a book");
		writer.close();
		// The open call still reports true. The failure shows only once the reader runs: it
		// finishes, deletes the file, shows the toast and marks the book not downloaded.
		assertTrue(FbReaderCaller.openBookFromFile(reader, new Book("106"), false));
		reader = AppHost.launchNextStarted();
		assertTrue(reader.isFinishing());
		assertFalse(bad.exists());
		assertEquals(reader.getString(R.string.open_book_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(BookStatus.NotYetDownloaded, LibraryBiz.getInstance().getBookStatus("106", false));
	}

	@Test
	public void settingActivityShowsItsDialog() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The settings screen must show at least one visible text.
		assertFalse(AppHost.visibleTexts(settings.findViewById(android.R.id.content)).isEmpty());
	}

	@Test
	public void fileTreeListsTheBooksFolderByTitleBeforeTheReaderRuns() {
		// Both a full copy and a sample are listed, by title, with "(sample)" on the sample, in
		// the order asserted.
		download("102", false);
		download("107", true);
		Activity tree = Robolectric.buildActivity(FileTreeActivity.class).setup().get();
		ListView list = ((ListActivity) tree).getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Emma (sample)", list.getAdapter().getItem(0));
		assertEquals("Lục Vân Tiên", list.getAdapter().getItem(1));
	}
}
