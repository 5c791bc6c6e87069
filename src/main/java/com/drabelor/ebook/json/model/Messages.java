/*
 * Response wrapper listing Message entries under the data key.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Messages extends General {
	@SerializedName("data")
	public List<Message> listMessengers;
}
