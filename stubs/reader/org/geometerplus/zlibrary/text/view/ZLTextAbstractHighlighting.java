/*
 * Stand-in for the e-book reader's ZLTextAbstractHighlighting: a marked stretch of text between
 * two positions (the selection, a note).
 */
package org.geometerplus.zlibrary.text.view;

public interface ZLTextAbstractHighlighting {
	boolean clear();

	boolean isEmpty();

	ZLTextPosition getStartPosition();

	ZLTextPosition getEndPosition();
}
