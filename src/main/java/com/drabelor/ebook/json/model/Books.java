/*
 * Response wrapper holding the list of books under data, read by BookHandler.parse.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Books extends General {
	@SerializedName("data")
	public List<Book> books;
}
