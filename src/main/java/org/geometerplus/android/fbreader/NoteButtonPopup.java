/*
 * Shows a small button at the right edge of the reader's layout for one bookmark, and tapping it
 * opens a note dialog for that bookmark. The popup's id joins PREFIX with the bookmark id, and
 * run() asks the application to show the button under that id after initPosition.
 * createControlPanel must run before show_ or move can touch the window, since both skip their
 * work while myWindow is null. The dialog fills its text field from the application's bookmark
 * map. OK writes the text back through updateBookmark, which saves it to the collection and
 * rebuilds bookmarks, while Delete hands off to the "markColorClear" action.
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

import java.util.HashMap;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class NoteButtonPopup extends PopupButton {
	public static final String PREFIX = "NoteButtonPopup";
	/**
	 * A negative value means no bookmark; showDialogUpdate acts only for ids of zero or more. The
	 * constructor replaces this default with the given id.
	 */
	private long myBookmarkID = -1;
	/**
	 * Only stored and returned through the accessors; move places the window from its own
	 * argument, not from this field.
	 */
	private int mTopMargin;
	public NoteButtonPopup(FBReaderApp application, long bookmarkId) {
		super(application);
		myBookmarkID = bookmarkId;
		// Starting with no window makes createControlPanel inflate a fresh one on first use.
		myWindow = null;
	}
	
	@Override
	public String getId() {
		// For bookmark id 42 this gives "NoteButtonPopup42", the same key run() passes to
		// showButton.
		return PREFIX + myBookmarkID;
	}
	
	@Override
	protected void show_() {		
		super.show_();
		// The superclass show can run before createControlPanel has built the window.
		if (myWindow!=null) {
			setupButton(myWindow);
		}
	}
	
	public void hide(){
		hide_();
	}
	
	public void run() {
        // Nothing happens while the button is already visible, so repeated calls do not re-run
        // initPosition.
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
        	initPosition();
            Application.showButton(PREFIX + myBookmarkID);
        }
    }
	
	@Override
	public void createControlPanel(final FBReader activity,
			RelativeLayout root) {
		// The window is rebuilt when the activity changes, because the old one was built for the
		// previous activity's layout.
		if (myWindow == null || activity != myWindow.getActivity()) {
			myWindow = new PopupWindow(activity, root,
					PopupWindow.Location.SmallButton, true,false);
			final View layout = activity.getLayoutInflater().inflate(
					R.layout.small_button, myWindow, false);

			Button btnCloseSmall = (Button) layout
					.findViewById(R.id.small_button);
			btnCloseSmall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A tap opens the full-screen note dialog built in showNoteDialog.
					showNoteDialog();
				}
			});
			myWindow.addView(layout);
			Log.i("TAG", "NoteButtonPopup createControlPanel id=" + myBookmarkID);
		}
	}

	private void setupButton(PopupWindow window) {
		
	}
	public void move(int yPos){
		// Before createControlPanel there is no window to place, so the call only logs.
		if (myWindow == null) {
			Log.e("TAG", "NoteButtonPopup move myWindow null id=" + myBookmarkID);
			return;
		}
		Log.i("TAG", "move NoteButtonPopup id=" + myBookmarkID + "||y=" + yPos);
		// New layout params replace the old ones, so any earlier rule or margin is dropped. For
		// example, yPos 300 puts the button 300 pixels below the top of the root layout, against
		// its right edge.
		synchronized (myWindow) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
	
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				layoutParams.topMargin = yPos;
				myWindow.setLayoutParams(layoutParams);
		}
	}
	@Override
	protected void update() {
	}
	public long getBookmarkID() {
		return myBookmarkID;
	}
	private void showDialogUpdate() {
		if (myBookmarkID >= 0) {
			if (Application instanceof FBReaderApp){
				final FBReaderApp fbReaderApp = (FBReaderApp) Application;
			
				AlertDialog.Builder builder = new AlertDialog.Builder(myWindow
						.getActivity());
				builder.setTitle("Note");
				builder.setMessage("Viết note gì đó ở đây nhé");
				// Set up the input
				final EditText input = new EditText(myWindow.getActivity());
				input.setMinLines(4);
				input.setGravity(Gravity.TOP);
				//Show softKey
				InputMethodManager imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);			
				builder.setView(input);
					
				Bookmark editBookmark = null;
				HashMap<Long, Bookmark> bookmarks = fbReaderApp.getBookmarks();
				// The map's values are scanned for a matching getId(). If none matches, the field
				// stays empty and nothing is selected in the text view.
				for (Bookmark bm : bookmarks.values()) {
					if (myBookmarkID == bm.getId()){
						// The stored note marks line breaks as "&#xA". They become real newlines
						// for editing, and saving writes the edited text back unchanged.
						input.setText(bm.getNote().replaceAll("&#xA", "\n"));						
						editBookmark = bm;
						break;
					}
				}
				if (editBookmark != null) {				
					// Highlights the bookmark's text in the view while its note is being edited.
					fbReaderApp.getTextView().selectNote(editBookmark, fbReaderApp);	
				}
				// Set up the buttons
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								updateBookmark(input.getText().toString());							
								InputMethodManager imm = (InputMethodManager)(
										(FBReaderApp)Application).getFbReader().getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							}
						}).setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								InputMethodManager imm = (InputMethodManager)(
										(FBReaderApp)Application).getFbReader().getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							}
						}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Delete does no bookmark work here; it only runs the
								// "markColorClear" action and hides the keyboard.
								Application.runAction("markColorClear");
								InputMethodManager imm = (InputMethodManager)(
										(FBReaderApp)Application).getFbReader().getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();	
			} else {
				// Reached when the application is not an FBReaderApp, so nothing is edited.
				Toast.makeText(myWindow.getActivity(), "Can not update note!",Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Requires the bookmark to be in the application's map under myBookmarkID. The note is set on
	 * that object, the entry is put back, the bookmark is saved to the collection, and
	 * rebuildBookmark runs after the save.
	 */
	private void updateBookmark(String note){
		Log.d("TAG", "updateBookmark note="+note);
		FBReaderApp fbReaderApp = (FBReaderApp) Application;
			
			Bookmark selectBookmark = fbReaderApp.getBookmarks().get(myBookmarkID);			
			selectBookmark.setNote(note);			
			fbReaderApp.getBookmarks().put(myBookmarkID, selectBookmark);
			fbReaderApp.Collection.saveBookmark(selectBookmark);
			
			fbReaderApp.rebuildBookmark();
	}
	public void setTopMargin(int topMargin) {
		mTopMargin = topMargin;
	}
	public int getTopMargin() {
		return mTopMargin;
	}
	
	@Override
	protected void hide_() {
		super.hide_();
	}
	
	private void showNoteDialog(){
		if (Application instanceof FBReaderApp){
			final FBReaderApp fbReaderApp = (FBReaderApp) Application;
			// The dialog uses a translucent theme with no title. Because it is not cancelable, the
			// back key does not close it, which leaves OK, Cancel and Delete as the ways out.
			final Dialog dialog = new Dialog(myActivity,  android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.note_dialog);
			dialog.setCancelable(false);
			final EditText noteEditText = (EditText) dialog.findViewById(R.id.note_dialog_et);			
			
			Bookmark editBookmark = null;
			//get note
			for (Bookmark bm : fbReaderApp.getBookmarks().values()) {
				if (myBookmarkID == bm.getId()){
					noteEditText.setText(bm.getNote().replaceAll("&#xA", "\n"));						
					editBookmark = bm;
					break;
				}
			}
				
			//Select note on View
			if (editBookmark != null) {				
				fbReaderApp.getTextView().selectNote(editBookmark, fbReaderApp);	
			}
			InputMethodManager imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, forcing it on here. Every button below
			// hides it before dismissing the dialog.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	
			
			Button okButton = (Button) dialog.findViewById(R.id.note_dialog_ok_bt);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// OK saves the field's text as the new note and then closes the dialog.
					updateBookmark(noteEditText.getText().toString());
					InputMethodManager imm = (InputMethodManager) fbReaderApp.getFbReader().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
		            dialog.dismiss();
				}
			});
			
			Button cancelButton = (Button) dialog.findViewById(R.id.note_dialog_cancel_bt);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) fbReaderApp.getFbReader().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
		            dialog.dismiss();
				}
			});
			
			ImageButton deleteButton = (ImageButton) dialog.findViewById(R.id.note_dialog_delete_bt);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Delete runs "markColorClear" through the application instead of removing the
					// bookmark here.
					fbReaderApp.runAction("markColorClear");
					InputMethodManager imm = (InputMethodManager) fbReaderApp.getFbReader().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
		            dialog.dismiss();
				}
			});
			// The delete row is made visible for this dialog.
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.note_dialog_delete_bt_Layout);
			list.setVisibility(View.VISIBLE);
			
			dialog.show();	
		}
	}
}
