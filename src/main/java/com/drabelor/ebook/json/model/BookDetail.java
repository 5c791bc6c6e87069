/*
 * Response wrapper carrying one Book under the data key alongside the inherited code.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

public class BookDetail extends General {
	@SerializedName("data")
	public Book book;
	public boolean isNewestFromServer;
}
