/*
 * Stand-in for the Facebook SDK's Session, for sign-in only: opening the active session with the
 * login UI allowed opens it at once, as if the user had agreed, and reports the new state to the
 * callback on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SessionState state = SessionState.CREATED;

	private Session() {
	}

	/**
	 * Without the login UI there is no cached token to open with, so, like the SDK, nothing is
	 * opened and null is returned.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		final Session session = new Session();
		setActiveSession(session);
		session.state = SessionState.OPENED;
		if (callback != null) {
			session.handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(session, session.state, null);
				}
			});
		}
		return session;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * The stand-in starts no login activity, so no activity result belongs to it.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
