/*
 * Stores the user's library Books in a single SQLite table, book_library, with the same column set
 * as the cache tables. Writes go through createBookRecord, which maps a Book to column values.
 * Reads go through createBook, which maps a cursor row back by column position, so both depend on
 * the column order in onCreate. addBook updates by book_id and inserts only when no row matched,
 * and addBooks repeats this for each book. Each public method opens the database, does its work
 * and closes it before returning.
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

public class LibraryBookDatabase extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 3;
	private static final String TAG = "LibraryBookDatabase";

	// Library table name
	private static final String TABLE_BOOK_LIBRARY = "book_library";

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

	public LibraryBookDatabase(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_BOOK_LIBRARY_TABLE = "CREATE TABLE " + TABLE_BOOK_LIBRARY
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_BOOK_ID
				+ " TEXT," + KEY_AUTHOR + " TEXT," + KEY_COVER_URL + " TEXT,"
				+ KEY_CURRENCY + " TEXT," + KEY_DESCRIPTION + " TEXT,"
				+ KEY_PUBLISHER + " TEXT," + KEY_TITLE + " TEXT,"
				+ KEY_CAN_PREVIEW + " BOOLEAN," + KEY_COMMENT_COUNT
				+ " INTEGER," + KEY_HAS_GROUP_BY + " BOOLEAN," + KEY_IN_LIBRARY
				+ " BOOLEAN," + KEY_IS_GROUP_BUYING + " BOOLEAN," + KEY_PRICE
				+ " REAL," + KEY_RATE + " REAL" + ")";
		Log.i(TAG, CREATE_BOOK_LIBRARY_TABLE);
		db.execSQL(CREATE_BOOK_LIBRARY_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_LIBRARY);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Storing a book: updates the existing row, or inserts a new one
	 * */
	public boolean addBook(Book book) {
		// Remains true when the update hits an existing row.
		boolean ret = true;
		String tableName = TABLE_BOOK_LIBRARY;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = createBookRecord(book);

		// Update the row, or insert it if it does not exist
		if (db.update(tableName, values, KEY_BOOK_ID + " = ?",
				new String[] { book.bookId }) <= 0) {
			// Runs only when no row had this book_id. Success means a positive row id, since
			// insert returns -1 on failure.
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
		// Stored from Java booleans; createBook turns the integer back into a boolean with != 0.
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
	public List<Book> getBooks(int pageNo, int pageSize) {
		List<Book> books = new ArrayList<Book>();
		String selectQuery = "SELECT  * FROM " + TABLE_BOOK_LIBRARY;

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
	public Book getBook(String bookId) {
		Book book = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_BOOK_LIBRARY
					+ " WHERE " + KEY_BOOK_ID + " = ?";

			SQLiteDatabase db = this.getWritableDatabase();
			// Only the first row for bookId is used; if no row exists, the method returns null.
			Cursor cursor = db.rawQuery(selectQuery, new String[] { bookId });
			// Move to first row
			if (cursor.moveToFirst()) {
				book = createBook(cursor);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			// Errors are logged and returned as null, so callers cannot tell a failure from a
			// missing book.
			Log.e(TAG, e.getMessage());
			book = null;
		}
		return book;
	}

	private Book createBook(Cursor cursor) {
		// Column 0, the row id, is skipped; columns 1 to 14 follow the order of the CREATE
		// statement.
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
	public int updateBook(Book book) {
		String tableName = TABLE_BOOK_LIBRARY;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = createBookRecord(book);

		// updating row
		int ret = db.update(tableName, values, KEY_BOOK_ID + " = ?",
				new String[] { book.bookId });
		db.close();
		// This is the count of changed rows. It is 0 when the book is not stored, and no insert
		// follows.
		return ret;
	}

	/**
	 * Delete a book
	 * */
	public void deleteBook(String bookId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes all rows with this book_id, or nothing if none match.
		db.delete(TABLE_BOOK_LIBRARY, KEY_BOOK_ID + " = ?",
				new String[] { bookId });
		db.close();
	}

	/**
	 * Add some book
	 * */
	public int addBooks(List<Book> books) {
		for (Book book : books) {
			// Each book goes through addBook's update-or-insert. The return value is the list
			// size, whatever addBook reports.
			addBook(book);
		}
		return books.size();
	}
}
