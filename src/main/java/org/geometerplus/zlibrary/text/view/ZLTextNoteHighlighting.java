/*
 * Stores one note highlight: start and end positions, a colour int and its bookmark id, which is
 * -1 until assigned. setup wraps both positions in ZLTextFixedPosition objects. clear drops them
 * so isEmpty becomes true, and getStartArea and getEndArea map them to the first and last element
 * areas on a page.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLTextNoteHighlighting implements ZLTextAbstractHighlighting{
	private ZLTextPosition myStartPosition;
	private ZLTextPosition myEndPosition;
	private int myColor;
	public long BookmarkID = -1;

	public void setup(ZLTextPosition startPoint, ZLTextPosition endPoint, int color) {
		myStartPosition = new ZLTextFixedPosition(startPoint);
		myEndPosition = new ZLTextFixedPosition(endPoint);
		myColor = color;
	}	
	/**
	 * Returns false when the highlight is already empty; the colour and BookmarkID keep their
	 * values.
	 */
	public boolean clear() {
		if (isEmpty()) {
			return false;
		}
		myStartPosition = null;
		myEndPosition = null;
		return true;
	}

	public boolean isEmpty() {
		return myStartPosition == null;
	}

	public ZLTextPosition getStartPosition() {
		return myStartPosition;
	}

	public ZLTextPosition getEndPosition() {
		return myEndPosition;
	}

	public ZLTextElementArea getStartArea(ZLTextPage page) {
		return page.TextElementMap.getFirstAfter(myStartPosition);
	}

	public ZLTextElementArea getEndArea(ZLTextPage page) {
		return page.TextElementMap.getLastBefore(myEndPosition);
	}
	
	public void setColor(int color){
		myColor = color;
	}
	
	public ZLColor getColor() {
		return new ZLColor(myColor);
	}
}
