/*
 * Keeps a reading status for each book in one of two SQLite tables, one for full books and one for
 * previews, picked in every public method by the isPreviewBook flag. A status is written as its
 * BookStatus ordinal and read back by indexing BookStatus.values(), so the enum's order is part of
 * the stored format. Each public method is synchronized, opens the database, runs one statement
 * and closes it again, so no connection is held between calls.
 */
package com.drabelor.ebook.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabelor.ebook.library.BookStatus;

import java.util.HashMap;

public class BookStatusDatabase extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 3;

	// Table names
	private static final String TABLE_BOOK_STATUS = "book_status";
	/**
	 * Has the same schema as TABLE_BOOK_STATUS, and the two tables never share rows.
	 */
	private static final String TABLE_PREVIEW_BOOK_STATUS = "preview_book_status";

	// Table column names
	private static final String KEY_ID = "id";
	private static final String KEY_BOOK_ID = "book_id";
	private static final String KEY_STATUS = "status";

	public BookStatusDatabase(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_BOOK_STATUS_TABLE = "CREATE TABLE " + TABLE_BOOK_STATUS
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_BOOK_ID
				+ " TEXT," + KEY_STATUS + " INTEGER" + ")";
		db.execSQL(CREATE_BOOK_STATUS_TABLE);

		String CREATE_PREVIEW_BOOK_STATUS_TABLE = "CREATE TABLE "
				+ TABLE_PREVIEW_BOOK_STATUS + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_BOOK_ID + " TEXT," + KEY_STATUS
				+ " INTEGER" + ")";
		db.execSQL(CREATE_PREVIEW_BOOK_STATUS_TABLE);

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_STATUS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREVIEW_BOOK_STATUS);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Storing book status Creating a book status
	 * */
	public synchronized void addBookStatus(String bookId, BookStatus bookStatus,
			boolean isPreviewBook) {
		// Inserts without checking for an existing row, so calling this twice for one bookId
		// leaves two rows, and updateBookStatus and deleteBookStatus then act on both.
		String tableName = isPreviewBook ? TABLE_PREVIEW_BOOK_STATUS
				: TABLE_BOOK_STATUS;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_BOOK_ID, bookId);
		// Reordering or inserting constants in BookStatus changes what earlier stored rows mean.
		values.put(KEY_STATUS, bookStatus.ordinal());

		// Inserting Row
		db.insert(tableName, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Getting book status
	 * */
	public synchronized HashMap<String, BookStatus> getAllBookStatus(
			boolean isPreviewBook) {
		HashMap<String, BookStatus> bookStatusMap = new HashMap<String, BookStatus>();
		String selectQuery = "SELECT  * FROM "
				+ (isPreviewBook ? TABLE_PREVIEW_BOOK_STATUS
						: TABLE_BOOK_STATUS);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to first row
		if (cursor.moveToFirst()) {
			do {

				// Indexes 1 and 2 follow the column order in onCreate: id, book_id, status.
				String bookId = cursor.getString(1);
				int statusCode = cursor.getInt(2);
				// A stored number outside the current enum throws ArrayIndexOutOfBoundsException.
				// When a bookId has several rows, the row read last wins in the map.
				bookStatusMap.put(bookId, BookStatus.values()[statusCode]);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return bookStatusMap;
	}

	/**
	 * Update a book status
	 * */
	public synchronized int updateBookStatus(String bookId,
			BookStatus bookStatus, boolean isPreviewBook) {
		String tableName = isPreviewBook ? TABLE_PREVIEW_BOOK_STATUS
				: TABLE_BOOK_STATUS;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_BOOK_ID, bookId);
		values.put(KEY_STATUS, bookStatus.ordinal());

		// updating row
		int ret = db.update(tableName, values, KEY_BOOK_ID + " = ?",
				new String[] { bookId });
		db.close();
		// Returns the number of rows changed. It is 0 when no row exists for bookId, and no row is
		// inserted in that case.
		return ret;

	}

	/**
	 * Delete a book status
	 * */
	public synchronized void deleteBookStatus(String bookId,
			boolean isPreviewBook) {

		String tableName = isPreviewBook ? TABLE_PREVIEW_BOOK_STATUS
				: TABLE_BOOK_STATUS;

		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row for bookId in the chosen table, and does nothing if there is none.
		db.delete(tableName, KEY_BOOK_ID + " = ?", new String[] { bookId });
		db.close();
	}
}
