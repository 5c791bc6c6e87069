/*
 * Stand-in for the e-book reader's ZLibrary: the platform object giving the display metrics and
 * the Android context the options are stored in. The application calls init(Context).
 */
package org.geometerplus.zlibrary.core.library;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ZLibrary {
	private static ZLibrary ourInstance;

	public static ZLibrary Instance() {
		return ourInstance;
	}

	public static void init(Context context) {
		ourInstance = new ZLibrary(context.getApplicationContext());
	}

	private final Context myContext;

	private ZLibrary(Context context) {
		myContext = context;
	}

	public Context getContext() {
		return myContext;
	}

	private DisplayMetrics metrics() {
		return myContext.getResources().getDisplayMetrics();
	}

	public int getDisplayDPI() {
		return metrics().densityDpi;
	}

	public int getPixelWidth() {
		return metrics().widthPixels;
	}

	public int getPixelHeight() {
		return metrics().heightPixels;
	}
}
