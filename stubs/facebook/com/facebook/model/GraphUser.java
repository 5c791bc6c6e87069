/*
 * Stand-in for the Facebook SDK's GraphUser, for sign-in only: the /me user, read by name as in
 * the Graph API's JSON.
 */
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getFirstName();

	String getLastName();

	String getBirthday();

	Object getProperty(String propertyName);
}
