/*
 * Plain holder that Gson fills from the JSON keys named on each field, and that can be serialized
 * whole.
 */
package com.drabelor.ebook.json.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in account, as the login calls and get_user_profile give it under "data".
 */
public class LoginData implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("token")
	public String token;
	@SerializedName("email")
	public String email;
	@SerializedName("first_name")
	public String firstName;
	@SerializedName("last_name")
	public String lastName;
	@SerializedName("gender")
	public int gender;
	@SerializedName("birthday")
	public String birthday;
	/**
	 * AccountUtils stores this as a float, so a value read back from the preferences may lose
	 * precision.
	 */
	@SerializedName("acc_balance")
	public double accBalance;
	@SerializedName("number_notification")
	public int numberNotification;
}
