/*
 * Stand-in for the e-book reader's Bookmark: a marked stretch of a book (start and end as
 * paragraph and word index) with its text, note and mark colour. The id is given by the
 * collection when it is first saved.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public final class Bookmark {
	private long myId = -1;
	private final String myBookPath;
	private final int myStartParagraph;
	private final int myStartElement;
	private final int myEndParagraph;
	private final int myEndElement;
	private final String myText;
	private String myNote;
	private int myMarkColor;

	public Bookmark(String bookPath, ZLTextPosition start, ZLTextPosition end, String text, String note, int markColor) {
		myBookPath = bookPath;
		myStartParagraph = start.getParagraphIndex();
		myStartElement = start.getElementIndex();
		myEndParagraph = end.getParagraphIndex();
		myEndElement = end.getElementIndex();
		myText = text;
		myNote = note != null ? note : "";
		myMarkColor = markColor;
	}

	public long getId() {
		return myId;
	}

	public void setId(long id) {
		myId = id;
	}

	public String getBookPath() {
		return myBookPath;
	}

	public ZLTextPosition getStart() {
		return new ZLTextFixedPosition(myStartParagraph, myStartElement, 0);
	}

	public ZLTextPosition getEnd() {
		return new ZLTextFixedPosition(myEndParagraph, myEndElement, 0);
	}

	public String getText() {
		return myText;
	}

	public String getNote() {
		return myNote;
	}

	public void setNote(String note) {
		myNote = note != null ? note : "";
	}

	public int getMarkColor() {
		return myMarkColor;
	}

	public void setMarkColor(int markColor) {
		myMarkColor = markColor;
	}
}
