/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.drabelor.ebook.utils.twitter.ops;

public interface ICallback {
    void perform();
}
