/*
 * Error-shaped response holding a numeric code and a message payload; unlike the other wrappers,
 * it does not extend General.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorCheck implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("data")
	public MessageData data;
	@SerializedName("code")
	public int code;

}
