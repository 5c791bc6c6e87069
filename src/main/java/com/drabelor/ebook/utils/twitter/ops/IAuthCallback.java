/*
 * Single-method callback that is handed a TwitterOpHandler to work with.
 */
package com.drabelor.ebook.utils.twitter.ops;

public interface IAuthCallback {
    void perform(TwitterOpHandler twitterOpHandler);
}
