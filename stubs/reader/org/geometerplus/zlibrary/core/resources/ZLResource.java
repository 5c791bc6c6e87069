/*
 * Stand-in for the e-book reader's ZLResource: a tree of interface strings reached by
 * resource("a").getResource("b")...getValue(). It holds the few keys the app asks for.
 */
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;

public final class ZLResource {
	private static final HashMap<String, String> ourValues = new HashMap<String, String>();

	static {
		ourValues.put("dialog/button/ok", "OK");
		ourValues.put("dialog/button/cancel", "Cancel");
		ourValues.put("library/fileTree", "File tree");
		ourValues.put("library/fileTreeLibrary", "Books folder");
		ourValues.put("library/fileTreeLibrary/summary", "Books in the reader's books folder");
	}

	private final String myPath;

	private ZLResource(String path) {
		myPath = path;
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	public ZLResource getResource(String key) {
		return new ZLResource(myPath + "/" + key);
	}

	/**
	 * A key with no value gives "???", as a missing resource.
	 */
	public String getValue() {
		final String value = ourValues.get(myPath);
		return value != null ? value : "???";
	}
}
