/*
 * Lazily created singleton that passes each LoginData given to setData to the listeners registered
 * at that moment; it keeps no copy, so a listener added later hears only later calls.
 */
package com.drabelor.ebook.json.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest profile from the server; each listener is told when it changes.
 */
public class ProfileModel {
	private static ProfileModel mInstance;
	private final List<OnDataChangeListener> mListeners = new ArrayList<OnDataChangeListener>();

	public static synchronized ProfileModel getInstance() {
		if (mInstance == null) {
			mInstance = new ProfileModel();
		}
		return mInstance;
	}

	public synchronized void addListener(OnDataChangeListener listener) {
		mListeners.add(listener);
	}

	public synchronized void removeListener(OnDataChangeListener listener) {
		mListeners.remove(listener);
	}

	public void setData(LoginData data) {
		List<OnDataChangeListener> listeners;
		synchronized (this) {
			// Copied under the lock so a listener may add or remove listeners while it is being
			// notified, and the callbacks run outside the lock.
			listeners = new ArrayList<OnDataChangeListener>(mListeners);
		}
		for (OnDataChangeListener listener : listeners) {
			listener.onDataChange(data);
		}
	}
}
