/*
 * Payload carrying only a message text; ErrorCheck holds one under data.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

public class MessageData {
	@SerializedName("message")
	public String message;
}
