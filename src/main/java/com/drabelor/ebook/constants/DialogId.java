/*
 * Holds one dialog id, CHARGE_MONEY_TO_BUY_BOOK, with the value 1.
 */
package com.drabelor.ebook.constants;

public interface DialogId {
	public static final int CHARGE_MONEY_TO_BUY_BOOK = 1;

}
