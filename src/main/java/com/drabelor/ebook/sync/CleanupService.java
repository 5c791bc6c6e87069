/*
 * Puts book records that say "in progress" or "present" back in line with reality. For demo books
 * first and then regular books, it returns every book marked Downloading to NotYetDownloaded. It
 * does the same for each book marked Downloaded whose file no longer exists. The work runs on the
 * IntentService worker thread.
 */
package com.drabelor.ebook.sync;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;

import java.io.File;
import java.util.List;

public class CleanupService extends IntentService
{
    private static final String TAG = "CleanupService";
    
    public CleanupService()
    {
        super("CleanupService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        cleanUp(true);
        cleanUp(false);
    }
    
    private void cleanUp(boolean isDemo)
    {
        LibraryBiz biz = LibraryBiz.getInstance();
        // Any book still marked Downloading when this runs is treated as an interrupted download.
        List<String> bookIds = biz.getAllByStatus(BookStatus.Downloading, isDemo);
        Log.i(TAG, "downloading count: " + bookIds.size() + ", demo: " + isDemo);
        for (String bookId : bookIds)
        {
            biz.setBookStatus(bookId, BookStatus.NotYetDownloaded, isDemo);
            Log.i(TAG, "CleanUp downloading: " + bookId + ", demo: " + isDemo);
        }

        bookIds = biz.getAllByStatus(BookStatus.Downloaded, isDemo);
        Log.i(TAG, "downloaded count: " + bookIds.size() + ", demo: " + isDemo);
        for (String bookId : bookIds)
        {
            // If the path lookup or the file check throws, that book is skipped silently and keeps
            // its Downloaded status.
            try
            {
                File f = new File(biz.getBookPath(bookId, isDemo));
                if (!f.exists())
                {
                    biz.setBookStatus(bookId, BookStatus.NotYetDownloaded, isDemo);
                    Log.i(TAG, "CleanUp downloaded: " + bookId + ", demo: " + isDemo);
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
