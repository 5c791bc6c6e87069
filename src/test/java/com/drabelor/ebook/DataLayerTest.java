/*
 * Checks the app's stores: the content provider after browsing, the home cache database, and
 * LibraryBiz's per-user books, statuses and file paths. The first test drives Home and two of its
 * pages through AppHost until the newest grid has books and no IntentService is still working,
 * then reads the provider by collection and by single-item uris and wipes it. The other two tests
 * call the cache and the library directly, the last logging in as two users in turn.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.database.Cursor;
import android.net.Uri;

import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.LoginData;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.provider.CacheBookDatabase;
import com.drabelor.ebook.provider.ZinBookContract;
import com.drabelor.ebook.ui.HomeActivity;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.ZinBookApplication;
import com.zenritia.drabelor.ebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/** A new user opens Home, Categories and Newest; what the app fetched is then in its provider. */
	@Test
	public void browsingFillsTheProviderWithBooksAndCategories() {
		ReaderTest.start();
		HomeActivity home = AppHost.launch(new Intent(AppHost.app(), HomeActivity.class));
		// Each settle runs services and the looper for 300 ms so the selected page has started its
		// requests before the next switch.
		AppHost.settle(300);
		home.getSupportActionBar().setSelectedNavigationItem(2);
		AppHost.settle(300);
		home.getSupportActionBar().setSelectedNavigationItem(3);
		AppHost.settle(300);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Item 0 of Home's pager is the page whose grid is read below.
		final GridView newest = (GridView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.fragment_grid_view_top_book);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Also requires servicesDone(), so no IntentService started along the way is still
				// working when the provider is queried.
				return newest.getAdapter() != null && newest.getAdapter().getCount() > 0 && AppHost.servicesDone();
			}
		}, 10000);

		ContentResolver resolver = ZinBookApplication.getInstance().getContentResolver();
		assertTrue(count(resolver.query(ZinBookContract.Books.CONTENT_URI, null, null, null, null)) > 0);
		assertTrue(count(resolver.query(ZinBookContract.Category.CONTENT_URI, null, null, null, null)) > 0);
		Book shown = (Book) newest.getAdapter().getItem(0);
		// The single-item uri built from the shown book's id must return the same title the grid
		// shows.
		Cursor cursor = resolver.query(ZinBookContract.Books.buildBlockUri(shown.bookId), new String[] {"title"}, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(shown.title, cursor.getString(0));
		cursor.close();
		cursor = resolver.query(ZinBookContract.Category.CONTENT_URI, new String[] {"category_id", "name"}, null, null, null);
		assertTrue(cursor.moveToFirst());
		String categoryId = cursor.getString(0), name = cursor.getString(1);
		cursor.close();
		// The id and name of the first category row must round-trip through that category's own
		// uri.
		cursor = resolver.query(ZinBookContract.Category.buildBlockUri(categoryId), new String[] {"name"}, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(name, cursor.getString(0));
		cursor.close();

		// The base uri, however it was built, wipes the store.
		assertEquals(1, resolver.delete(Uri.parse("content://com.drabelor.ebook"), null, null));
		assertEquals(0, count(resolver.query(ZinBookContract.Books.CONTENT_URI, null, null, null, null)));
	}

	@Test
	public void homeCacheFindsABookInItsList() {
		// Adds a book to the recommended table and looks it up there and in the recent table,
		// which must not see it.
		CacheBookDatabase cache = new CacheBookDatabase(AppHost.app(), "cache@example.com2");
		Book book = new Book("id7");
		book.title = "Title 7";
		cache.addBook(book, CacheBookDatabase.TABLE_CACHE_BOOK_RECOMMENDED);
		assertEquals("Title 7", cache.getBook("id7", CacheBookDatabase.TABLE_CACHE_BOOK_RECOMMENDED).title);
		assertNull(cache.getBook("id7", CacheBookDatabase.TABLE_CACHE_BOOK_RECENT));
	}

	@Test
	public void libraryKeepsBooksAndStatusPerUser() {
		// Logging in sets the user whose library, statuses and paths follow.
		LoginData user = new LoginData();
		user.email = "reader@example.com";
		user.token = "t";
		AccountUtils.login(ZinBookApplication.getInstance(), user, true);

		List<Book> books = new ArrayList<Book>();
		for (int i = 0; i < 5; i++) {
			Book book = new Book("id" + i);
			book.title = "Title " + i;
			books.add(book);
		}
		LibraryBiz library = LibraryBiz.getInstance();
		library.addBooks(books);
		// Five books split into pages of 3: page 0 holds 3, page 1 the remaining 2.
		assertEquals(3, library.getBooks(0, 3).size());
		assertEquals(2, library.getBooks(1, 3).size());

		// Statuses are kept apart for preview (true) and full book (false), so id1 is Downloaded
		// only as a preview.
		library.setBookStatus("id1", BookStatus.Downloaded, true);
		assertEquals(BookStatus.Downloaded, LibraryBiz.getInstance().getBookStatus("id1", true));
		assertEquals(BookStatus.NotYetDownloaded, LibraryBiz.getInstance().getBookStatus("id1", false));
		LibraryBiz.getInstance().setBookStatus("id2", BookStatus.Downloading, false);
		assertEquals(BookStatus.Downloading, library.getBookStatus("id2", false));

		// The path carries the user's email, and the book id and preview flag can be read back
		// from it.
		String path = library.getBookPath("id3", true);
		assertTrue(path.contains("reader@example.com"));
		assertEquals("id3", LibraryBiz.getBookIdFromPath(path));
		assertTrue(LibraryBiz.getPreviewFromPath(path));
		assertEquals(false, LibraryBiz.getPreviewFromPath(library.getBookPath("id3", false)));

		user.email = "other@example.com";
		// After logging in as another user, id2 reads as NotYetDownloaded, so statuses belong to
		// the user.
		AccountUtils.login(ZinBookApplication.getInstance(), user, true);
		assertEquals(BookStatus.NotYetDownloaded, LibraryBiz.getInstance().getBookStatus("id2", false));
	}

	/**
	 * Reads the row count and closes the cursor, so callers can pass a query straight in.
	 */
	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
