/*
 * Opens locally stored books in the bundled FBReader activity and starts downloads through
 * FBReader's BookDownloaderService. Both public methods ask LibraryBiz for the file path using the
 * book id and the preview flag. Preview and full copies are therefore looked up at, and downloaded
 * to, the path it returns for each flag. openBookFromFile returns false without launching anything
 * when no file exists at that path.
 */
package com.drabelor.ebook.readercaller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.drabelor.ebook.json.model.Book;
import com.drabelor.ebook.library.LibraryBiz;
import com.drabelor.ebook.rest.RestHelper;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.network.BookDownloader;
import org.geometerplus.android.fbreader.network.BookDownloaderService;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;

public class FbReaderCaller {
    /**
     * @param context
     * @param bookPath : path of the book file
     * @param isPreview : Preview or Full version
     */
    private static void openBookFromFile(Context context, String bookPath, boolean isPreview) {
        // Uri.fromFile turns the path into a "file" scheme URI, which is set as the data of the
        // VIEW intent.
        final Uri uri = Uri.fromFile(new File(bookPath));
        Log.i("zinbook", "Openning: " + uri.toString());
        // FLAG_ACTIVITY_CLEAR_TOP brings an FBReader instance already in the task to the front and
        // clears the activities above it. The "fbreader.preview" extra carries the preview flag.
        context.startActivity(new Intent(context, FBReader.class)
            .setAction("android.fbreader.action.VIEW")
            .setData(uri)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("fbreader.preview", isPreview));
    }

    /**
     * @param bookId
     * @param outPath : path the book file is written to
     * @param title
     * @param isPreview : Demo or full-version
     */
    private static boolean downloadBook(Context context, String bookId, String outPath, String title, boolean isPreview) {
        // RestHelper picks the link for the demo or the full book from the preview flag.
        String linkdownload = RestHelper.getDownloadLink(bookId, isPreview);
        Log.i("zinbook", "Downloading: " + linkdownload);

        final Uri uri = Uri.parse(linkdownload);
        boolean doDownload = false;
        // Starts the service only when BookDownloader accepts the URI; otherwise nothing is
        // started and false is returned.
        if (uri != null  && BookDownloader.acceptsUri(uri)) {
            final Intent intent = new Intent(
                Intent.ACTION_VIEW, uri, context, BookDownloaderService.class
            );
            // The output path and book id travel as extras, so the service writes the file where
            // openBookFromFile will look for it.
            intent.putExtra("com.drabelor.ebook.BookDownloadOutPath", outPath);
            intent.putExtra("com.drabelor.ebook.BookId", bookId);
            intent.putExtra("org.geometerplus.android.fbreader.network.Title", title);
            intent.putExtra("org.geometerplus.android.fbreader.network.ReferenceType", isPreview ? UrlInfo.Type.BookDemo : UrlInfo.Type.Book);
            // Only for an epub-scheme link does the intent also carry the BookFormat extra.
            if("epub".equals(uri.getScheme())) {
                uri.buildUpon().scheme("http").build();
                intent.putExtra("org.geometerplus.android.fbreader.network.BookFormat", 4);
            }
            
            context.startService(intent);
            doDownload = true;
        }
        return doDownload;
    }
    
    /**
     * Returns false when the file is missing, so a caller can start downloadBook instead. It
     * returns true once the reader activity has been launched.
     */
    public static boolean openBookFromFile(Context context, Book mBook, boolean isPreview) {
        String bookPath = LibraryBiz.getInstance().getBookPath(mBook.bookId, isPreview);
        File file = new File(bookPath);
        if (!file.exists()) return false;
        FbReaderCaller.openBookFromFile(context, bookPath, isPreview);
        return true;
    }
    
    /**
     * Download book
     * @param context
     * @param mBook
     * @param isPreview : Demo or full-version
     */
    public static void downloadBook(Context context, Book mBook, boolean isPreview) {
        // The path comes from the same LibraryBiz lookup that openBookFromFile uses, so a finished
        // download is found by a later open with the same preview flag.
        String bookPath = LibraryBiz.getInstance().getBookPath(mBook.bookId, isPreview);
        downloadBook(context, mBook.bookId, bookPath, mBook.title, isPreview);
    }

}
