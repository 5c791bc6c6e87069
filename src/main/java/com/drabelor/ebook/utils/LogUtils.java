/*
 * Builds prefixed log tags and writes info and error lines to Logcat.
 */
package com.drabelor.ebook.utils;

import android.util.Log;

public class LogUtils {
	private static final String LOG_PREFIX = "zinbook_";

	public static String makeLogTag(Class<?> cls) {
		return LOG_PREFIX + cls.getSimpleName();
	}

	public static void LOGI(String tag, String message) {
		// A null message is logged as the text "null".
		Log.i(tag, String.valueOf(message));
	}

	public static void LOGE(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
