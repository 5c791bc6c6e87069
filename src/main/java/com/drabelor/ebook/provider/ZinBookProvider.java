/*
 * Exposes the app's SQLite "books" and "category" tables through Android's ContentProvider
 * interface under the "com.drabelor.ebook" authority. Each request URI is matched against a static
 * UriMatcher and turned into a SelectionBuilder that names the table and any id or parent filter;
 * the caller's own selection is then added before query, update or delete runs. Inserts go
 * straight to the table. Every write notifies observers, and asks for a network sync only when the
 * URI lacks the sync-adapter caller parameter. applyBatch runs a list of operations inside one
 * database transaction, and deleting the base content URI removes the whole database and starts a
 * fresh helper.
 */
package com.drabelor.ebook.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.drabelor.ebook.utils.SelectionBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ZinBookProvider extends ContentProvider {
    /**
     * deleteDatabase replaces this helper, so every request fetches the database from it again
     * instead of keeping an old reference.
     */
    private ZinBookDatabase mOpenHelper;
    /**
     * Match codes are grouped by table: the 1xx codes map to "books" and the 2xx codes map to
     * "category". A code ending in 0 is the whole table, and higher codes are filtered views.
     */
    private static final int BOOKS = 100;
    private static final int BOOKS_ID = 101;
    private static final int CATEGORY = 200;
    private static final int CATEGORY_ID = 201;
    /**
     * Matches the children of one category, which are rows whose parent_id equals the id in the
     * path.
     */
    private static final int CATEGOTY_PARENT = 202;
    
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * The "*" wildcard matches one path segment of any text and never crosses a "/". So
     * "category/abc" yields CATEGORY_ID, while "category/abc/children" only matches the longer
     * pattern and yields CATEGOTY_PARENT. Any other path gives NO_MATCH, which every switch below
     * rejects.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = "com.drabelor.ebook";

        matcher.addURI(authority, "books", BOOKS);
        matcher.addURI(authority, "books/*", BOOKS_ID);
        
        matcher.addURI(authority, "category", CATEGORY);
        matcher.addURI(authority, "category/*", CATEGORY_ID);
        matcher.addURI(authority, "category/*/children", CATEGOTY_PARENT);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new ZinBookDatabase(getContext());
        // Requests the writable database once at start-up and discards the result. Returning true
        // tells the system the provider loaded.
        mOpenHelper.getWritableDatabase();
        return true;
    }

    /**
     * The helper must be closed before the database is deleted, and the closed helper is not
     * reused. The new helper does not open anything until the next request calls
     * getWritableDatabase.
     */
    private void deleteDatabase() {
        mOpenHelper.close();
        Context context = getContext();
        ZinBookDatabase.deleteDatabase(context);
        mOpenHelper = new ZinBookDatabase(getContext());
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case BOOKS:
                return "vnd.android.cursor.dir/vnd.zinbook.book";
            case BOOKS_ID:
                return "vnd.android.cursor.item/vnd.zinbook.book";
            case CATEGORY:
                return "vnd.android.cursor.dir/vnd.zinbook.category";
            case CATEGORY_ID:
                return "vnd.android.cursor.item/vnd.zinbook.category";
            case CATEGOTY_PARENT:
                return "vnd.android.cursor.item/vnd.zinbook.category";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        Uri retUri;
        // A sync adapter marks its own URIs with the caller parameter, and then the change is not
        // pushed back to the network.
        boolean notifySyncToNetwork = !ZinBookContract.hasCallerIsSyncAdapterParameter(uri);
        switch (match) {
            case BOOKS:
                db.insertOrThrow("books", null, values);
                getContext().getContentResolver().notifyChange(uri, null, notifySyncToNetwork);
                retUri = ZinBookContract.Books.buildBlockUri(values.getAsString("book_id"));
                break;
            case CATEGORY:
                db.insertOrThrow("category", null, values);
                getContext().getContentResolver().notifyChange(uri, null, notifySyncToNetwork);
                retUri = ZinBookContract.Category.buildBlockUri(values.getAsString("category_id"));
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return retUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        SelectionBuilder builder = buildExpandedSelection(uri, match);
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        boolean notifySyncToNetwork = !ZinBookContract.hasCallerIsSyncAdapterParameter(uri);
        getContext().getContentResolver().notifyChange(uri, null, notifySyncToNetwork);
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The bare base URI means "wipe everything". It always returns 1 whatever was stored, and
        // it notifies without requesting a network sync.
        if (ZinBookContract.BASE_CONTENT_URI.equals(uri)) {
            deleteDatabase();
            getContext().getContentResolver().notifyChange(uri, null, false);
            return 1;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).delete(db);
        boolean notifySyncToNetwork = !ZinBookContract.hasCallerIsSyncAdapterParameter(uri);
        getContext().getContentResolver().notifyChange(uri, null, notifySyncToNetwork);
        return retVal;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
    
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Used by update and delete, and computes its own match from the URI. For example, "books/42"
     * becomes table "books" with "book_id=?" bound to the id that ZinBookContract extracts from
     * the URI.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case BOOKS: {
                builder = builder.table("books");
                break;
            }
            case BOOKS_ID: {
                final String id = ZinBookContract.Books.getBookId(uri);
                builder = builder.table("books").where("book_id=?", id);
                break;
            }
            case CATEGORY: {
                builder = builder.table("category");
                break;
            }
            case CATEGORY_ID: {
                final String id = ZinBookContract.Category.getCategoryId(uri);
                builder = builder.table("category").where("category_id=?", id);
                break;
            }
            case CATEGOTY_PARENT: {
                final String id = ZinBookContract.Category.getCategoryIdParent(uri);
                builder = builder.table("category").where("parent_id=?", id);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return builder;
    }

    /**
     * Used by query with a match that has already been computed. It currently builds the same
     * table and filter for each code as buildSimpleSelection does.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case BOOKS: {
                builder = builder.table("books");
                break;
            }
            case BOOKS_ID: {
                final String id = ZinBookContract.Books.getBookId(uri);
                builder = builder.table("books").where("book_id=?", id);
                break;
            }
            case CATEGORY: {
                builder = builder.table("category");
                break;
            }
            case CATEGORY_ID: {
                final String id = ZinBookContract.Category.getCategoryId(uri);
                builder = builder.table("category").where("category_id=?", id);
                break;
            }
            case CATEGOTY_PARENT: {
                final String id = ZinBookContract.Category.getCategoryIdParent(uri);
                builder = builder.table("category").where("parent_id=?", id);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return builder;
    }
}
