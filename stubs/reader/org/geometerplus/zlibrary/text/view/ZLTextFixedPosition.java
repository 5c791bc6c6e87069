/*
 * Stand-in for the e-book reader's ZLTextFixedPosition: an immutable text position.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextFixedPosition extends ZLTextPosition {
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;

	public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
	}

	public ZLTextFixedPosition(ZLTextPosition position) {
		this(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	@Override
	public final int getParagraphIndex() {
		return ParagraphIndex;
	}

	@Override
	public final int getElementIndex() {
		return ElementIndex;
	}

	@Override
	public final int getCharIndex() {
		return CharIndex;
	}
}
