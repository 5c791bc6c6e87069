/*
 * Stand-in for the e-book reader's FBView (its book text view): the text view plus the note selected for
 * editing (the note under the selection, or the one selectNote chose).
 */
package org.geometerplus.fbreader.fbreader;

import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.text.view.ZLTextNoteHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBView extends ZLTextView {
	private final FBReaderApp myReader;
	private ZLTextNoteHighlighting mySelectedNote;

	FBView(FBReaderApp reader) {
		myReader = reader;
	}

	/**
	 * A selection that starts inside a note selects that note.
	 */
	@Override
	public void selectText(ZLTextPosition start, ZLTextPosition end) {
		super.selectText(start, end);
		mySelectedNote = null;
		final ZLTextPosition from = getSelection().getStartPosition();
		for (ZLTextNoteHighlighting note : myReader.getNotes().values()) {
			if (!note.isEmpty() && note.getStartPosition().compareTo(from) <= 0
					&& note.getEndPosition().compareTo(from) >= 0) {
				mySelectedNote = note;
				break;
			}
		}
	}

	/**
	 * A new book has no selection and no selected note.
	 */
	@Override
	public void setModel(List<String> paragraphs) {
		super.setModel(paragraphs);
		mySelectedNote = null;
	}

	/**
	 * A cleared selection is drawn away at once.
	 */
	@Override
	public void clearSelection() {
		final boolean selected = getSelection() != null;
		super.clearSelection();
		mySelectedNote = null;
		if (selected) {
			repaint();
		}
	}

	public ZLTextNoteHighlighting getSelectedNote() {
		return mySelectedNote;
	}

	/**
	 * Selects the bookmark's text and its note.
	 */
	public void selectNote(Bookmark bookmark, FBReaderApp reader) {
		super.selectText(bookmark.getStart(), bookmark.getEnd());
		mySelectedNote = reader.getNotes().get(bookmark.getId());
		repaint();
	}

	public void clearSelectedNote() {
		mySelectedNote = null;
	}

	/**
	 * Redraws the selection in the current selection colour.
	 */
	public void drawSelectionBackground() {
		repaint();
	}

	public void clearNoteButtons() {
		myReader.removeButtons();
	}

	private void repaint() {
		if (myReader.getViewWidget() != null) {
			myReader.getViewWidget().repaint();
		}
	}
}
