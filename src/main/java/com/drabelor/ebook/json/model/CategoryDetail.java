/*
 * Response wrapper carrying a single Category under the data key.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

public class CategoryDetail extends General {
	@SerializedName("data")
	public Category data;
}
