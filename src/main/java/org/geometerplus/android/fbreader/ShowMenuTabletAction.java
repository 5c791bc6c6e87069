/*
 * Action that toggles the tablet menu state by calling switchStateMenuTablet on the reader
 * activity.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowMenuTabletAction extends FBAndroidAction
{
	ShowMenuTabletAction(FBReader baseActivity, FBReaderApp fbreader) 
	{
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object ... params) 
	{
		BaseActivity.switchStateMenuTablet();
	}
}
