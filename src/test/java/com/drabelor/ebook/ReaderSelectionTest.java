/*
 * Drives the reader through a long press on one known line of book 101, then checks what the
 * selection menu does with it. It covers the default selection colour, mark colours kept as
 * bookmarks, clearing with or without a confirmation, notes edited in a dialog and kept across a
 * new application, and sharing. Each test starts from ReaderTest.start and ReaderTest.open, so the
 * account, the application and the downloaded book all come from there. select() must run before
 * any selection button is clicked. Colours are read from the BackgroundColorSpan on the page text,
 * and marks from app().getBookmarks().
 */
package com.drabelor.ebook;

import static com.drabelor.ebook.ReaderTest.app;
import static com.drabelor.ebook.ReaderTest.click;
import static com.drabelor.ebook.ReaderTest.page;
import static com.drabelor.ebook.ReaderTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.zenritia.drabelor.ebook.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the reader does with a selection: mark colours, notes and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSelectionTest {
	/**
	 * Must appear verbatim in book 101's text, because select and colourOfLine locate it with
	 * indexOf. A miss gives -1, which would point both at the wrong place.
	 */
	private static final String LINE = "At last she meets her first love again.";
	/**
	 * Compared with span colours whose alpha has been masked off, so each holds only the 24 colour
	 * bits.
	 */
	private static final int ORANGE = 0xFFA500, GREEN = 0x90DA70, PURPLE = 0xB4C8E6;
	/**
	 * Reassigned in the notes test, once the application is replaced and the book is shown again.
	 */
	private FBReader mReader;

	@Before
	public void setUp() {
		// Gives every test a newly registered account and a new FBReaderApp before the book is
		// opened.
		ReaderTest.start();
		mReader = ReaderTest.open("101", false);
	}

	/** A long press on the line's paragraph selects it, from its first word to its last. */
	private void select() {
		TextView page = page(mReader);
		Layout layout = page.getLayout();
		int line = layout.getLineForOffset(page.getText().toString().indexOf(LINE));
		// Touches 2 px inside the left padding and 2 px below the top of the first line that holds
		// LINE, so the press lands on the paragraph's first word.
		float x = page.getTotalPaddingLeft() + 2, y = page.getTotalPaddingTop() + layout.getLineTop(line) + 2;
		// Idling a second first keeps this press from pairing with an earlier tap as a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, so the view reads them as one gesture.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger stays down past the long-press timeout, with 200 ms to spare, so the long
		// press fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		page.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.settle(40);
		// The selection must span exactly LINE, which is the whole paragraph.
		assertEquals(LINE, app().getTextView().getSelectedText());
	}

	/** The colour the page shows behind the line, or 0 for none. */
	private int colourOfLine() {
		Spanned text = (Spanned) page(mReader).getText();
		int at = text.toString().indexOf(LINE);
		// Only spans that cover the first character of LINE are considered.
		BackgroundColorSpan[] spans = text.getSpans(at, at + 1, BackgroundColorSpan.class);
		// Several spans can overlap here, for example a mark under a selection, and the last one
		// returned is taken. Masking drops the alpha, so 0xFFFFA500 becomes 0xFFA500 and equals
		// ORANGE.
		return spans.length == 0 ? 0 : spans[spans.length - 1].getBackgroundColor() & 0xFFFFFF;
	}

	/**
	 * Mark buttons carry their action string as a view tag and are searched for from the page's
	 * root view. The result is null when no view has that tag.
	 */
	private View markButton(String action) {
		return page(mReader).getRootView().findViewWithTag(action);
	}

	/**
	 * Returns false both for a missing button and for a hidden one.
	 */
	private boolean markShown(String action) {
		View button = markButton(action);
		return button != null && button.isShown();
	}

	/**
	 * Fails unless exactly one bookmark exists, so a second mark created by mistake shows up here.
	 */
	private Bookmark onlyBookmark() {
		assertEquals(1, app().getBookmarks().size());
		return app().getBookmarks().values().iterator().next();
	}

	/**
	 * The latest dialog must be an AlertDialog, otherwise the cast throws.
	 */
	private void confirm(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		AppHost.settle(40);
	}

	@Test
	public void selectionShowsTheSelectionMenuAtTheBottom() {
		// On the phone layout (no qualifiers), the selection menu with its note button appears.
		// The line takes the default selection colour, and the mark colours stay hidden until
		// selection_mark_color is clicked.
		select();
		assertTrue(shown(mReader, R.id.selection_note));
		assertEquals(ColorProfile.SelectionColorDefaut.getIntValue(), colourOfLine());
		assertFalse(markShown("selectionMarkColorOrange"));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsTheSelectionPanelWithTheMarkColoursBeside() {
		// On a large landscape screen, the selection panel shows the mark colours at once, with
		// the arrow image beside them in the same parent.
		select();
		assertTrue(shown(mReader, R.id.selection_menu));
		assertTrue(markShown("selectionMarkColorOrange"));
		View arrow = ((View) markButton("selectionMarkColorOrange").getParent()).findViewById(R.id.left_popup_arrow_image);
		assertTrue(arrow.isShown());
	}

	@Test
	public void markColourColoursTheSelectionKeepsItAsBookmarkAndClearsIt() {
		select();
		click(mReader, R.id.selection_mark_color);
		// Clear is disabled until a colour has been chosen for the selection.
		assertFalse(markButton("markColorClear").isEnabled());
		markButton("selectionMarkColorOrange").performClick();
		assertEquals(ORANGE, colourOfLine());
		assertTrue(markButton("markColorClear").isEnabled());

		// Because mark-colour mode is on, this tap ends the selection and keeps the chosen colour
		// as a bookmark.
		ReaderTest.tap(mReader, 0.5f); // clears the selection in mark-colour mode
		assertEquals(ORANGE, onlyBookmark().getMarkColor());
		assertEquals(ORANGE, colourOfLine());
		// The selection colour option is back at the default, so the orange still shown must come
		// from the bookmark.
		assertEquals(ColorProfile.SelectionColorDefaut, app().getColorProfile().SelectionBackgroundOption.getValue());
		assertFalse(markShown("selectionMarkColorOrange"));
		assertFalse(shown(mReader, R.id.selection_note));

		// Selecting the marked line again and then clearing asks for confirmation, since a
		// bookmark exists. Positive removes the mark and its colour.
		select(); // the mark is selected again: a new colour, then the clear button
		click(mReader, R.id.selection_mark_color);
		markButton("selectionMarkColorGreen").performClick();
		assertEquals(GREEN, colourOfLine());
		markButton("markColorClear").performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app().getBookmarks().isEmpty());
		assertEquals(0, colourOfLine());
		assertFalse(markShown("selectionMarkColorOrange"));
	}

	@Test
	public void clearingAMarkAsksFirstButAPlainColouredSelectionClearsAtOnce() {
		select();
		click(mReader, R.id.selection_mark_color);
		// A colour chosen on a fresh selection creates no bookmark yet. Clear therefore closes the
		// selection without any dialog and resets the selection colour.
		markButton("selectionMarkColorYellow").performClick();
		markButton("markColorClear").performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(app().getBookmarks().isEmpty());
		assertNull(app().getTextView().getSelection());
		assertEquals(ColorProfile.SelectionColorDefaut, app().getColorProfile().SelectionBackgroundOption.getValue());

		select();
		click(mReader, R.id.selection_mark_color);
		markButton("selectionMarkColorPurple").performClick();
		// The tap keeps purple as a bookmark. Orange is then chosen on the re-selected line but
		// not yet saved.
		ReaderTest.tap(mReader, 0.5f);
		select();
		click(mReader, R.id.selection_mark_color);
		markButton("selectionMarkColorOrange").performClick();
		markButton("markColorClear").performClick();
		// Negative cancels the clear, and the kept bookmark still holds purple rather than the
		// unsaved orange.
		confirm(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(PURPLE, onlyBookmark().getMarkColor());
	}

	@Test
	public void notesAreSavedEditedFromTheirButtonKeptAndDeleted() {
		select();
		click(mReader, R.id.selection_note);
		// The note button on a plain selection creates a bookmark with an empty note straight
		// away, and the small note button appears.
		assertEquals("", onlyBookmark().getNote());
		assertTrue(shown(mReader, R.id.small_button));

		select();
		click(mReader, R.id.selection_mark_color);
		markButton("selectionMarkColorPurple").performClick();
		// Selecting the same line again reuses that bookmark, so onlyBookmark still finds one, now
		// purple, and Save ends the selection.
		click(mReader, R.id.selection_note);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.note_dialog_et)).setText("Meets him again");
		dialog.findViewById(R.id.note_dialog_ok_bt).performClick();
		AppHost.settle(40);
		assertFalse(dialog.isShowing());
		assertEquals("Meets him again", onlyBookmark().getNote());
		assertEquals(PURPLE, onlyBookmark().getMarkColor());
		assertNull(app().getTextView().getSelection());

		click(mReader, R.id.small_button);
		dialog = ShadowDialog.getLatestDialog();
		EditText note = (EditText) dialog.findViewById(R.id.note_dialog_et);
		assertEquals("Meets him again", note.getText().toString());
		note.setText("Lost");
		// Cancel throws away the typed "Lost", and the tap afterwards leaves the stored note
		// unchanged.
		dialog.findViewById(R.id.note_dialog_cancel_bt).performClick();
		ReaderTest.tap(mReader, 0.5f); // a tap after the editor closes keeps the note
		assertEquals("Meets him again", onlyBookmark().getNote());
		click(mReader, R.id.small_button);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.note_dialog_et)).setText("Meets him at last");
		dialog.findViewById(R.id.note_dialog_ok_bt).performClick();
		ReaderTest.tap(mReader, 0.5f);
		assertEquals("Meets him at last", onlyBookmark().getNote());

		// The book file from open is still on disk, so show can reopen it without a download. The
		// note and the colour are read back after the application is replaced.
		mReader.finish();
		ReaderTest.fresh(); // as after the process ends
		mReader = ReaderTest.show("101", false);
		AppHost.settle(40);
		assertEquals("Meets him at last", onlyBookmark().getNote());
		assertEquals(PURPLE, colourOfLine());
		click(mReader, R.id.small_button);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Meets him at last", ((EditText) dialog.findViewById(R.id.note_dialog_et)).getText().toString());
		// Delete asks first. Positive removes the bookmark, and the small note button disappears
		// with it.
		dialog.findViewById(R.id.note_dialog_delete_bt).performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app().getBookmarks().isEmpty());
		assertFalse(shown(mReader, R.id.small_button));
	}

	@Test
	public void shareSendsTheSelectedText() {
		select();
		// Sharing starts an intent carrying the selected text (nextStarted unwraps a chooser) and
		// closes the selection menu.
		click(mReader, R.id.selection_share);
		assertEquals(LINE, ReaderTest.nextStarted().getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(shown(mReader, R.id.selection_note));
	}
}
