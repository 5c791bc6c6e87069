/*
 * Creates and versions one SQLite database file, zinbook.db, with tables for books, book types,
 * profiles and categories. Their column names come from the column interfaces in ZinBookContract.
 * onUpgrade keeps a database that was at VER_LAUNCH and rebuilds every table for any other old
 * version. deleteDatabase removes the whole file by its name.
 */
package com.drabelor.ebook.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.drabelor.ebook.provider.ZinBookContract.BookColumns;
import com.drabelor.ebook.provider.ZinBookContract.BooksTypeColums;
import com.drabelor.ebook.provider.ZinBookContract.CategoryColumns;
import com.drabelor.ebook.provider.ZinBookContract.ProfileColumns;

/**
 * Helper for managing the zinbook {@link SQLiteDatabase}.
 */

public class ZinBookDatabase extends SQLiteOpenHelper {
	private static final int VER_LAUNCH = 0;

	private static final int VER_SESSION_TYPE = 2;
	/**
	 * This version is handed to SQLiteOpenHelper, and onUpgrade compares its adjusted version
	 * against it.
	 */
	private static final int DATABASE_VERSION = VER_SESSION_TYPE;

	private static final String DATABASE_NAME = "zinbook.db";

	/**
	 * These table names are shared by onCreate and by the drop statements in onUpgrade.
	 */
	interface Tables {
		String BOOKS = "books";
		String PROFILES = "profiles";
		String CATEGORY = "category";
		String BOOKS_TYPE = "books_type";
	}

	public ZinBookDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Because book_id is UNIQUE with ON CONFLICT REPLACE, inserting a book whose id is already
		// stored replaces the old row instead of failing.
		db.execSQL("CREATE TABLE " + Tables.BOOKS + " ( "
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BookColumns.BOOK_ID + " TEXT NOT NULL,"
				+ BookColumns.BOOK_AUTHOR + " TEXT,"
				+ BookColumns.BOOK_COVER + " TEXT,"
				+ BookColumns.BOOK_CURRENCY + " TEXT,"
				+ BookColumns.BOOK_DESCRIPTION + " TEXT,"
				+ BookColumns.BOOK_GROUP + " TEXT,"
				+ BookColumns.BOOK_PRICE + " DECIMAL,"
				+ BookColumns.BOOK_PUBLISHER + " TEXT,"
				+ BookColumns.BOOK_RATE + " INTEGER,"
				+ BookColumns.BOOK_TITLE + " TEXT,"
				+ BookColumns.BOOK_HAS_GROUP_BUY + " INTEGER,"
				+ BookColumns.BOOK_IN_LIBRARY + " INTEGER,"
				+ BookColumns.BOOK_ISGROUP_BUYING + " INTEGER,"
				+ BookColumns.BOOK_CAN_PREVIEW + " INTEGER,"
				+ BookColumns.BOOK_COMMENT_COUNT + " INTEGER,"
				+ "UNIQUE (book_id) ON CONFLICT REPLACE)");

		// This table has no unique constraint, so the same book_id and type_id pair can be stored
		// more than once.
		db.execSQL("CREATE TABLE " + Tables.BOOKS_TYPE + " ( "
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BooksTypeColums.TYPE_ID + " INTEGER NOT NULL,"
				+ BooksTypeColums.BOOK_ID + " TEXT NOT NULL"
				+ ")");

		db.execSQL("CREATE TABLE " + Tables.PROFILES + " ( "
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ProfileColumns.PROFILE_ID + " TEXT NOT NULL,"
				+ ProfileColumns.PROFILE_NAME + " TEXT NOT NULL,"
				+ ProfileColumns.PROFILE_EMAIL + " TEXT,"
				+ ProfileColumns.PROFILE_SEX + " INTEGER,"
				+ ProfileColumns.PROFILE_BALANCE + " DECIMAL,"
				+ ProfileColumns.PROFILE_BIRTHDAY + " DATETIME,"
				+ "UNIQUE (profile_id) ON CONFLICT REPLACE)");

		// category_id is unique with replace, so each category keeps one row and one parent.
		// parent_id defaults to '0' when none is given.
		db.execSQL("CREATE TABLE " + Tables.CATEGORY + " ( "
				+ CategoryColumns.CATEGORY_ID + " TEXT NOT NULL,"
				+ CategoryColumns.CATEGORY_PARENT + " TEXT NOT NULL DEFAULT '0',"
				+ CategoryColumns.CATEGORY_NAME + " TEXT NOT NULL,"
				+ "PRIMARY KEY ( category_id, parent_id ),"
				+ "UNIQUE (category_id) ON CONFLICT REPLACE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = oldVersion;

		// A database at VER_LAUNCH is kept as it is; any other old version is
		// dropped and recreated.
		switch (version) {
		case VER_LAUNCH:
			// For example, oldVersion 0 becomes 2, which equals DATABASE_VERSION, so no table is
			// dropped. oldVersion 1 stays 1 and leads to a full rebuild.
			version = VER_SESSION_TYPE;
			break;

		default:
			break;
		}

		if (version != DATABASE_VERSION) {
			db.execSQL("DROP TABLE IF EXISTS " + Tables.BOOKS);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.PROFILES);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.CATEGORY);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.BOOKS_TYPE);
			// The tables come back empty, so all stored books, types, profiles and categories are
			// lost.
			onCreate(db);
		}
	}

	public static void deleteDatabase(Context context) {
		// Needs only a Context, so it can be called without creating this helper.
		context.deleteDatabase(DATABASE_NAME);
	}

}
