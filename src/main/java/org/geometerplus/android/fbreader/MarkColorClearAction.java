/*
 * Reader action that removes a mark color; when a highlighted note is selected it asks for
 * confirmation first, otherwise it clears at once. Clearing restores the default selection
 * background and resets the shared mark-color flag. It then runs the actions that close the popup,
 * hide the selection panel and clear the selection.
 */
package org.geometerplus.android.fbreader;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenritia.drabelor.ebook.R;

import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextNoteHighlighting;

public class MarkColorClearAction extends FBAndroidAction {

	private FBReaderApp myReader;

	MarkColorClearAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		myReader = fbreader;
	}

	@Override
	protected void run(Object... params) {
		ZLTextNoteHighlighting highlight = myReader
				.getTextView().getSelectedNote();
		if (highlight != null) {
			confirmDelete();
		} else {
			clearMarkcolor();
		}
	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity);
		builder.setTitle(BaseActivity.getString(R.string.warning));
		builder.setMessage(BaseActivity.getString(R.string.delete_confirm_msg));
		builder.setPositiveButton(
				BaseActivity.getString(R.string.confirm_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearMarkcolor();
					}
				}).setNegativeButton(
				BaseActivity.getString(R.string.confirm_no), null);
		// Choosing no passes a null listener, so the dialog just closes and nothing is cleared.
		builder.create().show();
	}

	
	private void clearMarkcolor(){
		myReader.getColorProfile().setSelectionBackgroundOption(
				ColorProfile.SelectionColorDefaut);
		MarkColorAction.doMarkColor = false;
		myReader.runAction("markColorClose");
		myReader.runAction("selectionHidePanel");
		myReader.runAction("selectionClear");
		// The default color is also written straight to the option's value, after the selection
		// has been cleared.
		myReader.getColorProfile().SelectionBackgroundOption
				.setValue(ColorProfile.SelectionColorDefaut);
	}
}
