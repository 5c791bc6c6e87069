/*
 * Turns a JSON book list into content-provider insert operations. parse deserializes the whole
 * document into a Books wrapper through JsonUtils, then hands each Book to parseBook, which
 * appends one insert aimed at the Books content URI with the sync-adapter caller parameter added.
 * The caller receives the batch and applies it; nothing is written to the provider here.
 */
package com.drabelor.ebook.json;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.json.model.Books;
import com.drabelor.ebook.provider.ZinBookContract;
import com.drabelor.ebook.utils.JsonUtils;
import com.drabelor.ebook.utils.Lists;

import java.io.IOException;
import java.util.ArrayList;

public class BookHandler extends JSONHandler {

	public BookHandler(Context context) {
		super(context);
	}
	
	private static void parseBook(Book book, ArrayList<ContentProviderOperation> batch){
		
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ZinBookContract
						.addCallerIsSyncAdapterParameter(
								ZinBookContract.Books.CONTENT_URI));
		
		// Column names are string literals, so they must match the Books table columns; model
		// fields not listed here, such as commentCount or canPreview, are not stored.
		builder.withValue("book_id", book.bookId);
		builder.withValue("author", book.author);
		builder.withValue("cover_url", book.coverUrl);
		builder.withValue("currency", book.currency);
		builder.withValue("description", book.description);
		builder.withValue("groupon_url", book.groupOnUrl);
		builder.withValue("price", book.price);
		builder.withValue("publisher", book.publisher);
		builder.withValue("rate", book.rate);
		builder.withValue("title", book.title);
		batch.add(builder.build());
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String json)
			throws IOException {
		ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		Books books = JsonUtils.fromJson(json, Books.class);

		// Each book yields exactly one insert, in list order; the loop requires books.books to be
		// non-null.
		for (Book book : books.books)
			parseBook(book, batch);

		return batch;
	}

}
