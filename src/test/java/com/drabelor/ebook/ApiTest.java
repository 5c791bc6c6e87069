/*
 * Calls ServiceHelper, RestHelper, FbReaderCaller and LibraryBiz directly, without screens, and
 * checks what they produce. Results come back two ways: handler messages from a ServiceHelper,
 * collected in mResults and read as return codes by awaitResult, and broadcasts under
 * com.drabelor.ebook actions, collected in mBroadcasts and taken one at a time by awaitIntent and
 * awaitBroadcast. Each test first registers a fresh user with signUp, so its requests carry that
 * user's token.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Settings;

import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.BookDetail;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.json.model.Comments;
import com.drabelor.ebook.json.model.Login;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.readercaller.FbReaderCaller;
import com.drabelor.ebook.rest.RestHelper;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.sync.process.ParcelableNameValuePair;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The request and download layer, as the screens drive it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	/**
	 * Static so the count keeps rising across tests; with nanoTime it keeps each address unique.
	 */
	private static int sUser;
	/**
	 * Filled by the receiver; awaitIntent removes what it takes, so a second wait on the same
	 * action needs a newer broadcast.
	 */
	private final List<Intent> mBroadcasts = new ArrayList<Intent>();
	private final List<Bundle> mResults = new ArrayList<Bundle>();
	private Context mContext;

	@Before
	public void setUp() {
		AppHost.server();
		// A new process: no request left pending by an earlier test.
		ServiceHelper.isPending.clear();
		mContext = AppHost.app();
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mBroadcasts.add(intent);
			}
		}, filter("GET_BOOK_NEWEST", "GET_BOOK_BEST_BUY", "GET_BOOK_FREE", "GET_BOOK_RECOMMEND",
				"GET_BOOK_GROUP_BUY", "GET_BOOK_IN_CATEGORY", "SEARCH_BOOK", "GET_BOOK_RELATE",
				"GET_RECENT_BOOK", "GET_BOOK_COMMENT", "POST_BOOK_COMMENT", "GET_MESSAGES",
				"CHECK_NEW_MESSAGE", "BUY_BOOK", "GET_LIBRARY", "ERROR", "SHOW_DIALOG", "CHANGE_READ_MESSAGE",
				"BookDownloadStatusIntent", "GET_BOOK_DETAIL"));
	}

	/**
	 * Prefixes each short action name with the app's package, matching awaitIntent.
	 */
	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction("com.drabelor.ebook." + action);
		}
		return filter;
	}

	/**
	 * A new helper per call; its handler posts each result bundle into mResults on the main
	 * looper.
	 */
	private ServiceHelper helper() {
		return new ServiceHelper(mContext, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mResults.add((Bundle) msg.obj);
			}
		});
	}

	private int awaitResult() {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !mResults.isEmpty();
			}
		}, 10000);
		// Takes the oldest result, so results are consumed in arrival order.
		return mResults.remove(0).getInt("return_code");
	}

	@SuppressWarnings("unchecked")
	private <T extends Serializable> T awaitBroadcast(String action) {
		// Each broadcast carries its payload serialized under "bundle_object".
		return (T) awaitIntent(action).getSerializableExtra("bundle_object");
	}

	private Intent awaitIntent(String action) {
		final String full = "com.drabelor.ebook." + action;
		// One-element array so the anonymous Callable can hand the match back.
		final Intent[] found = new Intent[1];
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent intent : mBroadcasts) {
					if (full.equals(intent.getAction())) {
						found[0] = intent;
						// Returning right after the removal ends the for-each before the changed
						// list is iterated again.
						mBroadcasts.remove(intent);
						return true;
					}
				}
				return false;
			}
		}, 10000);
		return found[0];
	}

	private String signUp() {
		String email = "user" + (++sUser) + "." + System.nanoTime() + "@example.com";
		helper().performRegister(email, "secret1");
		// Return code 0 marks a successful registration.
		assertEquals(0, awaitResult());
		return email;
	}

	@Test
	public void registerThenSignInOnlyWithRightPasswordAndDevice() {
		String email = signUp();
		String firstToken = AccountUtils.getDataLogin(mContext).token;
		assertFalse(firstToken.isEmpty());

		String device = Utils.getDeviceId(mContext);
		helper().performLogin(email, "wrong1", device);
		// A wrong password gives return code 7 and the right one 0.
		assertEquals(7, awaitResult());
		helper().performLogin(email, "secret1", device);
		assertEquals(0, awaitResult());
		assertEquals(email, AccountUtils.getDataLogin(mContext).email);

		// After ANDROID_ID changes, a sign-in with the right password and the device id read again
		// is refused with code 5.
		Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "other-device");
		helper().performLogin(email, "secret1", Utils.getDeviceId(mContext));
		assertEquals(5, awaitResult());
	}

	@Test
	public void listCallsGiveTheCataloguePageByPage() {
		signUp();
		String[][] modes = {{"newest", "GET_BOOK_NEWEST"}, {"best_buy", "GET_BOOK_BEST_BUY"},
				{"free", "GET_BOOK_FREE"}, {"recommended", "GET_BOOK_RECOMMEND"}, {"group_buy", "GET_BOOK_GROUP_BUY"}};
		for (String[] mode : modes) {
			// Page 0 and page 1 of size 2 must start with different books.
			helper().performGetBook("vi", "vi", mode[0], 0, 2);
			Books page0 = awaitBroadcast(mode[1]);
			assertEquals(mode[0], 2, page0.books.size());
			helper().performGetBook("vi", "vi", mode[0], 1, 2);
			Books page1 = awaitBroadcast(mode[1]);
			assertFalse(page0.books.get(0).bookId.equals(page1.books.get(0).bookId));
		}
		helper().performGetBookInCategory("vi", "vi", "4", 0, 3);
		assertFalse(((Books) awaitBroadcast("GET_BOOK_IN_CATEGORY")).books.isEmpty());

		helper().performGetBook("vi", "vi", "newest", 0, 1);
		Book first = ((Books) awaitBroadcast("GET_BOOK_NEWEST")).books.get(0);
		// Upper-cased first four letters of a title; the search must still find that book.
		helper().performSearchBook("vi", "vi", first.title.substring(0, 4).toUpperCase(), 0, 24);
		boolean found = false;
		for (Book book : ((Books) awaitBroadcast("SEARCH_BOOK")).books) {
			found |= book.bookId.equals(first.bookId);
		}
		assertTrue(found);
		helper().performGetRelateBook("vi", "vi", first.bookId, 0, 24);
		assertNotNull(((Books) awaitBroadcast("GET_BOOK_RELATE")).books);

		// Static call with no result handler; the settle gives it time to be recorded before the
		// recent list is read.
		ServiceHelper.performUpdateReadBook(mContext, first);
		AppHost.settle(500);
		helper().performGetRecentBook("vi", "vi", 0, 5);
		assertEquals(first.bookId, ((Books) awaitBroadcast("GET_RECENT_BOOK")).books.get(0).bookId);
	}

	@Test
	public void commentsAndMessagesAreKept() {
		signUp();
		helper().performPostComment("105", "Good", "A fine read", 4);
		assertEquals(0, ((Comments) awaitBroadcast("POST_BOOK_COMMENT")).code);
		helper().performGetComment("105", 0, 10);
		Comments comments = awaitBroadcast("GET_BOOK_COMMENT");
		assertEquals("A fine read", comments.comments.get(0).content);

		helper().performCheckNewMessage();
		// Unread count before reading, so the later check can expect one fewer.
		int unread = ((Login) awaitBroadcast("CHECK_NEW_MESSAGE")).login.numberNotification;
		helper().performGetMessenger(mContext, 0, 10, "vi", "vi");
		Messages messages = awaitBroadcast("GET_MESSAGES");
		ServiceHelper.performReadMessenger(mContext, messages.listMessengers.get(0).id);
		assertNotNull(awaitIntent("CHANGE_READ_MESSAGE").getStringExtra("message"));
		helper().performCheckNewMessage();
		assertEquals(unread - 1, ((Login) awaitBroadcast("CHECK_NEW_MESSAGE")).login.numberNotification);

		// Result receiver on no handler; the settle lets the delete reach the server before the
		// list is fetched again.
		ServiceHelper.performDeleteMessenger(mContext, messages.listMessengers.get(1).id, new ResultReceiver(null));
		AppHost.settle(500);
		helper().performGetMessenger(mContext, 0, 10, "vi", "vi");
		assertEquals(messages.listMessengers.size() - 1, ((Messages) awaitBroadcast("GET_MESSAGES")).listMessengers.size());
	}

	@Test
	public void buyingNeedsBalanceAndFreeBooksDownload() {
		signUp();
		helper().performGetBookDetail("vi", "vi", "107");
		Book priced = ((BookDetail) awaitBroadcast("GET_BOOK_DETAIL")).book;
		assertTrue(priced.price > 0);
		helper().performBuyBook(priced);
		// Buying with no balance gives code 2.
		assertEquals(2, ((BookDetail) awaitBroadcast("BUY_BOOK")).code);

		// A card worth 1000000 is registered and used, after which the same purchase gives code 0.
		AppHost.server().registerCard("1", "1234567890", "SER001", 1000000);
		helper().performRechargeAccount("1234567890", "SER001", "1");
		assertEquals(0, awaitResult());
		helper().performBuyBook(priced);
		assertEquals(0, ((BookDetail) awaitBroadcast("BUY_BOOK")).code);
		// The server's library, with the welcome gifts that only it holds yet
		ArrayList<ParcelableNameValuePair> page = new ArrayList<ParcelableNameValuePair>();
		for (String[] pair : new String[][] {{"page", "0"}, {"page_size", "50"}, {"lang_iso_code", "vi"}, {"curr_iso_code", "vi"}}) {
			page.add(new ParcelableNameValuePair(pair[0], pair[1]));
		}
		boolean gift = false;
		// RestHelper is called directly and returns the parsed library.
		for (Book book : RestHelper.getLibrary(page).books) {
			gift |= book.bookId.equals("117");
		}
		assertTrue(gift);
		ServiceHelper.performGetLibrary(mContext, "vi", "vi", 0, 50);
		boolean owned = false;
		for (Book book : ((Books) awaitBroadcast("GET_LIBRARY")).books) {
			owned |= book.bookId.equals(priced.bookId);
		}
		assertTrue(owned);

		helper().performGetBook("vi", "vi", "free", 0, 1);
		final Book free = ((Books) awaitBroadcast("GET_BOOK_FREE")).books.get(0);
		// Downloads the first free book, then polls LibraryBiz until it reports it downloaded and
		// the file is non-empty.
		FbReaderCaller.downloadBook(mContext, free, false);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LibraryBiz.getInstance().getBookStatus(free.bookId, false) == BookStatus.Downloaded;
			}
		}, 10000);
		assertTrue(new File(LibraryBiz.getInstance().getBookPath(free.bookId, false)).length() > 0);
	}

	@Test
	public void badTokenIsBroadcastAsAnError() {
		signUp();
		// With a token the server refuses, the request must end in an ERROR broadcast carrying
		// ERROR_CODE -1.
		AccountUtils.updateToken(mContext, "not-a-token");
		helper().performGetBook("vi", "vi", "newest", 0, 2);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent intent : mBroadcasts) {
					if ("com.drabelor.ebook.ERROR".equals(intent.getAction())) {
						return intent.getIntExtra("ERROR_CODE", 0) == -1;
					}
				}
				return false;
			}
		}, 10000);
	}
}
