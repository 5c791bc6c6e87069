package com.drabelor.ebook.utils.twitter.ops;

import android.os.Handler;
import android.os.Looper;

import com.drabelor.ebook.utils.twitter.IProgressDialogLaucher;
import com.drabelor.ebook.utils.twitter.ITwitterExceptionHandler;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Runs Twitter calls off the main thread: the progress dialog shows while an op runs, and its
 * result or failure comes back on the main thread.
 */
public class TwitterOpHandler {

	/**
	 * Called on the main thread with a Twitter instance that holds the user's access token.
	 */
	public interface ICallbackLogin {
		void perform(Twitter twitter);
	}

	private static final int STATUS_UNAUTHORIZED = 401;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final IProgressDialogLaucher progressDialogLauncher;
	private final ITwitterExceptionHandler exceptionHandler;

	public TwitterOpHandler(IProgressDialogLaucher progressDialogLauncher, ITwitterExceptionHandler exceptionHandler) {
		this.progressDialogLauncher = progressDialogLauncher;
		this.exceptionHandler = exceptionHandler;
	}

	/**
	 * Call from the main thread. When Twitter refuses the credentials (401) and authCallback is
	 * not null, the exception handler gets authCallback to sign in again; any other failure goes
	 * to its handle method.
	 */
	public <T> void execute(final ITwitterOp<T> op, final IAuthCallback authCallback) {
		progressDialogLauncher.showProgressDialog(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final T response = op.perform();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialogLauncher.showProgressDialog(false);
							op.onSuccess(response);
						}
					});
				} catch (final TwitterException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialogLauncher.showProgressDialog(false);
							if (e.getStatusCode() == STATUS_UNAUTHORIZED && authCallback != null) {
								exceptionHandler.handleAuthorizationException(authCallback);
							} else {
								exceptionHandler.handle(e);
							}
						}
					});
				}
			}
		}).start();
	}
}
