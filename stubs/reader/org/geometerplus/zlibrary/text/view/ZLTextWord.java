/*
 * Stand-in for the e-book reader's ZLTextWord: one word of a paragraph.
 */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWord {
	public final String Data;

	public ZLTextWord(String data) {
		Data = data;
	}
}
