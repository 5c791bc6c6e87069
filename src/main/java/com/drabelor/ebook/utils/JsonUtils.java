/*
 * Converts between JSON text and objects through one shared Gson, which keeps no per-call state;
 * parse failures come back as null.
 */
package com.drabelor.ebook.utils;

import com.google.gson.Gson;

public class JsonUtils {
	private static final Gson GSON = new Gson();

	/**
	 * Gives null for null or unparseable text.
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, cls);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String toJson(Object value) {
		return GSON.toJson(value);
	}
}
