/*
 * Stand-in for the e-book reader's BookDownloader: tells which links the download service takes
 * (http, https, and epub ones, which are fetched over http).
 */
package org.geometerplus.android.fbreader.network;

import android.net.Uri;

public abstract class BookDownloader {
	public static boolean acceptsUri(Uri uri) {
		final String scheme = uri.getScheme();
		return "http".equals(scheme) || "https".equals(scheme) || "epub".equals(scheme);
	}
}
