/*
 * Stand-in for the e-book reader's PopupButton: a small popup shown through showButton; the
 * reader activity registers it with addButton after building it.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class PopupButton extends PopupPanel {
	protected PopupButton(ZLApplication application) {
		super(application);
	}
}
