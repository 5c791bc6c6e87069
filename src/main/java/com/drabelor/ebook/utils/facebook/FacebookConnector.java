package com.drabelor.ebook.utils.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.android.Facebook;

/**
 * Holds the Facebook object made for one application id.
 */
public class FacebookConnector {

	private final Facebook facebook;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
		this.facebook = new Facebook(appId);
	}

	public Facebook getFacebook() {
		return facebook;
	}
}
