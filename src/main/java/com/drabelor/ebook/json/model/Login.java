/*
 * Response wrapper for login, with its LoginData payload under data.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

public class Login extends General {
	private static final long serialVersionUID = 1L;
	@SerializedName("data")
	public LoginData login;
}
