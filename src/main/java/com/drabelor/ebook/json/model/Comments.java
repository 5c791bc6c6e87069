/*
 * Response wrapper listing comments under the data key.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Comments extends General {
	@SerializedName("data")
	public List<Comment> comments;
}
