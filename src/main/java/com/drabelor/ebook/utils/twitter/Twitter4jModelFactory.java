package com.drabelor.ebook.utils.twitter;

import android.content.Context;

import com.drabelor.ebook.utils.twitter.data.TwitterPreferencesStorage;

public class Twitter4jModelFactory {

	/**
	 * The model keeps its state (the access token) in preferences, so a fresh one bound to the
	 * application context serves every caller alike.
	 */
	public static Twitter4jModel getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		return new Twitter4jModel(new TwitterPreferencesStorage(appContext));
	}
}
