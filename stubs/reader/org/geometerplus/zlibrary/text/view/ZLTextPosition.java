/*
 * Stand-in for the e-book reader's ZLTextPosition: a place in the text (paragraph, element, char),
 * ordered and compared by value.
 */
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextPosition implements Comparable<ZLTextPosition> {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	public int compareTo(ZLTextPosition position) {
		if (getParagraphIndex() != position.getParagraphIndex()) {
			return getParagraphIndex() < position.getParagraphIndex() ? -1 : 1;
		}
		if (getElementIndex() != position.getElementIndex()) {
			return getElementIndex() < position.getElementIndex() ? -1 : 1;
		}
		if (getCharIndex() != position.getCharIndex()) {
			return getCharIndex() < position.getCharIndex() ? -1 : 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZLTextPosition && compareTo((ZLTextPosition)o) == 0;
	}

	@Override
	public int hashCode() {
		return (getParagraphIndex() << 16) + (getElementIndex() << 8) + getCharIndex();
	}
}
