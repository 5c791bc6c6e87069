/*
 * Stand-in for the e-book reader's ZLTextSelection (the text selection): a start and an end position, empty when
 * nothing is selected.
 */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextSelection implements ZLTextAbstractHighlighting {
	private ZLTextPosition myStart;
	private ZLTextPosition myEnd;

	void set(ZLTextPosition start, ZLTextPosition end) {
		if (start.compareTo(end) <= 0) {
			myStart = new ZLTextFixedPosition(start);
			myEnd = new ZLTextFixedPosition(end);
		} else {
			myStart = new ZLTextFixedPosition(end);
			myEnd = new ZLTextFixedPosition(start);
		}
	}

	public boolean clear() {
		if (isEmpty()) {
			return false;
		}
		myStart = null;
		myEnd = null;
		return true;
	}

	public boolean isEmpty() {
		return myStart == null;
	}

	public ZLTextPosition getStartPosition() {
		return myStart;
	}

	public ZLTextPosition getEndPosition() {
		return myEnd;
	}
}
