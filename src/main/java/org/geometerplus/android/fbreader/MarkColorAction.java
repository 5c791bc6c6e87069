/*
 * Reader action that shows the mark-color popup and moves it into place, enabling its clear button
 * only when text is selected and a color has been applied.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class MarkColorAction extends FBAndroidAction {

	private FBReaderApp myReader;

	/**
	 * Set true by MarkColorFillAction and false by MarkColorClearAction; being static, all
	 * instances share it.
	 */
	public static boolean doMarkColor = false;

	public MarkColorAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		myReader = fbreader;

	}

	@Override
	protected void run(Object... params) {
		myReader.showPopup(MarkColorPopup.ID, false);
		((MarkColorPopup) myReader.getPopupById(MarkColorPopup.ID)).move();
		if (myReader.getTextView().getSelection() != null && doMarkColor) {
			((MarkColorPopup) myReader.getPopupById(MarkColorPopup.ID))
					.enableButton("markColorClear");
		} else {
			((MarkColorPopup) myReader.getPopupById(MarkColorPopup.ID))
					.disableButton("markColorClear");
		}
	}

}
