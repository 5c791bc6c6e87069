/*
 * The book's status is set to Downloading and broadcast before the transfer begins, and set and
 * broadcast again at the end as downloaded or failed. A download counts as a preview when the
 * reference-type extra is the BookDemo URL type. The data is written to a sibling ".part" file and
 * renamed to the out-path only once the whole body has been read.
 */
package org.geometerplus.android.fbreader.network;

import android.app.IntentService;
import android.content.Intent;

import com.drabelor.ebook.library.BookStatus;
import com.drabelor.ebook.library.LibraryBiz;

import org.geometerplus.fbreader.network.urlInfo.UrlInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a book link into the out-path it is given, keeps the book's status in LibraryBiz and
 * tells the screens through the download-status broadcast.
 */
public class BookDownloaderService extends IntentService {
	public static final String STATUS_DOWNLOADING = "com.drabelor.ebook.BookDownloading";
	public static final String STATUS_DOWNLOADED = "com.drabelor.ebook.BookDownloaded";
	public static final String STATUS_FAILED = "com.drabelor.ebook.BookDownloadFailed";

	public BookDownloaderService() {
		super("BookDownloaderService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String bookId = intent.getStringExtra("com.drabelor.ebook.BookId");
		String outPath = intent.getStringExtra("com.drabelor.ebook.BookDownloadOutPath");
		boolean preview = intent.getSerializableExtra("org.geometerplus.android.fbreader.network.ReferenceType") == UrlInfo.Type.BookDemo;
		LibraryBiz library = LibraryBiz.getInstance();

		library.setBookStatus(bookId, BookStatus.Downloading, preview);
		sendStatus(STATUS_DOWNLOADING, bookId, preview);
		File file = new File(outPath);
		// Until the rename, only the ".part" file holds data, so the out-path never holds a
		// partial book.
		File part = new File(outPath + ".part");
		boolean done = false;
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(intent.getData().toString()).openConnection();
			try {
				// Any response other than 200 leaves done false, so the download ends as failed.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buffer = new byte[8192];
						int n;
						// Copies 8 KB at a time until read returns -1 at the end of the stream.
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					// A failed rename also counts as a failed download.
					done = part.renameTo(file);
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!done) {
			// Removes whatever partial data a failed or interrupted transfer left behind.
			part.delete();
		}
		// After a failure the status goes back to NotYetDownloaded rather than staying
		// Downloading.
		library.setBookStatus(bookId, done ? BookStatus.Downloaded : BookStatus.NotYetDownloaded, preview);
		sendStatus(done ? STATUS_DOWNLOADED : STATUS_FAILED, bookId, preview);
	}

	private void sendStatus(String status, String bookId, boolean preview) {
		// Each status broadcast carries the status, the book id and the preview flag.
		Intent intent = new Intent("com.drabelor.ebook.BookDownloadStatusIntent");
		intent.putExtra("com.drabelor.ebook.BookDownloadStatus", status);
		intent.putExtra("com.drabelor.ebook.BookId", bookId);
		intent.putExtra("com.drabelor.ebook.PreviewBook", preview);
		sendBroadcast(intent);
	}
}
