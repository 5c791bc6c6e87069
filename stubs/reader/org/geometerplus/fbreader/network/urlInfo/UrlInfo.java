/*
 * Stand-in for the e-book reader's UrlInfo: only its kind of download link is used.
 */
package org.geometerplus.fbreader.network.urlInfo;

public class UrlInfo {
	public static enum Type {
		Book,
		BookDemo
	}
}
