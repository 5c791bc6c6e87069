/*
 * Stand-in for the e-book reader's FBReaderApp: the reader application. It holds the open book
 * (its model and text view), the current position, the bookmarks with their notes (kept in the
 * collection, so they survive reopening the book), the colour profile, the reader activity, and
 * the reader's own actions the app runs by id (navigate, search (asking the reader activity for
 * the text when none is given or selected), shareBook, selectionHidePanel,
 * selectionBookmark, selectionShare, and selectionClear once an activity is set).
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextNoteHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

public final class FBReaderApp extends ZLApplication {
	public final IBookCollection Collection;
	public final FBView BookTextView;
	public volatile BookModel Model = new BookModel(null);

	private final ColorProfile myColorProfile = new ColorProfile();
	private final HashMap<Long, Bookmark> myBookmarks = new HashMap<Long, Bookmark>();
	private final HashMap<Long, ZLTextNoteHighlighting> myNotes = new HashMap<Long, ZLTextNoteHighlighting>();
	private int[] myChapterStarts = { 0 };
	private ZLTextPosition myInvisibleBookmark;
	private FBReader myFbReader;

	public FBReaderApp(IBookCollection collection) {
		Collection = collection;
		BookTextView = new FBView(this);

		addAction("navigate", new FBAction(this) {
			@Override
			protected void run(Object... params) {
				if (Reader.gotoNextChapter()) {
					Reader.showBookTextView();
				}
			}
		});
		addAction("search", new FBAction(this) {
			@Override
			protected void run(Object... params) {
				final String pattern = params.length > 0 && params[0] instanceof String
					? (String)params[0] : BookTextView.getSelectedText();
				if (pattern.length() == 0 && myFbReader != null) {
					myFbReader.showSearchDialog();
				} else if (Reader.search(pattern)) {
					Reader.showBookTextView();
				}
			}
		});
		addAction("shareBook", new FBAction(this) {
			@Override
			protected void run(Object... params) {
				if (Model.Book != null) {
					share(Model.Book.getTitle());
				}
			}
		});
		addAction("selectionShare", new FBAction(this) {
			@Override
			protected void run(Object... params) {
				final String text = BookTextView.getSelectedText();
				if (text.length() > 0) {
					share(text);
				}
				runAction("selectionHidePanel");
			}
		});
		addAction("selectionHidePanel", new FBAction(this) {
			@Override
			protected void run(Object... params) {
				hidePopup("SelectionMenu");
			}
		});
		addAction("selectionBookmark", new FBAction(this) {
			@Override
			protected void run(Object... params) {
				final ZLColor color = myColorProfile.SelectionBackgroundOption.getValue();
				if (myFbReader != null) {
					myFbReader.addSelectionBookmark("", color);
				} else {
					addSelectionBookmark("", color);
				}
				BookTextView.clearSelection();
				runAction("selectionHidePanel");
				showBookTextView();
			}
		});
	}

	/**
	 * Sends the text to another app with an ACTION_SEND chooser.
	 */
	private void share(String text) {
		if (myFbReader == null) {
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (Model.Book != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, Model.Book.getTitle());
		}
		myFbReader.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Opens the book file, at its stored position and with its bookmarks. False when the file
	 * cannot be read as a book; the open book then stays.
	 */
	public boolean openBook(String path) {
		final BookModel model;
		try {
			model = BookModel.createModel(ZLFile.createFileByPath(path));
		} catch (IOException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
		storePosition();
		Model = model;
		BookTextView.setModel(model.Paragraphs);
		myInvisibleBookmark = null;

		final TreeSet<Integer> starts = new TreeSet<Integer>();
		starts.add(0);
		for (TOCTree tree : model.TOCTree) {
			if (tree.getReference() != null) {
				starts.add(tree.getReference().ParagraphIndex);
			}
		}
		myChapterStarts = new int[starts.size()];
		int i = 0;
		for (Integer start : starts) {
			myChapterStarts[i++] = start;
		}

		final ZLTextPosition position = Collection.getStoredPosition(model.Book);
		if (position != null) {
			BookTextView.gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
		}
		myBookmarks.clear();
		for (Bookmark bookmark : Collection.bookmarks(model.Book)) {
			myBookmarks.put(bookmark.getId(), bookmark);
		}
		rebuildBookmark();
		return true;
	}

	public void storePosition() {
		if (Model.Book != null) {
			Collection.storePosition(Model.Book, BookTextView.getStartCursor());
		}
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public ColorProfile getColorProfile() {
		return myColorProfile;
	}

	public FBReader getFbReader() {
		return myFbReader;
	}

	/**
	 * The reader activity now showing the book; "selectionClear" is registered for it.
	 */
	public void setFbReader(FBReader reader) {
		myFbReader = reader;
		if (reader != null) {
			addAction("selectionClear", new SelectionClearAction(this, reader));
		}
	}

	/**
	 * The live map of bookmark id to bookmark of the open book.
	 */
	public HashMap<Long, Bookmark> getBookmarks() {
		return myBookmarks;
	}

	/**
	 * The live map of bookmark id to the note drawn for it.
	 */
	public HashMap<Long, ZLTextNoteHighlighting> getNotes() {
		return myNotes;
	}

	/**
	 * Rebuilds the notes from the bookmarks and redraws the page.
	 */
	public void rebuildBookmark() {
		myNotes.clear();
		for (Bookmark bookmark : myBookmarks.values()) {
			final ZLTextNoteHighlighting note = new ZLTextNoteHighlighting();
			note.setup(bookmark.getStart(), bookmark.getEnd(), bookmark.getMarkColor());
			note.BookmarkID = bookmark.getId();
			myNotes.put(bookmark.getId(), note);
		}
		if (getViewWidget() != null) {
			getViewWidget().repaint();
		}
	}

	/**
	 * Makes a bookmark of the selection with the note and colour and stores it; null when nothing
	 * is selected.
	 */
	public Bookmark addSelectionBookmark(String note, ZLColor color) {
		final ZLTextSelection selection = BookTextView.getSelection();
		if (selection == null || Model.Book == null) {
			return null;
		}
		final Bookmark bookmark = new Bookmark(
			Model.Book.File.getPath(), selection.getStartPosition(), selection.getEndPosition(),
			BookTextView.getSelectedText(), note, color.getIntValue()
		);
		Collection.saveBookmark(bookmark);
		myBookmarks.put(bookmark.getId(), bookmark);
		rebuildBookmark();
		return bookmark;
	}

	public void removeBookmark(long bookmarkId) {
		final Bookmark bookmark = myBookmarks.remove(bookmarkId);
		if (bookmark != null) {
			Collection.deleteBookmark(bookmark);
		}
		rebuildBookmark();
	}

	/**
	 * Keeps the current position to come back to after a jump.
	 */
	public void addInvisibleBookmark() {
		myInvisibleBookmark = new ZLTextFixedPosition(BookTextView.getStartCursor());
	}

	/**
	 * Goes back to the position addInvisibleBookmark kept; false when there is none.
	 */
	public boolean gotoInvisibleBookmark() {
		final ZLTextPosition position = myInvisibleBookmark;
		if (position == null) {
			return false;
		}
		myInvisibleBookmark = null;
		BookTextView.gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
		return true;
	}

	public void showBookTextView() {
		storePosition();
		if (getViewWidget() != null) {
			getViewWidget().repaint();
		}
	}

	/**
	 * The deepest table-of-contents entry that starts at or before the current paragraph.
	 */
	public TOCTree getCurrentTOCElement() {
		final int paragraph = BookTextView.getStartCursor().getParagraphIndex();
		TOCTree current = null;
		for (TOCTree tree : Model.TOCTree) {
			final TOCTree.Reference reference = tree.getReference();
			if (reference != null && reference.ParagraphIndex <= paragraph
					&& (current == null || reference.ParagraphIndex >= current.getReference().ParagraphIndex)) {
				current = tree;
			}
		}
		return current;
	}

	private int chapterIndex() {
		final int paragraph = BookTextView.getStartCursor().getParagraphIndex();
		int index = Arrays.binarySearch(myChapterStarts, paragraph);
		return index >= 0 ? index : -index - 2;
	}

	/**
	 * The chapters are the stretches between the paragraphs the table of contents points at;
	 * the first one starts at the book's start. Numbered from 1.
	 */
	public int getChapterNumber() {
		return chapterIndex() + 1;
	}

	public int getChapterStart() {
		return myChapterStarts[chapterIndex()];
	}

	public int getChapterEnd() {
		final int index = chapterIndex() + 1;
		return index < myChapterStarts.length ? myChapterStarts[index] : BookTextView.getParagraphsNumber();
	}

	public boolean gotoNextChapter() {
		final int index = chapterIndex() + 1;
		if (index >= myChapterStarts.length || myChapterStarts[index] >= BookTextView.getParagraphsNumber()) {
			return false;
		}
		BookTextView.gotoPosition(myChapterStarts[index], 0, 0);
		return true;
	}

	public boolean gotoPreviousChapter() {
		final int index = chapterIndex() - 1;
		if (index < 0) {
			return false;
		}
		BookTextView.gotoPosition(myChapterStarts[index], 0, 0);
		return true;
	}

	/**
	 * Goes to the next paragraph after the current one holding the text (case ignored), from the
	 * book's start again after its end; false when no paragraph holds it.
	 */
	public boolean search(String pattern) {
		final int count = BookTextView.getParagraphsNumber();
		if (pattern == null || pattern.trim().length() == 0 || count == 0) {
			return false;
		}
		final String text = pattern.trim().toLowerCase();
		final int current = BookTextView.getStartCursor().getParagraphIndex();
		for (int i = 1; i <= count; ++i) {
			final int paragraph = (current + i) % count;
			if (BookTextView.getParagraphText(paragraph).toLowerCase().contains(text)) {
				addInvisibleBookmark();
				BookTextView.gotoPosition(paragraph, 0, 0);
				return true;
			}
		}
		return false;
	}
}
