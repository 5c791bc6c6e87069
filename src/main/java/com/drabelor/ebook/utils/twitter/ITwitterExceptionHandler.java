/*
 * Contract for reacting to a general TwitterException, and to authorization problems given an
 * IAuthCallback.
 */
package com.drabelor.ebook.utils.twitter;

import com.drabelor.ebook.utils.twitter.ops.IAuthCallback;

import twitter4j.TwitterException;

public interface ITwitterExceptionHandler {
    void handleAuthorizationException(IAuthCallback authCallback);
    void handle(TwitterException e);
}
