/*
 * Stand-in for the e-book reader's PopupPanel: a popup over the page, shown in a PopupWindow in
 * the reader activity's root layout. Its window is built by createControlPanel the first time it
 * is shown; showing makes it visible, hiding makes it GONE.
 */
package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public abstract class PopupPanel extends ZLApplication.PopupPanel {
	/**
	 * The text position when the popup was opened; null while it is closed.
	 */
	public ZLTextPosition StartPosition;

	protected PopupWindow myWindow;
	protected FBReader myActivity;
	protected RelativeLayout myRoot;

	protected PopupPanel(ZLApplication application) {
		super(application);
	}

	protected final FBReaderApp getReader() {
		return (FBReaderApp)Application;
	}

	/**
	 * The activity and root layout the popup's window is built in.
	 */
	public void setPanelInfo(FBReader activity, RelativeLayout root) {
		myActivity = activity;
		myRoot = root;
	}

	protected final void initPosition() {
		if (StartPosition == null) {
			StartPosition = new ZLTextFixedPosition(getReader().getTextView().getStartCursor());
		}
	}

	/**
	 * Stores the position when it moved while the popup was open.
	 */
	protected final void storePosition() {
		if (StartPosition != null && !StartPosition.equals(getReader().getTextView().getStartCursor())) {
			getReader().storePosition();
		}
		StartPosition = null;
	}

	public abstract void createControlPanel(FBReader activity, RelativeLayout root);

	@Override
	protected void show_() {
		if (myActivity != null) {
			createControlPanel(myActivity, myRoot);
		}
		if (myWindow != null) {
			myWindow.show();
		}
	}

	@Override
	protected void hide_() {
		storePosition();
		if (myWindow != null) {
			myWindow.hide();
		}
	}
}
