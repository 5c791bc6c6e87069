/*
 * Stand-in for the Facebook SDK's Facebook (the old com.facebook.android entry point), for sign-in
 * only: it holds the application id it was made for.
 */
package com.facebook.android;

public class Facebook {

	private final String appId;

	public Facebook(String appId) {
		if (appId == null) {
			throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
		}
		this.appId = appId;
	}

	@Override
	public String toString() {
		return "Facebook[" + appId + "]";
	}
}
