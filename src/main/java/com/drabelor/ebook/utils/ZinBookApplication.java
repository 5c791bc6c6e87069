package com.drabelor.ebook.utils;

import android.app.Application;

import org.geometerplus.zlibrary.core.library.ZLibrary;

/**
 * The application object, reachable from code that has no Context of its own. It gives the reader
 * library its context, so that every reader screen sees the app's books folder from the start.
 */
public class ZinBookApplication extends Application {
	private static ZinBookApplication mInstance;

	public static ZinBookApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ZLibrary.init(this);
	}
}
