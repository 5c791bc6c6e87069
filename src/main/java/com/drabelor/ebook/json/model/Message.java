/*
 * One inbox message with its title, content, related books, time and read flag. isExpand has no
 * SerializedName and starts false unless the JSON supplies a key with that name.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Message extends General {
	@SerializedName("msg_id")
	public String id;
	@SerializedName("title")
	public String title;
	@SerializedName("content")
	public String content;
	@SerializedName("books")
	public List<Book> listBooks;
	@SerializedName("time")
	public String time;
	@SerializedName("read")
	public boolean read;

	public boolean isExpand = false;

}
