package com.drabelor.ebook.sync.process;

import java.util.ArrayList;

/**
 * Each method builds the parameter list for one service request.
 */
public interface IPutParamToService {
	public ArrayList<ParcelableNameValuePair> addParamLogin(String fullname,
			String password, String os);

	public ArrayList<ParcelableNameValuePair> addParamLoginByFacebook(
			String email, String name, String password, String fbId, String os,
			String accessToken);

	public ArrayList<ParcelableNameValuePair> addParamGetCategory(String os);

	public ArrayList<ParcelableNameValuePair> addParamGetCategoryDetail(
			String os, String catId);

	/**
	 * Paging is by pageNumber and pageLimit; offset is passed separately as a String.
	 */
	public ArrayList<ParcelableNameValuePair> addParamGetBook(String userId,
			String os, String offset, int pageNumber, int pageLimit);

	public ArrayList<ParcelableNameValuePair> addParamSearchBook(String userId,
			String os, String bookSearch, int pageNumber, int pageLimit);

	/**
	 * os comes before userId here, unlike addParamGetBook; both are Strings, so a swap still
	 * compiles.
	 */
	public ArrayList<ParcelableNameValuePair> addParamGetRelateBook(String os,
			String userId, String bookId, int pageNumber, int pageLimit);

	public ArrayList<ParcelableNameValuePair> addParamGetComment(String bookId,
			int pageNumber, int pageLimit);

	/**
	 * Takes pageNumber but no pageLimit.
	 */
	public ArrayList<ParcelableNameValuePair> addParamPostComment(
			String bookId, String user, String comment, int pageNumber);

	public ArrayList<ParcelableNameValuePair> addParamGetBookDetail(
			String userId, String os, String bookId);

	public ArrayList<ParcelableNameValuePair> addParamGetRecentBook(
			String userId, String os, int pageNumber, int pageLimit);

	/**
	 * Same os-before-userId order as addParamGetRelateBook.
	 */
	public ArrayList<ParcelableNameValuePair> addParamGetBookInCategory(
			String os, String userId, String catId, int pageNumber,
			int pageLimit);

}
