/*
 * Collects a table name plus where clauses and their arguments, then hands them to SQLiteDatabase
 * query, update or delete. Nothing is reset afterwards, so clauses added for one call carry over
 * into the next.
 */
package com.drabelor.ebook.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds a table and a where clause step by step; each where() is joined with AND.
 */
public class SelectionBuilder {
	private String mTable;
	private StringBuilder mSelection = new StringBuilder();
	private ArrayList<String> mSelectionArgs = new ArrayList<String>();

	public SelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		// Each clause is wrapped in parentheses so an OR inside it cannot leak: where("a=? OR
		// b=?", "1", "2").where("c=?", "3") gives "(a=? OR b=?) AND (c=?)" with the args 1, 2, 3.
		mSelection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			mSelectionArgs.addAll(Arrays.asList(selectionArgs));
		}
		return this;
	}

	private String getSelection() {
		// With no clauses this is null, which SQLite treats as every row, so an update or delete
		// then touches the whole table.
		return mSelection.length() == 0 ? null : mSelection.toString();
	}

	private String[] getSelectionArgs() {
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(mTable, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}
}
