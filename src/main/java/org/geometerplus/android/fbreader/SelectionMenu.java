/*
 * Shows the menu for a text selection: a left-side panel on tablets and a bottom panel otherwise,
 * each with note, mark-colour and share buttons that dispatch to application actions. The note
 * button opens a note dialog when a note highlight is selected, and runs "selectionBookmark"
 * otherwise. On tablets the menu also drives the "MarkColorPopup": building the menu opens it, and
 * move stores the y position the colour popup is moved to. Saving a note writes the text and the
 * highlight's colour to the bookmark, persists it, rebuilds bookmarks, clears the selected note
 * and runs "markColorClear".
 */
package org.geometerplus.android.fbreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenritia.drabelor.ebook.R;
import com.soltatro.util.Util;

import java.util.HashMap;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextNoteHighlighting;

public final class SelectionMenu extends PopupPanel {
	public final static String ID = "SelectionMenu";
	/**
	 * The top margin last given to move on a tablet. Until move runs, -1000 is the value the
	 * colour popup receives.
	 */
	private int yPosition = -1000;
	/**
	 * Source of the input method service used to show and hide the keyboard in the dialogs.
	 */
	private final FBReader myReader;

	SelectionMenu(FBReaderApp application, FBReader pReader) {
		super(application);
		myReader = pReader;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	protected void show_() {
		super.show_();
		if (myWindow!=null) {
			setupMenu(myWindow);
		}
	}
	
	public void hide(){
		hide_();
	}

	public void run() {
		// Nothing happens while the menu is already visible, so initPosition does not run again.
		if (myWindow == null || myWindow.getVisibility() == View.GONE) {
			initPosition();
			Application.showPopup(SelectionMenu.ID, false);
		}
	}

	@Override
	public void createControlPanel(final FBReader activity,
			RelativeLayout root) {
		// The window is rebuilt when the activity changes, because the old one belongs to the
		// previous activity.
		if (myWindow == null || activity != myWindow.getActivity()) {
			View layout;
			// The tablet check reads myActivity from the superclass, not the activity argument.
			if (Util.isTablet(myActivity)){
				myWindow = new PopupWindow(activity, root,
						PopupWindow.Location.LeftMenu, false, false);
				layout = activity.getLayoutInflater().inflate(
						R.layout.selection_menu_tablet, myWindow, false);
			} else {
				myWindow = new PopupWindow(activity, root,
						PopupWindow.Location.BottomMenu, true, false);
				layout = activity.getLayoutInflater().inflate(
						R.layout.selection_menu, myWindow, false);
			}
			ImageButton noteBtn = (ImageButton) layout.findViewById(R.id.selection_note);
			noteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (Application instanceof FBReaderApp){
						final FBReaderApp fbReaderApp = (FBReaderApp) Application;
						// A selected note highlight is edited in place; with none, the
						// "selectionBookmark" action handles the selection.
						final ZLTextNoteHighlighting selectedNote = fbReaderApp.getTextView().getSelectedNote();
						if (selectedNote != null) {
							showNoteDialog(selectedNote);
						} else {
							Application.runAction("selectionBookmark");
						}
					}										
				}
			});
			
			ImageButton markbtn = (ImageButton) layout.findViewById(R.id.selection_mark_color);
			markbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Application.runAction("selectionMarkColor");
					
					// On tablets the colour popup is moved to this menu's stored y, so the two
					// line up.
					if (Util.isTablet(myActivity))
					((MarkColorPopup)Application.getPopupById("MarkColorPopup")).move(yPosition);
				}
			});
			
			ImageButton shareBtn = (ImageButton) layout.findViewById(R.id.selection_share);
			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Application.runAction("selectionShare");
					
				}
			});
			myWindow.addView(layout);
			// Tablets open the colour popup together with the menu, placed at the current
			// yPosition.
			if (Util.isTablet(myActivity)) {
				Application.runAction("selectionMarkColor");
				((MarkColorPopup)Application.getPopupById("MarkColorPopup")).move(yPosition);
			}
		} 
	}
	public void move(int yPos){
		// On phones the bottom menu keeps its place, so move does nothing.
		if (myWindow == null || !Util.isTablet(myActivity)) {			
			return;
		}
		synchronized (myWindow) {

			// The position is stored first, so later colour-popup moves use the same height. For
			// example, move(250) puts the menu 250 pixels from the top at the left edge, and a
			// later mark-colour tap moves the colour popup to 250 as well.
			yPosition = yPos;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.topMargin = yPos;
			myWindow.setLayoutParams(layoutParams);
		}
	}

	private void setupMenu(PopupWindow panel) {
	}

	@Override
	protected void update() {
		if (myWindow != null) {
			setupMenu(myWindow);
		}
	}
	private void showDialogUpdate(final ZLTextNoteHighlighting selectedNote) {
		// Only highlights linked to a saved bookmark, with an id of zero or more, get the dialog.
		if (selectedNote.BookmarkID >= 0) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(myWindow
						.getActivity());
				builder.setTitle("Note");
				builder.setMessage("Viết note gì đó ở đây nhé");
				// Set up the input
				final EditText input = new EditText(myWindow.getActivity());
				input.setMinLines(4);
				input.setGravity(Gravity.TOP);
				if(Application instanceof FBReaderApp){
					final FBReaderApp fbReaderApp = (FBReaderApp) Application;
					//Show softKey
					InputMethodManager imm = (InputMethodManager)myReader.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);			
					builder.setView(input);
					
					HashMap<Long, Bookmark> bookmarks = fbReaderApp.getBookmarks();
					// Requires the highlight's BookmarkID to be a key in the application's
					// bookmark map.
					input.setText(bookmarks.get(selectedNote.BookmarkID).getNote().replaceAll("&#xA", "\n"));
				}
				else {
					// The toast is shown, but the dialog below is still built and shown, without
					// the input field.
					Toast.makeText(myWindow.getActivity(), "Can not update note!",Toast.LENGTH_SHORT).show();
				}
					
				// Set up the buttons
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The highlight's current colour is passed along, so saving the
								// note keeps that colour.
								updateBookmark(selectedNote.BookmarkID,input.getText().toString(),selectedNote.getColor().getIntValue());							
								// The "markColorClear" action runs after the bookmark has been
								// saved.
								Application.runAction("markColorClear");
								InputMethodManager imm = (InputMethodManager)myReader.getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							}
						}).setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								InputMethodManager imm = (InputMethodManager)myReader.getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							}
						}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Application.runAction("markColorClear");
								InputMethodManager imm = (InputMethodManager)myReader.getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();	
			}
	}
	
	private void showNoteDialog(final ZLTextNoteHighlighting selectedNote){
		if (Application instanceof FBReaderApp){
			final FBReaderApp fbReaderApp = (FBReaderApp) Application;
			final Dialog dialog = new Dialog(myActivity,  android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.note_dialog);
			// The back key cannot close this dialog; OK, Cancel and Delete each hide the keyboard
			// and dismiss it.
			dialog.setCancelable(false);
			final EditText noteEditText = (EditText) dialog.findViewById(R.id.note_dialog_et);			
			
			Bookmark editBookmark = null;
			//get note
			HashMap<Long, Bookmark> bookmarks = fbReaderApp.getBookmarks();
			// The field is first filled by a key lookup, which needs the id to be in the map. The
			// scan below then finds the same id among the values, keeps that bookmark for
			// selection and refills the field.
			noteEditText.setText(bookmarks.get(selectedNote.BookmarkID).getNote().replaceAll("&#xA", "\n"));
			
			for (Bookmark bm : fbReaderApp.getBookmarks().values()) {
				if (selectedNote.BookmarkID == bm.getId()){
					noteEditText.setText(bm.getNote().replaceAll("&#xA", "\n"));						
					editBookmark = bm;
					break;
				}
			}
				
			//Select note on View
			if (editBookmark != null) {				
				// Highlights the note's text in the view while the note is being edited.
				fbReaderApp.getTextView().selectNote(editBookmark, fbReaderApp);	
			}
			InputMethodManager imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is forced on before the dialog shows, and each button hides it through
			// the edit field's window token.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	
			
			Button okButton = (Button) dialog.findViewById(R.id.note_dialog_ok_bt);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateBookmark(selectedNote.BookmarkID, noteEditText.getText().toString(),selectedNote.getColor().getIntValue());
					Application.runAction("markColorClear");
					InputMethodManager imm = (InputMethodManager) myReader.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
		            dialog.dismiss();
				}
			});
			
			Button cancelButton = (Button) dialog.findViewById(R.id.note_dialog_cancel_bt);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) myReader.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
		            dialog.dismiss();
				}
			});
			
			ImageButton deleteButton = (ImageButton) dialog.findViewById(R.id.note_dialog_delete_bt);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Delete does not remove the bookmark here; it only runs "markColorClear" and
					// closes the dialog.
					Application.runAction("markColorClear");
					InputMethodManager imm = (InputMethodManager) myReader.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
		            dialog.dismiss();
				}
			});
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.note_dialog_delete_bt_Layout);
			list.setVisibility(View.VISIBLE);
			
			dialog.show();	
		}
	}
	/**
	 * Needs the bookmark to be in the map under bookmarkId. The note and colour are set on that
	 * object, the entry is put back and saved to the collection, bookmarks are rebuilt, and the
	 * text view's selected note is cleared last.
	 */
	private void updateBookmark(long bookmarkId, String note, int markColor){
		Log.d("TAG", "updateBookmark note="+note);
		FBReaderApp fbReaderApp = (FBReaderApp) Application;			
			
			Bookmark selectBookmark = fbReaderApp.getBookmarks().get(bookmarkId);			
			selectBookmark.setNote(note);
			selectBookmark.setMarkColor(markColor);
			fbReaderApp.getBookmarks().put(bookmarkId, selectBookmark);
			fbReaderApp.Collection.saveBookmark(selectBookmark);
			
			fbReaderApp.rebuildBookmark();
			
			fbReaderApp.getTextView().clearSelectedNote(); 
	}
}
