/*
 * One Twitter operation: perform returns a T or throws TwitterException, and onSuccess takes a
 * response of that type.
 */
package com.drabelor.ebook.utils.twitter.ops;

import twitter4j.TwitterException;

public interface ITwitterOp<T> {
    T perform() throws TwitterException;
    void onSuccess(T response);
}
