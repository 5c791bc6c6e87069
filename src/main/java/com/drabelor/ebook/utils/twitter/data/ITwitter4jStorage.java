/*
 * Storage contract for a Twitter access token: read it, save it, remove it.
 */
package com.drabelor.ebook.utils.twitter.data;

public interface ITwitter4jStorage {
    TwitterAccessToken getTwitterAccessToken();
    void saveTwitterAccessToken(TwitterAccessToken twitterAccessToken);
    void removeTwitterAccessToken();
}
