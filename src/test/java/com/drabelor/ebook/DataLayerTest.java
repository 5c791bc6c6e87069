package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.drabelor.ebook.json.BookHandler;
import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.LoginData;
import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.provider.ZinBookContract;
import com.drabelor.ebook.utils.AccountUtils;
import com.drabelor.ebook.utils.ZinBookApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private static ContentValues book(String id, String title) {
		ContentValues values = new ContentValues();
		values.put("book_id", id);
		values.put("title", title);
		return values;
	}

	@Test
	public void providerKeepsBooksAndCategories() throws Exception {
		ContentResolver resolver = ZinBookApplication.getInstance().getContentResolver();
		resolver.insert(ZinBookContract.Books.CONTENT_URI, book("b1", "First"));
		resolver.insert(ZinBookContract.Books.CONTENT_URI, book("b2", "Second"));
		ContentValues category = new ContentValues();
		category.put("category_id", "c1");
		category.put("name", "Novels");
		resolver.insert(ZinBookContract.Category.CONTENT_URI, category);
		ContentValues sub = new ContentValues();
		sub.put("category_id", "c2");
		sub.put("name", "Classics");
		sub.put("parent_id", "c1");
		resolver.insert(ZinBookContract.Category.CONTENT_URI, sub);

		assertEquals(2, count(resolver.query(ZinBookContract.Books.CONTENT_URI, null, null, null, null)));
		assertEquals(2, count(resolver.query(ZinBookContract.Category.CONTENT_URI, null, null, null, null)));
		assertEquals(1, count(resolver.query(ZinBookContract.Category.buildBlockUri("c1"), null, null, null, null)));

		ContentValues title = new ContentValues();
		title.put("title", "Renamed");
		assertEquals(1, resolver.update(ZinBookContract.Books.buildBlockUri("b2"), title, null, null));
		Cursor cursor = resolver.query(ZinBookContract.Books.buildBlockUri("b2"), new String[] {"title"}, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Renamed", cursor.getString(0));
		cursor.close();

		assertEquals(1, resolver.delete(ZinBookContract.Books.buildBlockUri("b1"), null, null));
		assertEquals(1, count(resolver.query(ZinBookContract.Books.CONTENT_URI, null, null, null, null)));

		String json = "{\"code\":0,\"data\":[{\"book_id\":\"b7\",\"title\":\"Seven\",\"price\":5},"
				+ "{\"book_id\":\"b8\",\"title\":\"Eight\",\"price\":0}]}";
		resolver.applyBatch(ZinBookContract.CONTENT_AUTHORITY,
				new BookHandler(ZinBookApplication.getInstance()).parse(json));
		assertEquals(3, count(resolver.query(ZinBookContract.Books.CONTENT_URI, null, null, null, null)));
	}

	@Test
	public void libraryKeepsBooksAndStatusPerUser() {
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
		assertEquals(3, library.getBooks(0, 3).size());
		assertEquals(2, library.getBooks(1, 3).size());

		library.setBookStatus("id1", BookStatus.Downloaded, true);
		assertEquals(BookStatus.Downloaded, LibraryBiz.getInstance().getBookStatus("id1", true));
		assertEquals(BookStatus.NotYetDownloaded, LibraryBiz.getInstance().getBookStatus("id1", false));

		String path = library.getBookPath("id3", true);
		assertTrue(path.contains("reader@example.com"));
		assertEquals("id3", LibraryBiz.getBookIdFromPath(path));
		assertTrue(LibraryBiz.getPreviewFromPath(path));
		assertEquals(false, LibraryBiz.getPreviewFromPath(library.getBookPath("id3", false)));
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
