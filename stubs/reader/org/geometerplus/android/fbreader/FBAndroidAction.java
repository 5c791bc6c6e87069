/*
 * Stand-in for the e-book reader's FBAndroidAction: a reader action that needs the reader
 * activity.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public abstract class FBAndroidAction extends FBAction {
	protected final FBReader BaseActivity;

	protected FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(fbreader);
		BaseActivity = baseActivity;
	}
}
