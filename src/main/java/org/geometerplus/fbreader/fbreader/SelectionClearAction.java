/*
 * Ends a text selection, first applying or removing note highlighting according to the shared
 * MarkColorAction.doMarkColor flag. When the flag is set, it either creates a selection bookmark
 * in the current selection colour or writes the selected note's colour into that note's existing
 * bookmark. It then clears the flag and restores the default selection colour. When the flag is
 * not set, any selected note's bookmark is removed. In every case the selection is cleared and the
 * selection panel, selection menu and colour-marking UI are closed.
 */
package org.geometerplus.fbreader.fbreader;

import android.util.Log;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.MarkColorAction;
import org.geometerplus.android.fbreader.SelectionMenu;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.text.view.ZLTextNoteHighlighting;

public class SelectionClearAction extends FBAction {
	private final FBReader myFbReader;

	SelectionClearAction(FBReaderApp fbreader, FBReader reader) {
		super(fbreader);
		myFbReader = reader;
	}

	@Override
	protected void run(Object... params) {
		Log.w("TAG","SelectionClearAction doMarkColor="+ MarkColorAction.doMarkColor 
				+"||myFbReader=null?" + (Reader.getFbReader()==null));
		
		if(MarkColorAction.doMarkColor){
			final ZLTextNoteHighlighting note =
				Reader.getTextView().getSelectedNote();
			if(note == null){
				Reader.addSelectionBookmark("", Reader.getColorProfile().SelectionBackgroundOption.getValue());
			} else {
				// The note's BookmarkID is expected to be in the map; the updated bookmark is put
				// back, saved to the collection and the highlights rebuilt.
				final Bookmark bookmark = Reader.getBookmarks().get(note.BookmarkID);
				bookmark.setNote(bookmark.getNote());
				bookmark.setMarkColor(note.getColor().getIntValue());
				Reader.getBookmarks().put(note.BookmarkID, bookmark);
				Reader.Collection.saveBookmark(bookmark);
				Reader.rebuildBookmark();
				Reader.getTextView().clearSelectedNote();				
			}
			MarkColorAction.doMarkColor=false;
            //Set default selection color
			Reader.getColorProfile().SelectionBackgroundOption.setValue(ColorProfile.SelectionColorDefaut);		
		}else{
			final ZLTextNoteHighlighting note =
				Reader.getTextView().getSelectedNote();
			if(note != null){
				Reader.removeBookmark(note.BookmarkID);
				MarkColorAction.doMarkColor=false;
			}
		}

		Reader.getTextView().clearSelection();
		Reader.runAction("selectionHidePanel");
		
		final SelectionMenu selectionPopup = (SelectionMenu)Reader.getPopupById("SelectionMenu");
		selectionPopup.hide();		
		Reader.runAction("markColorClose");
	}
}
