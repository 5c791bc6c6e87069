/*
 * Caches Book objects in two SQLite tables with the same schema, one for recent and one for
 * recommended lists, picked by a tableSelect index into LIST_TABLE_CACHE_BOOK. createBookRecord
 * turns a Book into column values for writes, and createBook reads a row back by column position,
 * so both must follow the column order set in onCreate. Every public method opens the database,
 * runs its statements and closes it. addBooks calls deleteBook and addBook for each book, so a
 * list of n books opens and closes the database 2n times.
 */
package com.drabelor.ebook.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drabelor.ebook.json.model.Book;

import java.util.ArrayList;
import java.util.List;

public class CacheBookDatabase extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 3;
	/**
	 * These are the values for tableSelect; any other number makes the array lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int TABLE_CACHE_BOOK_RECENT = 0;
	public static final int TABLE_CACHE_BOOK_RECOMMENDED = 1;
	private static final String TAG = "CacheBookDatabase";

	// Cache table names, indexed by the TABLE_CACHE_BOOK_* keys
	private static final String[] LIST_TABLE_CACHE_BOOK = { "recent_table",
			"recommended_table" };

	// Table column names
	private static final String KEY_ID = "id";
	// Book entry
	private static final String KEY_BOOK_ID = "book_id";
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_COVER_URL = "cover_url";
	private static final String KEY_CURRENCY = "currency";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_PUBLISHER = "publisher";
	private static final String KEY_TITLE = "title";
	private static final String KEY_CAN_PREVIEW = "can_preview";
	private static final String KEY_COMMENT_COUNT = "comments";
	private static final String KEY_HAS_GROUP_BY = "group_buy";
	private static final String KEY_IN_LIBRARY = "library";
	private static final String KEY_IS_GROUP_BUYING = "group_buying";
	private static final String KEY_PRICE = "price";
	private static final String KEY_RATE = "rate";

	public CacheBookDatabase(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables get the same column list, so createBook can read either one.
		for (String tableName : LIST_TABLE_CACHE_BOOK) {
			String CREATE_BOOK_LIBRARY_TABLE = "CREATE TABLE "
					+ tableName
					+ "("
					+ KEY_ID
					+ " INTEGER PRIMARY KEY,"
					+ KEY_BOOK_ID
					+ " TEXT,"
					+ KEY_AUTHOR
					+ " TEXT,"
					+ KEY_COVER_URL
					+ " TEXT,"
					+ KEY_CURRENCY
					+ " TEXT,"
					+ KEY_DESCRIPTION
					+ " TEXT,"
					+ KEY_PUBLISHER
					+ " TEXT,"
					+ KEY_TITLE
					+ " TEXT,"
					+ KEY_CAN_PREVIEW
					+ " BOOLEAN,"
					+ KEY_COMMENT_COUNT
					+ " INTEGER,"
					+ KEY_HAS_GROUP_BY
					+ " BOOLEAN,"
					+ KEY_IN_LIBRARY
					+ " BOOLEAN,"
					+ KEY_IS_GROUP_BUYING
					+ " BOOLEAN," + KEY_PRICE + " REAL," + KEY_RATE + " REAL"
					+ ")";
			Log.i(TAG, CREATE_BOOK_LIBRARY_TABLE);
			db.execSQL(CREATE_BOOK_LIBRARY_TABLE);
		}
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older tables if existed
		for (String tableName : LIST_TABLE_CACHE_BOOK) {
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
		}

		// Create tables again
		onCreate(db);
	}

	/**
	 * Storing a book: updates the existing row, or inserts a new one
	 * */
	public boolean addBook(Book book, int tableSelect) {
		// Stays true when the update below changes at least one row; only the insert path can make
		// it false.
		boolean ret = true;
		String tableName = LIST_TABLE_CACHE_BOOK[tableSelect];
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = createBookRecord(book);

		// Update the row, or insert it if it does not exist
		if (db.update(tableName, values, KEY_BOOK_ID + " = ?",
				new String[] { book.bookId }) <= 0) {
			// insert returns the new row id, or -1 on failure, so a positive id counts as success.
			ret = (db.insert(tableName, null, values) > 0) ? true : false;
		}
		db.close(); // Closing database connection
		return ret;
	}

	private ContentValues createBookRecord(Book book) {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOK_ID, book.bookId);
		values.put(KEY_AUTHOR, book.author);
		values.put(KEY_COVER_URL, book.coverUrl);
		values.put(KEY_CURRENCY, book.currency);
		values.put(KEY_DESCRIPTION, book.description);
		values.put(KEY_PUBLISHER, book.publisher);
		values.put(KEY_TITLE, book.title);
		// Booleans go in through ContentValues and are read back in createBook with getInt != 0.
		values.put(KEY_CAN_PREVIEW, book.canPreview);
		values.put(KEY_COMMENT_COUNT, book.commentCount);
		values.put(KEY_HAS_GROUP_BY, book.hasGroupBuy);
		values.put(KEY_IN_LIBRARY, book.inLibrary);
		values.put(KEY_IS_GROUP_BUYING, book.isGroupBuying);
		values.put(KEY_PRICE, book.price);
		values.put(KEY_RATE, book.rate);
		return values;
	}

	/**
	 * Getting a page of books
	 * */
	public List<Book> getBooks(int pageNo, int pageSize, int tableSelect) {
		List<Book> books = new ArrayList<Book>();
		String selectQuery = "SELECT  * FROM "
				+ LIST_TABLE_CACHE_BOOK[tableSelect];

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to the first row of the page
		if (cursor.moveToPosition(pageNo * pageSize)) {
			do {
				Book book = createBook(cursor);
				books.add(book);
			} while (cursor.moveToNext() && books.size() < pageSize);
		}
		cursor.close();
		db.close();
		return books;
	}

	/**
	 * Getting a book
	 * */
	public Book getBook(String bookId, int tableSelect) {
		Book book = null;
		try {
			String selectQuery = "SELECT * FROM " + LIST_TABLE_CACHE_BOOK[tableSelect]
					+ " WHERE " + KEY_BOOK_ID + " = ?";

			SQLiteDatabase db = this.getWritableDatabase();
			// bookId is bound as a parameter. If several rows match, only the first becomes a
			// Book.
			Cursor cursor = db.rawQuery(selectQuery, new String[] { bookId });
			// Move to first row
			if (cursor.moveToFirst()) {
				book = createBook(cursor);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			Log.e("CacheBookDatabase", e.getMessage());
			book = null;
		}
		return book;
	}

	private Book createBook(Cursor cursor) {
		// Positions 1 to 14 match the column order in onCreate. Position 0 is the row id and is
		// not copied.
		Book book = new Book(cursor.getString(1));
		book.author = cursor.getString(2);
		book.coverUrl = cursor.getString(3);
		book.currency = cursor.getString(4);
		book.description = cursor.getString(5);
		book.publisher = cursor.getString(6);
		book.title = cursor.getString(7);
		book.canPreview = cursor.getInt(8) != 0;
		book.commentCount = cursor.getInt(9);
		book.hasGroupBuy = cursor.getInt(10) != 0;
		book.inLibrary = cursor.getInt(11) != 0;
		book.isGroupBuying = cursor.getInt(12) != 0;
		book.price = cursor.getDouble(13);
		book.rate = cursor.getDouble(14);
		return book;
	}

	/**
	 * Update a book
	 * */
	public int updateBook(Book book, int tableSelect) {
		String tableName = LIST_TABLE_CACHE_BOOK[tableSelect];
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = createBookRecord(book);

		// updating row
		int ret = db.update(tableName, values, KEY_BOOK_ID + " = ?",
				new String[] { book.bookId });
		db.close();
		// Returns the number of rows updated. Unlike addBook, a book with no row is not inserted.
		return ret;
	}

	/**
	 * Delete a book
	 * */
	public void deleteBook(String bookId, int tableSelect) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes all rows with this book_id, including duplicates left by earlier inserts.
		db.delete(LIST_TABLE_CACHE_BOOK[tableSelect], KEY_BOOK_ID + " = ?",
				new String[] { bookId });
		db.close();
	}

	/**
	 * Add some book
	 * */
	public int addBooks(List<Book> books, int tableSelect) {
		for (Book book : books) {
			// Deleting first means addBook's update finds nothing and goes on to insert, leaving
			// at most one row per book id. The returned count is the list size, not the number of
			// successful inserts.
			deleteBook(book.bookId, tableSelect);
			addBook(book, tableSelect);
		}
		return books.size();
	}
}
