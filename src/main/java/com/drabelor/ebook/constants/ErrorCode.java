/*
 * Integer result codes. SUCCESS is 0, and the only negative codes are INVALID_TOKEN (-1) and
 * NOT_RESPONSE (-2).
 */
package com.drabelor.ebook.constants;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int NOT_RESPONSE = -2;
	public static final int INVALID_TOKEN = -1;
	public static final int USER_NOT_FOUND = 1;
	public static final int WRONG_MODE = 2;
	public static final int WRONG_BOOK_ID = 3;
	
	/**
	 * Codes repeat across groups: 1, 2, 3 and 4 each carry several names, so a code alone does not
	 * identify the failure without knowing which request returned it.
	 */
	public static final int INVALID_EMAIL = 2;
	public static final int ALREADY_IN_LIBRARY = 1;
	public static final int NOT_ENOUGH_MONEY = 2;
	public static final int PAID_FAILED = 4;
	
	public static final int READ_DB_FAILED = 1;
	public static final int EMAIL_REGISTERED = 3;
	public static final int LACK_INFORMATION = 4;
	public static final int USER_USED = 5;
	public static final int DEACTIVE_DEVICE = 6;
	public static final int INVALID_PASSWORD = 7;
	
	public static final int PASSWORD_NOT_MATCH = 2;
	public static final int ADD_TO_LIBRARY_FAILED = 3;
	public static final int PHONE_CARD_NOT_MATCH = 1;
	
}
