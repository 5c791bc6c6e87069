/*
 * Response wrapper for a password change, with its payload under data.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

public class ChangePass extends General{
	
	@SerializedName("data")
	public ChangePassData data;

}
