package com.drabelor.ebook.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Names, URIs and MIME types for the content provider and ZinBookDatabase. These column names
 * belong to that database; the standalone helpers define their own.
 */
public class ZinBookContract {
	public static final String CONTENT_AUTHORITY = "com.drabelor.ebook";
	/**
	 * Special value for {@link SyncColumns#UPDATED} indicating that an entry
	 * has never been updated.
	 */
	public static final long UPDATED_NEVER = -2;
	/**
	 * Special value for {@link SyncColumns#UPDATED} indicating that the last
	 * update time is unknown.
	 */
	public static final long UPDATED_UNKNOWN = -1;
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);
	private static final String PATH_BOOKS = "books";
	private static final String PATH_PROFILE = "profile";
	private static final String PATH_CATEGORY = "category";
	private static final String PATH_BOOKS_TYPE = "books_type";

	/**
	 * Appends query parameter to indicate that the content provider operation
	 * is done from a sync adapter {@code uri}.
	 * */
	public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
		// Calling this twice appends a second copy of the parameter; only the first one is read
		// back.
		return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
				.build();
	}

	/**
	 * Check if the content provider operation is from a sync adapter. The
	 * operation can be from sync adapter if the caller explicitly sets the
	 * parameter.
	 * 
	 * @param uri
	 *            The uri used in this content provider operation.
	 * @return true if the operation is from a sync adapter, false otherwise.
	 */
	public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
		// Only the exact string "true" counts. A missing parameter, "1" or "TRUE" all give false.
		return TextUtils.equals("true", uri.getQueryParameter("caller_is_syncadapter"));
	}

	public interface SyncColumns {
		/** Time of the last update of an entry. */
		String UPDATED = "updated";
	}

	/**
	 * Columns of a book entry.
	 */
	interface BookColumns {
		String BOOK_ID = "book_id";
		String BOOK_AUTHOR = "author";
		String BOOK_COVER = "cover_url";
		String BOOK_CURRENCY = "currency";
		String BOOK_DESCRIPTION = "description";
		String BOOK_GROUP = "groupon_url";
		String BOOK_PRICE = "price";
		String BOOK_PUBLISHER = "publisher";
		String BOOK_RATE = "rate";
		String BOOK_TITLE = "title";
		String BOOK_HAS_GROUP_BUY = "has_group_buy";
		String BOOK_IN_LIBRARY = "in_library";
		String BOOK_ISGROUP_BUYING = "is_group_buying";
		String BOOK_CAN_PREVIEW = "can_preview";
		String BOOK_COMMENT_COUNT = "comment_count";
	}

	interface BooksTypeColums {
		String BOOK_ID = "book_id";
		String TYPE_ID = "type_id";
	}

	/**
	 * BookColumns is package-private, so code outside this package reaches its names only through
	 * Books, for example Books.BOOK_ID.
	 */
	public static class Books implements BookColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_BOOKS).build();

		/**
		 * Resolves to "vnd.android.cursor.dir/vnd.zinbook.book"; CONTENT_ITEM_TYPE uses the same
		 * subtype under vnd.android.cursor.item.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.zinbook.book";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.zinbook.book";

		/**
		 * Read the book id from a book uri.
		 */
		public static String getBookId(Uri metabookUri) {
			return metabookUri.getPathSegments().get(1);
		}

		/**
		 * Build uri which references a single book.
		 * 
		 * @param bookId
		 *            id of the book to reference.
		 */
		public static Uri buildBlockUri(String bookId) {
			// appendPath encodes the id, so an id containing "/" or spaces still forms a single
			// path segment.
			return CONTENT_URI.buildUpon().appendPath(bookId).build();
		}

	}

	public static class Profile implements ProfileColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_PROFILE).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.zinbook.profile";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.zinbook.profile";

	}

	interface ProfileColumns {
		String PROFILE_ID = "profile_id";
		String PROFILE_NAME = "fullname";
		String PROFILE_EMAIL = "email";
		String PROFILE_SEX = "sex";
		String PROFILE_BALANCE = "balance";
		String PROFILE_BIRTHDAY = "birthday";
	}

	public static class Category implements CategoryColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_CATEGORY).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.zinbook.category";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.zinbook.category";

		public static String getCategoryId(Uri metabookUri) {
			return metabookUri.getPathSegments().get(1);
		}

		/**
		 * Read the parent category id from a uri category/<parent id>/children.
		 */
		public static String getCategoryIdParent(Uri metabookUri) {
			return metabookUri.getPathSegments().get(1);
		}

		/**
		 * Build uri which references a single category.
		 * 
		 * @param categoryId
		 *            id of the category to reference.
		 */
		public static Uri buildBlockUri(String categoryId) {
			return CONTENT_URI.buildUpon().appendPath(categoryId).build();
		}

	}

	interface CategoryColumns {
		String CATEGORY_ID = "category_id";
		String CATEGORY_PARENT = "parent_id";
		String CATEGORY_NAME = "name";
	}

	public static class BooksType implements BooksTypeColums, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_BOOKS_TYPE).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.zinbook.books_type";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.zinbook.books_type";

		/**
		 * Read the book id from a books type uri.
		 */
		public static String getBookId(Uri metabookUri) {
			return metabookUri.getPathSegments().get(1);
		}

		/**
		 * Build uri which references a single books type entry.
		 * 
		 * @param blockId
		 *            id of the entry to reference.
		 */
		public static Uri buildBlockUri(String blockId) {
			return CONTENT_URI.buildUpon().appendPath(blockId).build();
		}

	}
}
