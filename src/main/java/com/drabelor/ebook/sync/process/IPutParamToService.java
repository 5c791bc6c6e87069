/*
 * Declares builders that turn each request's arguments into a list of parcelable name-value pairs,
 * one method per kind of request.
 */
package com.drabelor.ebook.sync.process;

import java.util.ArrayList;

public interface IPutParamToService {
	public ArrayList<ParcelableNameValuePair> addParamLogin(String userName,
			String password, String deviceId);

	public ArrayList<ParcelableNameValuePair> addParamLoginByFacebook(
			String facebookId, String firstName, String lastName, String birthday, String gender,
			String deviceId);

	/**
	 * Categories take only a language, with no paging.
	 */
	public ArrayList<ParcelableNameValuePair> addParamGetCategory(String language);

	public ArrayList<ParcelableNameValuePair> addParamGetCategoryDetail(
			String language, String categoryId);

	/**
	 * Paging is by page and pageSize; the list mode is passed separately as a String.
	 */
	public ArrayList<ParcelableNameValuePair> addParamGetBook(String language,
			String currentLang, String mode, int page, int pageSize);

	/**
	 * Search pages by page and pageSize like the book list, with the query text in place of the
	 * mode.
	 */
	public ArrayList<ParcelableNameValuePair> addParamSearchBook(String language,
			String currentLang, String query, int page, int pageSize);

	public ArrayList<ParcelableNameValuePair> addParamGetRelateBook(String language,
			String currentLang, String bookId, int page, int pageSize);

	/**
	 * Comments are paged by book id alone, with no language arguments.
	 */
	public ArrayList<ParcelableNameValuePair> addParamGetComment(String bookId,
			int page, int pageSize);

	public ArrayList<ParcelableNameValuePair> addParamPostComment(
			String bookId, String title, String content, int rating);

	public ArrayList<ParcelableNameValuePair> addParamGetBookDetail(
			String language, String currentLang, String bookId);

	/**
	 * Recent books take only the two language arguments and paging, with no mode or id.
	 */
	public ArrayList<ParcelableNameValuePair> addParamGetRecentBook(
			String language, String currentLang, int page, int pageSize);

	public ArrayList<ParcelableNameValuePair> addParamGetBookInCategory(
			String language, String currentLang, String categoryId, int page,
			int pageSize);

}
