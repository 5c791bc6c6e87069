package com.drabelor.ebook.utils;

import android.app.Application;

/**
 * The application object, reachable from code that has no Context of its own.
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
	}
}
