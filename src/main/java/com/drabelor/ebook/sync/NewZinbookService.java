/*
 * Runs a single server call per intent on the IntentService worker thread. The static startService
 * packs the parameters, request type, server method name and a ResultReceiver into an intent. The
 * worker unpacks them, makes a blocking RestHelper call and sends the raw response back through
 * that receiver.
 */
package com.drabelor.ebook.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.drabelor.ebook.rest.RestHelper;
import com.drabelor.ebook.sync.process.ParcelableNameValuePair;

import java.util.ArrayList;

public class NewZinbookService extends IntentService {
	private static final String TAG = "NewZinbookService";

	public NewZinbookService() {
		super("NewZinbookService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		performCallServer(intent);
	}

	/**
	 * The extra keys read here must match the ones startService writes.
	 */
	private void performCallServer(Intent intent) {
		ArrayList<ParcelableNameValuePair> parcelableNameValuePair = intent
				.getParcelableArrayListExtra("parcel_data");
		ResultReceiver receiver = intent
				.getParcelableExtra("callback");
		String methodName = intent.getExtras().getString("KEY_METHOD_NAME");
		int type = intent.getExtras().getInt("type_request");

		// Blocks the worker thread until the server answers, so intents queued behind this one
		// wait.
		String result = RestHelper.callServer(methodName, type,
				parcelableNameValuePair);
		Bundle data = new Bundle();
		data.putString("return_code", result);
		data.putInt("type_request", type);
		// The request type doubles as the result code, and the bundle repeats it under
		// type_request. A null result is still sent.
		receiver.send(type, data);
	}

	/**
	 * The receiver must be non-null, because both the worker and the failure path call send on it.
	 */
	public static void startService(Context context,
			ArrayList<ParcelableNameValuePair> parcelableNameValuePair,
			ResultReceiver resultProcessor, int type, String methodName) {
		Intent intent = new Intent(context, NewZinbookService.class);
		intent.putExtra("parcel_data", parcelableNameValuePair);
		intent.putExtra("type_request", type);
		intent.putExtra("KEY_METHOD_NAME", methodName);
		intent.putExtra("callback", resultProcessor);
		intent.setClass(context, NewZinbookService.class);

		// If the service cannot start, the caller's receiver gets the type with no response.
		try {
			context.startService(intent);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			Bundle data = new Bundle();
			data.putInt("type_request", type);
			resultProcessor.send(type, data);
		}
	}

}
