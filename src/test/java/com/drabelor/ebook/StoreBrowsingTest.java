/*
 * Exercises the store's screens as a freshly registered user. signUp registers a new email through
 * ServiceHelper and requires return code 0, then tests open HomeActivity through home(). Helpers
 * drive the screens the way a user would: the action bar's navigation list, action items found by
 * title, taps on text, and search queries. settle() alternates between running started services
 * and advancing the main looper, so the server's answers reach the views. Every activity
 * controller is kept in mOpened, and closeScreens waits for services before destroying them
 * newest-first. silence() temporarily leaves one API path unanswered, to test failed calls and
 * data kept from earlier.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.Category;
import com.drabelor.ebook.json.model.Messages;
import com.drabelor.ebook.sync.ServiceHelper;
import com.drabelor.ebook.ui.CategoryDetailActivity;
import com.drabelor.ebook.ui.HomeActivity;
import com.drabelor.ebook.ui.ListBookActivity;
import com.drabelor.ebook.ui.SearchActivity;
import com.drabelor.ebook.ui.adapter.HorizontalBookAdapter;
import com.drabelor.ebook.ui.fragment.BestBuyFragment;
import com.drabelor.ebook.ui.fragment.CategoryFragment;
import com.drabelor.ebook.ui.fragment.GroupBuyFragment;
import com.drabelor.ebook.ui.fragment.HomeFragment;
import com.drabelor.ebook.ui.fragment.LibraryFragment;
import com.drabelor.ebook.ui.fragment.NewestFragment;
import com.drabelor.ebook.ui.fragment.ProfileFragment;
import com.drabelor.ebook.ui.fragment.RecommendedFragment;
import com.drabelor.ebook.ui.fragment.TopFreeFragment;
import com.drabelor.ebook.ui.fragment.TopPagerFragment;
import com.drabelor.ebook.wiget.HorizontalListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zenritia.drabelor.ebook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Browsing the store as a new user, through the real screens against the stand-in server: home,
 * navigation, library, tops, categories and search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreBrowsingTest.SearchablesShadow.class)
public class StoreBrowsingTest {
	/**
	 * Holds the bundles delivered to signUp's handler; the first one must carry return_code 0.
	 */
	private final List<Bundle> mResults = new ArrayList<Bundle>();
	/**
	 * Every controller this test built, in opening order, so that closeScreens can destroy them in
	 * reverse.
	 */
	private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();
	/**
	 * Kept so a test can pause, resume or recreate the home screen.
	 */
	private ActivityController<HomeActivity> mHome;

	/** The system's search service: every activity searches through SearchActivity (default_searchable). */
	@Implements(SearchManager.class)
	public static class SearchablesShadow {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
			Method parse = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", android.content.Context.class,
					XmlPullParser.class, ComponentName.class);
			parse.setAccessible(true);
			return (SearchableInfo) parse.invoke(null, AppHost.app(), AppHost.app().getResources().getXml(R.xml.searchable),
					new ComponentName(AppHost.app(), SearchActivity.class));
		}
	}

	@Before
	public void signUp() {
		AppHost.server();
		// A new process: no request left pending by an earlier test.
		ServiceHelper.isPending.clear();
		// a spinner tells its listener of a new selection once, at layout, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// The handler runs on the main looper, so the registration answer arrives only while
		// waitFor moves that looper on.
		new ServiceHelper(AppHost.app(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mResults.add((Bundle) msg.obj);
			}
		}).performRegister("browse" + System.nanoTime() + "@example.com", "secret1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !mResults.isEmpty();
			}
		});
		assertEquals(0, mResults.get(0).getInt("return_code"));
	}

	/** Waits for the condition while services run and the main thread's clock moves on (layout, posts). */
	private static void waitFor(final Callable<Boolean> condition) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll advances the main clock by 20 ms before testing the condition.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return condition.call();
			}
		}, 10000);
	}

	/**
	 * Five rounds, 100 ms of main-looper time in all. Each round first runs the services that the
	 * previous round started.
	 */
	private static void settle() {
		for (int i = 0; i < 5; i++) {
			AppHost.runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Passes as soon as the adapter exists and holds at least count items. A larger count also
	 * passes, so exact counts need their own assert.
	 */
	private static void waitForCount(final AdapterView<?> list, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		});
	}

	@After
	public void closeScreens() {
		// Calls still in flight answer the screens that asked while they are alive: the host
		// would deliver a broadcast queued before a receiver left, which a device drops.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.servicesDone();
			}
		}, 10000);
		// Destroys the screens opened later first, the way leaving them with Back would.
		for (int i = mOpened.size() - 1; i >= 0; i--) {
			mOpened.get(i).pause().stop().destroy();
		}
		// Clears the property so it does not reach later tests run in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private HomeActivity home() {
		// setup() runs create, start, postCreate, resume and visible, so the screen is laid out
		// and has begun loading when it is returned.
		mHome = Robolectric.buildActivity(HomeActivity.class, new Intent(AppHost.app(), HomeActivity.class)).setup();
		mOpened.add(mHome);
		return mHome.get();
	}

	/** Opens the next screen the app asked for. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so each call opens the next
		// request in order and fails if that request is for another class.
		Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		mOpened.add(controller);
		return controller.get();
	}

	private static void back(Activity activity) {
		activity.onBackPressed();
		settle();
	}

	/** Picks an entry of the action bar's navigation list and gives the screen it shows. */
	private static Fragment open(HomeActivity home, int position) {
		// Selecting by position goes through the same listener the navigation list uses. content()
		// then settles before it reads the frame.
		home.getSupportActionBar().setSelectedNavigationItem(position);
		return content(home);
	}

	private static Fragment content(FragmentActivity activity) {
		settle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.activity_overview_content_frame);
	}

	private static ViewPager pager(FragmentActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	private static GridView grid(Fragment page) {
		return (GridView) page.getView().findViewById(R.id.fragment_grid_view_top_book);
	}

	private static Fragment page(ViewPager pager, int position) {
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/**
	 * Every item must be a Book. Ids come out in adapter order, so callers sort them through a
	 * TreeSet before comparing.
	 */
	private static List<String> ids(AdapterView<?> list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Book) list.getAdapter().getItem(i)).bookId);
		}
		return ids;
	}

	/** Taps an action-bar item the way a user does, by its title. */
	private static void tapActionItem(Activity activity, int titleId) {
		ArrayList<View> found = new ArrayList<View>();
		// The match is on content description because an action item shown as an icon carries its
		// title there. The first match is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(titleId),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertFalse("no action item " + activity.getString(titleId), found.isEmpty());
		found.get(0).performClick();
		settle();
	}

	/** Makes the stand-in give no answer to one API method until the returned handle is closed. */
	private static Runnable silence(final String method) {
		// Registers a handler on the method's exact path that closes each exchange without sending
		// a response. For example, silence("get_library") covers /apis_v2/get_library. The
		// returned Runnable removes that context, and callers run it in finally so later steps get
		// answers again.
		final String path = "/apis_v2/" + method;
		AppHost.server().httpServer().createContext(path, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.close();
			}
		});
		return new Runnable() {
			public void run() {
				AppHost.server().httpServer().removeContext(path);
			}
		};
	}

	@Test
	public void homeShowsRowsCoversButtonsAndInboxCount() {
		// Marks book 106 as read first so that the recent row has an entry, and the wait makes
		// sure the call went out before home opens.
		ServiceHelper.performUpdateReadBook(AppHost.app(), new Book("106"));
		waitFor(logged("ServiceHelper", "update_read_book_time"));
		HomeActivity home = home();
		HorizontalListView recommended = (HorizontalListView) home.findViewById(R.id.fragment_home_horizontal_scroll_recomment_book);
		HorizontalListView recent = (HorizontalListView) home.findViewById(R.id.fragment_home_horizontal_scroll_recent_book);
		waitForCount(recommended, 1);
		waitForCount(recent, 1);
		assertEquals("106", ((HorizontalBookAdapter) recent.getAdapter()).getBook(0).bookId);
		// The cover inside the first child of the recommended row.
		final ImageView cover = (ImageView) recommended.getChildAt(0).findViewById(R.id.item_horizontal_book_image);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the downloaded bitmap, not the default drawable from the resources
				return cover.getDrawable() instanceof BitmapDrawable && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.book_default;
			}
		});
		TextView badge = (TextView) home.findViewById(R.id.menu_notification_number);
		// The new account starts with two unread messages. After one is read, the badge is
		// expected to show 1 only once the screen has resumed.
		waitFor(textIs(badge, "2"));
		readOneMessage(home);
		mHome.pause().resume();
		waitFor(textIs(badge, "1"));

		// Each home button is found by its label, and back returns to the home screen before the
		// next tap.
		tapText(content(home).getView(), home.getString(R.string.button_category));
		assertTrue(content(home) instanceof CategoryFragment);
		back(home);
		tapText(content(home).getView(), home.getString(R.string.button_library));
		assertTrue(page(pager(home), 0) instanceof LibraryFragment);
		back(home);
		tapText(content(home).getView(), home.getString(R.string.button_tops));
		// The Tops button selects navigation entry 3, whose pager opens on the Newest page.
		assertEquals(3, home.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(page(pager(home), pager(home).getCurrentItem()) instanceof NewestFragment);
	}

	@Test
	public void navigationListOpensEachScreenFollowsTabsAndBacksOut() {
		HomeActivity home = home();
		ActionBar bar = home.getSupportActionBar();
		// There are eight entries. Index 0 is the home screen already on show, so the loop starts
		// at 1.
		assertEquals(8, bar.getNavigationItemCount());
		Class<?>[] screens = {HomeFragment.class, TopPagerFragment.class, CategoryFragment.class, TopPagerFragment.class,
				TopPagerFragment.class, TopPagerFragment.class, TopPagerFragment.class, ProfileFragment.class};
		Class<?>[] tops = {NewestFragment.class, BestBuyFragment.class, TopFreeFragment.class, GroupBuyFragment.class};
		for (int i = 1; i < 8; i++) {
			assertEquals(screens[i], open(home, i).getClass());
			if (i == 1) {
				assertTrue(page(pager(home), 0) instanceof LibraryFragment);
				assertTrue(page(pager(home), 1) instanceof RecommendedFragment);
			} else if (i >= 3 && i <= 6) {
				// Entries 3 to 6 share TopPagerFragment and differ only in their current page:
				// entry 3 shows tops[0] and entry 6 shows tops[3].
				assertEquals(tops[i - 3], page(pager(home), pager(home).getCurrentItem()).getClass());
			}
		}
		Fragment pagerScreen = open(home, 3);
		// Moving the pager to page 2 must move the navigation selection to 5 (3 + 2) while the
		// same fragment stays in the frame.
		pager(home).setCurrentItem(2);
		settle();
		assertEquals(5, bar.getSelectedNavigationIndex());
		assertTrue(pagerScreen == content(home));

		// Back from a pager screen returns to home at index 0. Back on home then asks to exit, and
		// the positive button finishes the activity.
		back(home);
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertTrue(content(home) instanceof HomeFragment);
		back(home);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit_message), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeRebuiltByTheSystemShowsItsRowsAgain() {
		home();
		waitForCount((AdapterView<?>) mHome.get().findViewById(R.id.fragment_home_horizontal_scroll_recomment_book), 1);
		// recreate destroys the activity and builds a new one, as after a configuration change.
		// mHome.get() now returns the new instance, whose row must fill again.
		mHome.recreate();
		waitForCount((AdapterView<?>) mHome.get().findViewById(R.id.fragment_home_horizontal_scroll_recomment_book), 1);
	}

	@Test
	public void libraryListsAccountBooksThenDeviceBooksAndSwitchesViewMode() {
		HomeActivity home = home();
		open(home, 1);
		GridView library = grid(page(pager(home), 0));
		waitForCount(library, 2);
		// The library holds books 117 and 134; the set comparison ignores the order in which they
		// are listed.
		assertEquals("[117, 134]", new TreeSet<String>(ids(library)).toString());
		waitForCount(grid(page(pager(home), 1)), 1);
		// The library grid starts with 3 columns, and the view mode item switches it to 1.
		assertEquals(3, library.getNumColumns());
		tapActionItem(home, R.string.view_mode);
		assertEquals(1, library.getNumColumns());

		// With get_library unanswered, the reopened library must still show the same two books.
		// The "Load from library" log line marks that path.
		Runnable answer = silence("get_library");
		try {
			back(home);
			open(home, 1);
			library = grid(page(pager(home), 0));
			waitFor(logged("ServiceHelper", "Load from library"));
			waitForCount(library, 2);
			assertEquals("[117, 134]", new TreeSet<String>(ids(library)).toString());
		} finally {
			answer.run();
		}
	}

	@Test
	public void topsPageThroughGridsOfTwentyFourAndShowAFailedCall() {
		HomeActivity home = home();
		open(home, 3);
		for (int i = 0; i < 4; i++) {
			waitForCount(grid(page(pager(home), i)), 1);
		}
		GridView newest = grid(page(pager(home), 0));
		// Newest shows one column and pages of 24 items. Selecting the last item loads the next
		// page: position 23 gives 48, 47 gives 60, and 59 adds nothing, so 60 is the whole list.
		assertEquals(1, newest.getNumColumns());
		assertEquals(24, newest.getAdapter().getCount());
		newest.setSelection(23);
		waitForCount(newest, 48);
		newest.setSelection(47);
		waitForCount(newest, 60);
		newest.setSelection(59);
		settle();
		assertEquals(60, newest.getAdapter().getCount());

		// With get_books unanswered, entry 4 (pager page 1) must show the no-response toast, hide
		// its progress view and leave its grid empty.
		Runnable answer = silence("get_books");
		try {
			back(home);
			open(home, 4);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return AppHost.app().getString(R.string.error_not_response).equals(ShadowToast.getTextOfLatestToast());
				}
			});
			View page = page(pager(home), 1).getView();
			assertEquals(View.GONE, page.findViewById(R.id.top_book_progress).getVisibility());
			assertEquals(0, grid(page(pager(home), 1)).getAdapter().getCount());
		} finally {
			answer.run();
		}
	}

	@Test
	public void categoriesOpenSubCategoriesOrBooks() {
		HomeActivity home = home();
		open(home, 2);
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.fragment_category_listview);
		// Eight categories. Item 0 opens CategoryDetailActivity, whose list starts with an
		// all-books entry, and its entry 1 lists 12 books. Item 3 opens ListBookActivity directly,
		// titled with the category's name.
		waitForCount(list, 8);
		list.performItemClick(null, 0, 0);
		CategoryDetailActivity detail = next(CategoryDetailActivity.class);
		AdapterView<?> subs = (AdapterView<?>) detail.findViewById(R.id.fragment_category_listview);
		waitForCount(subs, 4);
		assertEquals(home.getString(R.string.all_books), ((Category) subs.getAdapter().getItem(0)).categoryName);
		subs.performItemClick(null, 1, 0);
		waitForCount(grid(content(next(ListBookActivity.class))), 12);

		list.performItemClick(null, 3, 0);
		ListBookActivity books = next(ListBookActivity.class);
		assertEquals(((Category) list.getAdapter().getItem(3)).categoryName, books.getSupportActionBar().getTitle());
		waitForCount(grid(content(books)), 5);
	}

	@Test
	public void searchFromTheActionBarFindsByAuthorOrTitleOrSaysNoBook() {
		HomeActivity home = home();
		// "austen" matches books 106 and 107. Later searches reuse the same results screen, so the
		// same grid updates.
		search(home, "austen");
		SearchActivity results = next(SearchActivity.class);
		GridView grid = grid(content(results));
		waitForCount(grid, 2);
		assertEquals("[106, 107]", new TreeSet<String>(ids(grid)).toString());

		search(results, "wuthering");
		waitFor(idsAre(grid, "[110]"));
		// A query with no match shows the no-book message and empties the grid.
		search(results, "no such book");
		TextView message = (TextView) content(results).getView().findViewById(R.id.topbook_no_book_found_mesage);
		waitFor(textIs(message, results.getString(R.string.no_book_found)));
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletScreensTakeTheirTabletPath() {
		HomeActivity home = home();
		waitForCount((AdapterView<?>) home.findViewById(R.id.fragment_home_horizontal_scroll_recomment_book), 1);
		List<View> footer = new ArrayList<View>();
		collect(content(home).getView(), footer);
		// The footer is the last ImageView in depth-first order under the home content.
		assertEquals(R.drawable.home_book_footer, shadowOf(((ImageView) footer.get(footer.size() - 1)).getDrawable()).getCreatedFromResId());

		open(home, 1);
		GridView library = grid(page(pager(home), 0));
		waitForCount(library, 2);
		assertEquals(4, library.getNumColumns());
		tapActionItem(home, R.string.view_mode);
		assertEquals(2, library.getNumColumns());
		open(home, 3);
		GridView newest = grid(page(pager(home), 0));
		waitForCount(newest, 24);
		assertEquals(2, newest.getNumColumns());

		open(home, 2);
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.fragment_category_listview);
		waitForCount(list, 8);
		list.performItemClick(null, 6, 0);
		CategoryDetailActivity detail = next(CategoryDetailActivity.class);
		waitForCount((AdapterView<?>) detail.findViewById(R.id.fragment_category_listview), 3);
	}

	/**
	 * Depth-first walk that adds ImageViews only; ViewGroups are walked but not added.
	 */
	private static void collect(View view, List<View> images) {
		if (view instanceof ImageView) {
			images.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), images);
			}
		}
	}

	/** Types a query in the action bar's search view and submits it. */
	private void search(Activity activity, String query) {
		// If the id does not resolve to a SearchView, including when findViewById gives null, the
		// menu item is tapped first to expand it.
		if (!(activity.findViewById(R.id.menu_search) instanceof SearchView)) {
			tapActionItem(activity, R.string.menu_search);
		}
		((SearchView) activity.findViewById(R.id.menu_search)).setQuery(query, true);
		settle();
		if (activity instanceof SearchActivity) {
			// singleTop: the search comes back to the results screen as a new intent
			mOpened.get(mOpened.size() - 1).newIntent(shadowOf(AppHost.app()).getNextStartedActivity());
		}
	}

	private static Callable<Boolean> idsAre(final AdapterView<?> list, final String ids) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares sorted ids as a string, such as "[110]".
				return ids.equals(new TreeSet<String>(ids(list)).toString());
			}
		};
	}

	private static Callable<Boolean> logged(final String tag, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The tag's whole log list is matched as one string, so the text may appear in any
				// message under that tag.
				return ShadowLog.getLogsForTag(tag).toString().contains(text);
			}
		};
	}

	private static Callable<Boolean> textIs(final TextView view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The view must also be visible, so text set on a hidden view does not count.
				return view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
			}
		};
	}

	private static void tapText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no " + text, found.isEmpty());
		View view = found.get(0);
		// Climbs to the nearest clickable ancestor, since the label may sit in a child of the view
		// that takes the tap.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** Reads the first welcome message as the inbox does: the list, then read_message. */
	private static void readOneMessage(Activity activity) {
		final List<Messages> got = new ArrayList<Messages>();
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add((Messages) intent.getSerializableExtra("bundle_object"));
			}
		}, new IntentFilter("com.drabelor.ebook.GET_MESSAGES"));
		new ServiceHelper(activity).performGetMessenger(activity, 0, 10, "vi", "vi");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !got.isEmpty();
			}
		});
		ServiceHelper.performReadMessenger(activity, got.get(0).listMessengers.get(0).id);
		waitFor(logged("read message", "code"));
	}
}
