package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.ui.BaseActivity;
import com.drabelor.ebook.ui.InboxActivity;
import com.drabelor.ebook.utils.Utils;
import com.soltatro.ui.ChapterActionView;
import com.soltatro.ui.SettingActionView;
import com.soltatro.util.Constants;
import com.soltatro.util.Util;
import com.zenritia.drabelor.ebook.R;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextNoteHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;

/**
 * The reader screen. It opens the book file FbReaderCaller sends (a file URI with the boolean
 * extra "fbreader.preview"), shows the book title and the current chapter as its page, and
 * registers the app's popups and actions with the reader application. A tap on the left or right
 * third turns to the previous or next chapter, a tap in the middle shows the menus, a long press
 * selects a paragraph. A preview shows the buy request from chapter PAGE_REQUEST_BUY on, or when
 * the reader turns past a shorter sample's end toward it.
 */
public final class FBReader extends Activity implements ZLViewWidget {
	private static final String PREVIEW_KEY = "fbreader.preview";
	private static final Pattern WORD = Pattern.compile("\\S+");

	private FBReaderApp myFBReaderApp;
	private RelativeLayout myRootView;
	private ScrollView myScrollView;
	private TextView myTextView;
	private boolean myPreview;
	private int myCheckedChapter;
	/** Index of the first paragraph on the page, and where each page paragraph starts in its text. */
	private int myFirstParagraph;
	private int[] myParagraphOffsets = new int[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myFBReaderApp = (FBReaderApp) ZLApplication.Instance();
		if (myFBReaderApp == null) {
			myFBReaderApp = new FBReaderApp(new BookCollectionShadow());
		}
		if (myFBReaderApp.Collection instanceof BookCollectionShadow) {
			((BookCollectionShadow) myFBReaderApp.Collection).bindToService(this, null);
		}
		myFBReaderApp.setFbReader(this);
		myFBReaderApp.setViewWidget(this);

		createPageView();
		setContentView(myRootView);
		registerPopupsAndActions();
		openBook(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openBook(intent);
	}

	private void createPageView() {
		myRootView = new RelativeLayout(this);
		myScrollView = new ScrollView(this);
		myTextView = new TextView(this);
		final int padding = (int) (16 * getResources().getDisplayMetrics().density);
		myTextView.setPadding(padding, padding, padding, padding);
		myScrollView.addView(myTextView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		myRootView.addView(myScrollView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				selectParagraphAt(e.getX(), e.getY());
			}
		});
		myTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Builds this activity's popups and actions and registers them under the ids the app's code
	 * runs; those of an earlier reader activity are replaced.
	 */
	private void registerPopupsAndActions() {
		final FBReaderApp app = myFBReaderApp;
		app.hideActivePopup();
		app.removeButtons();

		addPopup(new TopMenu(app, this));
		addPopup(new BottomMenu(app, this));
		addPopup(new MarkColorPopup(app));
		addPopup(new SelectionMenu(app, this));
		addPopup(new RequestBuyPopup(app, this));
		if (Util.isTablet(this)) {
			addPopup(new MenuButtonPopup(app, this));
		}

		app.addAction("comment", new CommentAction(this, app));
		app.addAction("openInbox", new OpenInboxAction(this, app));
		app.addAction("showSetting", new ShowSettingAction(this, app));
		app.addAction("showMenuTablet", new ShowMenuTabletAction(this, app));
		app.addAction("selectionMarkColor", new MarkColorAction(this, app));
		app.addAction("selectionMarkColorOrange", new MarkColorFillAction(this, app, new ZLColor(255, 165, 0)));
		app.addAction("selectionMarkColorGreen", new MarkColorFillAction(this, app, new ZLColor(144, 218, 112)));
		app.addAction("selectionMarkColorYellow", new MarkColorFillAction(this, app, new ZLColor(255, 235, 59)));
		app.addAction("selectionMarkColorPurple", new MarkColorFillAction(this, app,
				new ZLColor(Constants.PURPLE_R, Constants.PURPLE_G, Constants.PURPLE_B)));
		app.addAction("markColorClear", new MarkColorClearAction(this, app));
		app.addAction("markColorClose", new MarkColorCloseAction(this, app));
	}

	private void addPopup(PopupPanel popup) {
		popup.setPanelInfo(this, myRootView);
		myFBReaderApp.addPopup(popup);
	}

	/**
	 * Opens the intent's book file; one that cannot be read is reported to the library and the
	 * reader closes.
	 */
	private void openBook(Intent intent) {
		final Uri uri = intent.getData();
		if (uri != null) {
			myPreview = intent.getBooleanExtra(PREVIEW_KEY, false);
			final String path = uri.getPath();
			if (path == null || !myFBReaderApp.openBook(path)) {
				if (path != null) {
					LibraryBiz.getInstance().openBookFailed(path);
				}
				finish();
				return;
			}
			myCheckedChapter = 0;
			myScrollView.scrollTo(0, 0);
		}
		reset();
		repaint();
	}

	@Override
	public void onResume() {
		super.onResume();
		myFBReaderApp.setFbReader(this);
		myFBReaderApp.setViewWidget(this);
		reset();
		repaint();
		final IntentFilter filter = new IntentFilter(BaseActivity.INTENT_FILTER_SHOW_MESAGE);
		filter.addAction(BaseActivity.INTENT_FILTER_SHOW_DIALOG);
		Utils.registerNotExported(this, myAnswerReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(myAnswerReceiver);
		myFBReaderApp.storePosition();
		super.onPause();
	}

	/** The store services' answers (a purchase's toasts and charge dialog), shown as the store screens show them. */
	private final BroadcastReceiver myAnswerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.showRequested(FBReader.this, intent);
		}
	};

	@Override
	protected void onDestroy() {
		if (myFBReaderApp.getFbReader() == this) {
			myFBReaderApp.setFbReader(null);
			myFBReaderApp.setViewWidget(null);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// After a jump through the table of contents, back returns to where reading was.
		if (myFBReaderApp.gotoInvisibleBookmark()) {
			myFBReaderApp.showBookTextView();
		} else {
			super.onBackPressed();
		}
	}

	private static int androidColor(ZLColor color) {
		return 0xFF000000 | color.getIntValue();
	}

	/**
	 * Applies the stored colours, font size and font family to the page.
	 */
	@Override
	public void reset() {
		final ColorProfile profile = myFBReaderApp.getColorProfile();
		myScrollView.setBackgroundColor(androidColor(profile.BackgroundOption.getValue()));
		myTextView.setTextColor(androidColor(profile.RegularTextOption.getValue()));
		final ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.FontSizeOption.getValue());
		final String family = style.FontFamilyOption.getValue();
		myTextView.setTypeface(family.length() > 0
				? Typeface.create(AndroidFontUtil.realFontFamilyName(family), Typeface.NORMAL)
				: Typeface.DEFAULT);
	}

	/**
	 * Shows the title and the current chapter, with the notes and the selection in their colours,
	 * and places the note buttons.
	 */
	@Override
	public void repaint() {
		final FBReaderApp app = myFBReaderApp;
		final FBView view = app.getTextView();
		final SpannableStringBuilder text = new SpannableStringBuilder();
		if (app.Model.Book != null) {
			text.append(app.Model.Book.getTitle());
			final TOCTree chapter = app.getCurrentTOCElement();
			if (chapter != null && chapter.getText() != null) {
				text.append("\n").append(chapter.getText());
			}
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.append("\n\n");
		}
		myFirstParagraph = app.getChapterStart();
		final int end = app.getChapterEnd();
		myParagraphOffsets = new int[Math.max(end - myFirstParagraph, 0)];
		for (int p = myFirstParagraph; p < end; ++p) {
			myParagraphOffsets[p - myFirstParagraph] = text.length();
			text.append(view.getParagraphText(p)).append("\n\n");
		}
		for (ZLTextNoteHighlighting note : app.getNotes().values()) {
			if (!note.isEmpty()) {
				highlight(text, note.getStartPosition(), note.getEndPosition(), note.getColor());
			}
		}
		final ZLTextSelection selection = view.getSelection();
		if (selection != null) {
			highlight(text, selection.getStartPosition(), selection.getEndPosition(),
					app.getColorProfile().SelectionBackgroundOption.getValue());
		}
		myTextView.setText(text);
		myTextView.post(new Runnable() {
			@Override
			public void run() {
				placeNoteButtons();
			}
		});
		checkRequestBuy();
	}

	private void highlight(SpannableStringBuilder text, ZLTextPosition start, ZLTextPosition end, ZLColor color) {
		final int from = charOffset(start.getParagraphIndex(), start.getElementIndex(), false);
		final int to = charOffset(end.getParagraphIndex(), end.getElementIndex(), true);
		if (from < to) {
			text.setSpan(new BackgroundColorSpan(androidColor(color)), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Where a word of a paragraph starts (or ends) in the page text; positions before or after the
	 * page give the page text's start or end.
	 */
	private int charOffset(int paragraph, int word, boolean wordEnd) {
		final int count = myParagraphOffsets.length;
		if (count == 0) {
			return 0;
		}
		final int index = paragraph - myFirstParagraph;
		if (index < 0) {
			return myParagraphOffsets[0];
		}
		if (index >= count) {
			return myParagraphOffsets[count - 1]
					+ myFBReaderApp.getTextView().getParagraphText(myFirstParagraph + count - 1).length();
		}
		final String paragraphText = myFBReaderApp.getTextView().getParagraphText(paragraph);
		final Matcher matcher = WORD.matcher(paragraphText);
		for (int i = 0; matcher.find(); ++i) {
			if (i == word) {
				return myParagraphOffsets[index] + (wordEnd ? matcher.end() : matcher.start());
			}
		}
		return myParagraphOffsets[index] + paragraphText.length();
	}

	/**
	 * One note button per bookmark starting on the page, beside its text; the buttons of other
	 * bookmarks are removed.
	 */
	private void placeNoteButtons() {
		final FBReaderApp app = myFBReaderApp;
		if (app.getViewWidget() != this) {
			return;
		}
		final HashSet<String> shown = new HashSet<String>();
		final Layout layout = myTextView.getLayout();
		for (Bookmark bookmark : app.getBookmarks().values()) {
			final int paragraph = bookmark.getStart().getParagraphIndex();
			if (paragraph < myFirstParagraph || paragraph >= myFirstParagraph + myParagraphOffsets.length) {
				continue;
			}
			final String id = NoteButtonPopup.PREFIX + bookmark.getId();
			NoteButtonPopup button = (NoteButtonPopup) app.getPopupById(id);
			if (button == null) {
				button = new NoteButtonPopup(app, bookmark.getId());
				button.setPanelInfo(this, myRootView);
				app.addButton(button);
			}
			button.run();
			int y = 0;
			if (layout != null) {
				final int offset = charOffset(paragraph, bookmark.getStart().getElementIndex(), false);
				y = layout.getLineTop(layout.getLineForOffset(offset)) + myTextView.getTop() - myScrollView.getScrollY();
			}
			button.move(y);
			shown.add(id);
		}
		for (ZLApplication.PopupPanel button : app.buttons()) {
			if (!shown.contains(button.getId())) {
				app.removeButton(button.getId());
				final PopupWindow window = ((PopupPanel) button).myWindow;
				if (window != null) {
					myRootView.removeView(window);
				}
			}
		}
	}

	private void checkRequestBuy() {
		if (!myPreview || myFBReaderApp.Model.Book == null) {
			return;
		}
		final int chapter = myFBReaderApp.getChapterNumber();
		if (chapter != myCheckedChapter) {
			myCheckedChapter = chapter;
			if (chapter >= Constants.PAGE_REQUEST_BUY) {
				((RequestBuyPopup) myFBReaderApp.getPopupById(RequestBuyPopup.ID)).run();
			}
		}
	}

	private boolean menusShown() {
		final PopupPanel top = (PopupPanel) myFBReaderApp.getPopupById(TopMenu.ID);
		return top != null && top.myWindow != null && top.myWindow.getVisibility() == View.VISIBLE;
	}

	private void onTap(float x) {
		final FBReaderApp app = myFBReaderApp;
		if (app.getTextView().getSelection() != null) {
			// A tap only drops the selection: a note goes through its Delete button or the mark's
			// clear button, which ask first. In mark-colour mode the tap recolours the note.
			if (!MarkColorAction.doMarkColor) {
				app.getTextView().clearSelectedNote();
			}
			app.runAction("selectionClear");
			return;
		}
		if (menusShown()) {
			app.hideActivePopup();
			((TopMenu) app.getPopupById(TopMenu.ID)).hide();
			((BottomMenu) app.getPopupById(BottomMenu.ID)).hide();
			final MenuButtonPopup menuButton = (MenuButtonPopup) app.getPopupById(MenuButtonPopup.ID);
			if (menuButton != null) {
				menuButton.hide();
			}
			return;
		}
		final int width = myTextView.getWidth();
		if (x < width / 3) {
			if (app.gotoPreviousChapter()) {
				myScrollView.scrollTo(0, 0);
				app.showBookTextView();
			}
		} else if (x > width * 2 / 3) {
			if (app.gotoNextChapter()) {
				myScrollView.scrollTo(0, 0);
				app.showBookTextView();
			} else if (myPreview && app.getChapterNumber() + 1 >= Constants.PAGE_REQUEST_BUY) {
				// A sample ends before the page the buy request is due on: asking for that page
				// past its end brings the request.
				((RequestBuyPopup) app.getPopupById(RequestBuyPopup.ID)).run();
			}
		} else {
			// The top menu is shown last, as the active popup: the tablet menu button's own
			// buttons hide the active popup and must leave the menu button shown.
			final MenuButtonPopup menuButton = (MenuButtonPopup) app.getPopupById(MenuButtonPopup.ID);
			if (menuButton != null) {
				menuButton.run();
			} else {
				((BottomMenu) app.getPopupById(BottomMenu.ID)).run();
			}
			((TopMenu) app.getPopupById(TopMenu.ID)).run();
		}
	}

	/**
	 * Selects the whole paragraph under the touch and opens the selection menu.
	 */
	private void selectParagraphAt(float x, float y) {
		final int offset = myTextView.getOffsetForPosition(x, y);
		int index = myParagraphOffsets.length - 1;
		while (index >= 0 && myParagraphOffsets[index] > offset) {
			--index;
		}
		if (index < 0) {
			return;
		}
		final int paragraph = myFirstParagraph + index;
		final FBView view = myFBReaderApp.getTextView();
		final int words = ZLTextView.words(view.getParagraphText(paragraph)).length;
		if (words == 0) {
			return;
		}
		view.selectText(new ZLTextFixedPosition(paragraph, 0, 0), new ZLTextFixedPosition(paragraph, words - 1, 0));
		repaint();
		final SelectionMenu menu = (SelectionMenu) myFBReaderApp.getPopupById(SelectionMenu.ID);
		menu.run();
		menu.move((int) y + myTextView.getTop() - myScrollView.getScrollY());
	}

	void showTOC(View anchor) {
		ChapterActionView.Builder(myFBReaderApp, this, anchor).show();
	}

	void showSettingPopup(View anchor) {
		SettingActionView.Builder(myFBReaderApp, this, anchor).show();
	}

	/**
	 * The phone settings: the same settings popup, anchored to the page.
	 */
	void showSettingDialog() {
		SettingActionView.Builder(myFBReaderApp, this, myScrollView).show();
	}

	/**
	 * Asks for the text to search the book for; OK runs the search with it.
	 */
	public void showSearchDialog() {
		final EditText input = new EditText(this);
		input.setId(android.R.id.edit);
		input.setSingleLine();
		new AlertDialog.Builder(this)
			.setTitle(R.string.reader_search)
			.setView(input)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String text = input.getText().toString();
					if (text.trim().length() > 0) {
						myFBReaderApp.runAction("search", text);
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	void showInbox() {
		startActivity(new Intent(this, InboxActivity.class));
	}

	void switchStateMenuTablet() {
		final MenuButtonPopup menuButton = (MenuButtonPopup) myFBReaderApp.getPopupById(MenuButtonPopup.ID);
		if (menuButton != null) {
			menuButton.switchMenuState();
		}
	}

	/**
	 * Stores the selection as a bookmark in the colour, with the note.
	 */
	public void addSelectionBookmark(String note, ZLColor color) {
		myFBReaderApp.addSelectionBookmark(note, color);
	}

	public void removeBookmark(ZLTextNoteHighlighting note) {
		myFBReaderApp.removeBookmark(note.BookmarkID);
	}
}
