/*
 * Stand-in for the e-book reader's ZLTextStyleCollection: holds the base text style.
 */
package org.geometerplus.zlibrary.text.view.style;

public final class ZLTextStyleCollection {
	private static ZLTextStyleCollection ourInstance;

	public static ZLTextStyleCollection Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLTextStyleCollection();
		}
		return ourInstance;
	}

	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	private ZLTextStyleCollection() {
	}

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
