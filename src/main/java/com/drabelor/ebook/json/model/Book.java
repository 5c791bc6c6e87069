/*
 * Holds one book as Gson maps it from server JSON, with each annotated field bound to its wire key
 * through SerializedName. status and previewStatus carry no annotation, so Gson would match them
 * by their field names. The class is Serializable so instances can be passed between components.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;
import com.drabelor.ebook.library.BookStatus;

import java.io.Serializable;

public class Book implements Serializable {
	@SerializedName("book_id")
	public String bookId;
	@SerializedName("author")
	public String author;
	@SerializedName("cover_url")
	public String coverUrl;
	/**
	 * The wire key is spelled curency, so JSON that uses the key currency leaves this field null.
	 */
	@SerializedName("curency")
	public String currency;
	@SerializedName("description")
	public String description;
	@SerializedName("groupon_url")
	public String groupOnUrl;
	@SerializedName("price")
	public double price;
	@SerializedName("publisher")
	public String publisher;
	@SerializedName("rate")
	public double rate;
	@SerializedName("title")
	public String title;
	@SerializedName("comment_count")
	public int commentCount;
	@SerializedName("can_preview")
	public boolean canPreview;
	@SerializedName("in_library")
	public boolean inLibrary;
	@SerializedName("is_group_buying")
	public boolean isGroupBuying;
	@SerializedName("has_group_buy")
	public boolean hasGroupBuy;
	
	public BookStatus status;
	public BookStatus previewStatus;

	/**
	 * Fills only the listing fields; every other field keeps its Java default.
	 */
	public Book(String id, String coverUrl, double price, String currency,
			String title, String author, double rate) {
		this.bookId = id;
		this.coverUrl = coverUrl;
		this.price = price;
		this.currency = currency;
		this.title = title;
		this.author = author;
		this.rate = rate;
	}
	
	public Book(String id){
		this.bookId = id;
	}

}
