/*
 * Stand-in for the e-book reader's ZLTextPage: the element areas laid out on a page.
 */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextPage {
	final ZLTextElementAreaVector TextElementMap = new ZLTextElementAreaVector();
}
