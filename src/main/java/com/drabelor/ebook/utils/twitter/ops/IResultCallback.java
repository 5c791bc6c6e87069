/*
 * Generic single-method callback that receives one result of type T.
 */
package com.drabelor.ebook.utils.twitter.ops;

public interface IResultCallback<T> {
    void perform(T result);
}
