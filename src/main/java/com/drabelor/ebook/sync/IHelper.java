/*
 * Lists the requests a UI-side helper can issue to the server, one method per request. Each method
 * only supplies that request's parameters. Results are not returned and must be delivered
 * asynchronously by the implementation; ServiceHelper implements this contract.
 */
package com.drabelor.ebook.sync;

import com.drabelor.ebook.json.model.Book;

public interface IHelper {
	void performLogin(String email, String password,String deviceId);

	void performRegister(String email, String password);

	void performChangePass(String old_pass, String new_pass);

	void performGetCategory( String language);

	void performGetCategoryDetail( String language , String category_id);

	/**
	 * The list and search methods share the paging pair page and page_size.
	 */
	void performGetBook( String language , String current_language, String orderby,
			int page, int page_size);
	
	void performGetBookInCategory(String language , String current_language,String category_id, 
			int page, int page_size);
	
	void performGetRelateBook(String language , String current_language,String book_id, 
			int page, int page_size);
	
	void performGetRecentBook( String language , String current_language, 
			int page, int page_size);
	
	void performSearchBook(String language , String current_language,String query, 
			int page, int page_size);
	
	void performGetBookDetail( String language , String current_language,String book_id);
	
	void performGetComment(String book_id,int page,int page_size);
	
	void performPostComment(String book_id,String title,String comment,int rate);
	
	/**
	 * Takes the whole Book rather than an id, so an implementation can pass the book along with
	 * the request.
	 */
	void performBuyBook(Book book);
}
