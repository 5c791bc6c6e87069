package com.drabelor.ebook.utils.twitter.data;

/**
 * The OAuth access token Twitter grants once the user has authorised the app: the token and its
 * secret, which together sign every later request.
 */
public class TwitterAccessToken {
	private final String token;
	private final String tokenSecret;

	public TwitterAccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
