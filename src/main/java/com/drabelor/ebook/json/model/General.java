/*
 * Base for the response wrappers, holding the numeric code field that each subclass inherits.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class General implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("code")
	public int code;
}
