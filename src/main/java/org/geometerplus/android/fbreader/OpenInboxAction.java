/*
 * Action that opens the inbox by calling showInbox on the reader activity it was built with.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class OpenInboxAction extends FBAndroidAction 
{
	public OpenInboxAction(FBReader baseActivity, FBReaderApp fbreader) 
	{
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object ... params) 
	{
			BaseActivity.showInbox();	
	}
}
