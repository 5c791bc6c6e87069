package com.drabelor.ebook.utils.twitter;

import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterUtils {
	private static final String TAG = "TwitterUtils";

	/**
	 * Asks Twitter for the user the access token belongs to. This is a network call, so it must
	 * not run on the main thread. Returns null when there is no Twitter instance or Twitter
	 * refuses.
	 */
	public static User getUserInformation(Twitter twitter) {
		if (twitter == null) {
			return null;
		}
		try {
			return twitter.verifyCredentials();
		} catch (TwitterException e) {
			Log.e(TAG, "verifyCredentials failed: " + e.getStatusCode(), e);
			return null;
		}
	}
}
