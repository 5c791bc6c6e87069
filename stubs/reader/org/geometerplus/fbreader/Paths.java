/*
 * Stand-in for the e-book reader's Paths: the stored books folder, by default the app's external
 * files folder, where the store keeps its books.
 */
package org.geometerplus.fbreader;

import android.content.Context;

import java.io.File;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public abstract class Paths {
	public static ZLStringOption BooksDirectoryOption() {
		return new ZLStringOption("Files", "BooksDirectory", defaultBooksDirectory());
	}

	private static String defaultBooksDirectory() {
		final ZLibrary library = ZLibrary.Instance();
		if (library == null) {
			return "/sdcard/Books";
		}
		final Context context = library.getContext();
		final File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}
}
