/*
 * Stand-in for the e-book reader's ZLOption (the option base): a named value kept in the app's shared
 * preferences ("reader_options"), or in memory while ZLibrary has no context yet.
 */
package org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.library.ZLibrary;

public abstract class ZLOption {
	private static final HashMap<String, String> ourMemoryValues = new HashMap<String, String>();

	private final String myKey;

	protected ZLOption(String group, String optionName) {
		myKey = group + ":" + optionName;
	}

	private static SharedPreferences preferences() {
		final ZLibrary library = ZLibrary.Instance();
		return library != null
			? library.getContext().getSharedPreferences("reader_options", Context.MODE_PRIVATE)
			: null;
	}

	protected final String getConfigValue(String defaultValue) {
		final SharedPreferences prefs = preferences();
		if (prefs != null) {
			return prefs.getString(myKey, defaultValue);
		}
		synchronized (ourMemoryValues) {
			final String value = ourMemoryValues.get(myKey);
			return value != null ? value : defaultValue;
		}
	}

	protected final void setConfigValue(String value) {
		final SharedPreferences prefs = preferences();
		if (prefs != null) {
			prefs.edit().putString(myKey, value).commit();
		} else {
			synchronized (ourMemoryValues) {
				ourMemoryValues.put(myKey, value);
			}
		}
	}
}
