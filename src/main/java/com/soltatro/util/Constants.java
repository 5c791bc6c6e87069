/*
 * Interface constants: a line minimum, one RGB triple, a page request code and two extra keys.
 */
package com.soltatro.util;

public interface Constants {
	int NOTE_MIN_LINES = 4;
	int PURPLE_R = 180, PURPLE_G = 200, PURPLE_B = 230;

	int PAGE_REQUEST_BUY = 3;

	String EXTRA_BOOK_PATH = "bookPath";
	String EXTRA_PREVIEW = "preview";
}
