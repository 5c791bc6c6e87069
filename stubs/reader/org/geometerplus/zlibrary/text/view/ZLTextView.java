/*
 * Stand-in for the e-book reader's ZLTextView: the text of the open book as paragraphs of words,
 * the current position (a paragraph) and the selection. It renders nothing; the reader activity
 * shows its text.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.Collections;
import java.util.List;

public abstract class ZLTextView {
	private List<String> myParagraphs = Collections.emptyList();
	private ZLTextFixedPosition myStartCursor = new ZLTextFixedPosition(0, 0, 0);
	private final ZLTextSelection mySelection = new ZLTextSelection();

	public void setModel(List<String> paragraphs) {
		myParagraphs = paragraphs;
		myStartCursor = new ZLTextFixedPosition(0, 0, 0);
		mySelection.clear();
	}

	public final int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public final String getParagraphText(int index) {
		return myParagraphs.get(index);
	}

	public static String[] words(String paragraph) {
		final String text = paragraph.trim();
		return text.length() > 0 ? text.split("\\s+") : new String[0];
	}

	public final ZLTextPosition getStartCursor() {
		return myStartCursor;
	}

	/**
	 * Moves to the paragraph, kept within the book.
	 */
	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		if (paragraphIndex >= myParagraphs.size()) {
			paragraphIndex = myParagraphs.size() - 1;
			elementIndex = 0;
			charIndex = 0;
		}
		if (paragraphIndex < 0) {
			paragraphIndex = 0;
			elementIndex = 0;
			charIndex = 0;
		}
		myStartCursor = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
	}

	/**
	 * Selects the words from start to end, both included; the element index is the word index in
	 * its paragraph.
	 */
	public void selectText(ZLTextPosition start, ZLTextPosition end) {
		mySelection.set(start, end);
	}

	/**
	 * Null while nothing is selected.
	 */
	public final ZLTextSelection getSelection() {
		return mySelection.isEmpty() ? null : mySelection;
	}

	public void clearSelection() {
		mySelection.clear();
	}

	public final String getSelectedText() {
		return mySelection.isEmpty()
			? "" : getText(mySelection.getStartPosition(), mySelection.getEndPosition());
	}

	public final String getText(ZLTextPosition start, ZLTextPosition end) {
		final StringBuilder text = new StringBuilder();
		final int last = Math.min(end.getParagraphIndex(), myParagraphs.size() - 1);
		for (int p = Math.max(start.getParagraphIndex(), 0); p <= last; ++p) {
			final String[] words = words(myParagraphs.get(p));
			final int from = p == start.getParagraphIndex() ? start.getElementIndex() : 0;
			final int to = p == end.getParagraphIndex() ? Math.min(end.getElementIndex(), words.length - 1) : words.length - 1;
			for (int w = Math.max(from, 0); w <= to; ++w) {
				if (text.length() > 0) {
					text.append(w == from ? "\n" : " ");
				}
				text.append(words[w]);
			}
		}
		return text.toString();
	}
}
