/*
 * Reads and writes the token and its secret under two keys of one preferences file; a pair is
 * returned only when both keys hold a value, and saving or removing always edits both keys in a
 * single commit.
 */
package com.drabelor.ebook.utils.twitter.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the single access token in the app's private "Twitter4j" preferences.
 */
public class TwitterPreferencesStorage implements ITwitter4jStorage {
	private static final String PREFS = "Twitter4j";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_TOKEN_SECRET = "access_token_secret";

	private final SharedPreferences preferences;

	public TwitterPreferencesStorage(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Null until a token has been saved, and again after it has been removed.
	 */
	@Override
	public TwitterAccessToken getTwitterAccessToken() {
		String token = preferences.getString(KEY_TOKEN, null);
		String tokenSecret = preferences.getString(KEY_TOKEN_SECRET, null);
		// A token without its secret cannot sign requests, so a lone half is treated as no token.
		if (token == null || tokenSecret == null) {
			return null;
		}
		return new TwitterAccessToken(token, tokenSecret);
	}

	@Override
	public void saveTwitterAccessToken(TwitterAccessToken twitterAccessToken) {
		// commit writes synchronously, so a read straight after saving already sees the new pair.
		preferences.edit()
				.putString(KEY_TOKEN, twitterAccessToken.getToken())
				.putString(KEY_TOKEN_SECRET, twitterAccessToken.getTokenSecret())
				.commit();
	}

	@Override
	public void removeTwitterAccessToken() {
		// Dropping both keys makes getTwitterAccessToken return null from then on.
		preferences.edit().remove(KEY_TOKEN).remove(KEY_TOKEN_SECRET).commit();
	}
}
