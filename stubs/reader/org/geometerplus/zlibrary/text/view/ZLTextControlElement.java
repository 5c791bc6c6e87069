/*
 * Stand-in for the e-book reader's ZLTextControlElement: a style mark inside a paragraph. The
 * stand-in's paragraphs are plain text and hold none.
 */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextControlElement {
	private ZLTextControlElement() {
	}
}
