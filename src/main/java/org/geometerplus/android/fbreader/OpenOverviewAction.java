/*
 * Action that opens the overview screen for the current book, passing the open book file's path
 * and the reader activity.
 */
package org.geometerplus.android.fbreader;

import com.drabelor.ebook.ui.OverviewActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class OpenOverviewAction extends FBAndroidAction {
	public OpenOverviewAction(FBReader baseActivity, FBReaderApp fbreader) 
	{
		super(baseActivity, fbreader);
	}
	
	@Override
	protected void run(Object ... params) 
	{
		String path = Reader.Model.Book.File.getPath();
		OverviewActivity.openBook(path, BaseActivity);	
	}
}
