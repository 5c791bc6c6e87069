/*
 * Declares the callback that receives a list of books and the next page number.
 */
package com.drabelor.ebook.sync.async;

import com.drabelor.ebook.json.model.Book;

import java.util.List;

public class GetRecenBook {

	public interface OnGetBook {

		public void onGetBookListener(List<Book> data, int nextPage);
	}
}
