/*
 * One user comment from JSON: who wrote it, an integer rating, subject, body and time. The time is
 * kept as an unparsed string.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {

	@SerializedName("actor_id")
	public String actor_id;
	@SerializedName("actor_name")
	public String actor_name;
	@SerializedName("rate")
	public int rate;
	@SerializedName("comment_subject")
	public String title;
	@SerializedName("comment_content")
	public String content;
	@SerializedName("comment_time")
	public String date;
}
