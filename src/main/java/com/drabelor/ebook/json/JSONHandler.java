package com.drabelor.ebook.json;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns a JSON response into content-provider operations for the caller to apply.
 */
public abstract class JSONHandler {
	protected final Context mContext;

	public JSONHandler(Context context) {
		mContext = context;
	}

	public abstract ArrayList<ContentProviderOperation> parse(String json) throws IOException;
}
