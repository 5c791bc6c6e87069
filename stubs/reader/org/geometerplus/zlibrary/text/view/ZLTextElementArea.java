/*
 * Stand-in for the e-book reader's ZLTextElementArea: the place of one text element on a page.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextElementArea extends ZLTextFixedPosition {
	public ZLTextElementArea(int paragraphIndex, int elementIndex, int charIndex) {
		super(paragraphIndex, elementIndex, charIndex);
	}
}
