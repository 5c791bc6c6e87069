/*
 * Reader action that hides the application's active popup and then the mark-color popup, which it
 * looks up by ID.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class MarkColorCloseAction extends FBAndroidAction {

	private FBReaderApp myReader;

	MarkColorCloseAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		myReader = fbreader;
	}

	@Override
	protected void run(Object... params) {
		myReader.hideActivePopup();
		((MarkColorPopup) myReader.getPopupById(MarkColorPopup.ID)).hide();
	}

}
