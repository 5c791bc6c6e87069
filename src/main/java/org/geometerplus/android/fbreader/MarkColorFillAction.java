/*
 * Reader action bound to one color at construction. It applies that color as the selection
 * background, redraws it and enables the popup's clear button. If a note is selected, it stores
 * the color on that note and puts the note into the reader's notes map under its BookmarkID,
 * replacing any entry with that key.
 */
package org.geometerplus.android.fbreader;

import java.util.HashMap;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextNoteHighlighting;

public class MarkColorFillAction extends FBAndroidAction {

	private FBReaderApp myReader;
	private ZLColor myColor;

	MarkColorFillAction(FBReader baseActivity, FBReaderApp fbreader,
			ZLColor markColor) {
		super(baseActivity, fbreader);
		myReader = fbreader;
		myColor = markColor;

	}

	@Override
	protected void run(Object... params) {
		// Setting the shared flag lets MarkColorAction enable the clear button the next time it
		// runs.
		MarkColorAction.doMarkColor = true;
		myReader.getColorProfile().setSelectionBackgroundOption(myColor);
		myReader.getTextView().drawSelectionBackground();

		((MarkColorPopup) myReader.getPopupById(MarkColorPopup.ID))
				.enableButton("markColorClear");
		ZLTextNoteHighlighting curNote = myReader
				.getTextView().getSelectedNote();
		if (curNote != null) {
			HashMap<Long, ZLTextNoteHighlighting> notes = myReader.getNotes();
			if (curNote != null) {
				curNote.setColor(myColor.getIntValue());
				notes.put(curNote.BookmarkID, curNote);
			}
		}
	}
}
