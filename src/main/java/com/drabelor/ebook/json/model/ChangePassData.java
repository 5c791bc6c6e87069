/*
 * Payload of a password-change response: a message text and a token string.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

public class ChangePassData {
	@SerializedName("message")
	public String message;
	@SerializedName("token")
	public String token;
}
