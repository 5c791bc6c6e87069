/*
 * Profile fields for a login request. The JSON key id is bound to facebookId, and every value,
 * including birthday and gender, is a plain string.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

public class LoginParam {
	@SerializedName("email")
	public String email;
	@SerializedName("first_name")
	public String firstName;
	@SerializedName("gender")
	public String gender;
	@SerializedName("last_name")
	public String lastName;
	@SerializedName("id")
	public String facebookId;
	@SerializedName("birthday")
	public String birthDay;

}
