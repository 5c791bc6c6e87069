package com.drabelor.ebook.utils.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenritia.drabelor.ebook.R;
import com.drabelor.ebook.utils.twitter.data.ITwitter4jStorage;
import com.drabelor.ebook.utils.twitter.data.TwitterAccessToken;
import com.drabelor.ebook.utils.twitter.ops.IAuthCallback;
import com.drabelor.ebook.utils.twitter.ops.IResultCallback;
import com.drabelor.ebook.utils.twitter.ops.ITwitterOp;
import com.drabelor.ebook.utils.twitter.ops.TwitterOpHandler;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs the user in to Twitter with OAuth: a request token, the authorize page in a WebView
 * dialog, the verifier Twitter hands back on the callback URL, then the access token, which is kept
 * in the storage until logOut.
 * The consumer key and secret and the Twitter URLs come from twitter4j's own settings
 * (twitter4j.properties or the twitter4j.* system properties).
 */
public class Twitter4jModel {
	private static final String TAG = "Twitter4jModel";

	/**
	 * Twitter sends the user back here from the authorize page. The WebView catches it, so no
	 * activity has to handle the scheme.
	 */
	public static final String CALLBACK_URL = "drabelor-ebook://twitter-callback";
	private static final String PARAM_VERIFIER = "oauth_verifier";

	private final ITwitter4jStorage storage;

	public Twitter4jModel(ITwitter4jStorage storage) {
		this.storage = storage;
	}

	/**
	 * A kept access token is checked with Twitter first; when Twitter no longer accepts it, it
	 * is dropped and the user signs in again. callbackLogin runs on the main thread.
	 */
	public void loginTwitter(final Activity activity, final TwitterOpHandler.ICallbackLogin callbackLogin) {
		ActivityUi ui = new ActivityUi(activity);
		TwitterOpHandler opHandler = new TwitterOpHandler(ui, ui);
		TwitterAccessToken savedToken = storage.getTwitterAccessToken();
		if (savedToken == null) {
			authorize(activity, opHandler, callbackLogin);
			return;
		}
		final Twitter twitter = newTwitter();
		twitter.setOAuthAccessToken(new AccessToken(savedToken.getToken(), savedToken.getTokenSecret()));
		opHandler.execute(new ITwitterOp<User>() {
			@Override
			public User perform() throws TwitterException {
				return twitter.verifyCredentials();
			}

			@Override
			public void onSuccess(User response) {
				callbackLogin.perform(twitter);
			}
		}, new IAuthCallback() {
			@Override
			public void perform(TwitterOpHandler twitterOpHandler) {
				authorize(activity, twitterOpHandler, callbackLogin);
			}
		});
	}

	public void logOut() {
		storage.removeTwitterAccessToken();
		// The authorize page's cookies would otherwise sign the same Twitter user in again
		// without asking.
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * A new configuration each time, so the settings in force now are used.
	 */
	private Twitter newTwitter() {
		return new TwitterFactory(new ConfigurationBuilder().build()).getInstance();
	}

	private void authorize(final Activity activity, final TwitterOpHandler opHandler,
			final TwitterOpHandler.ICallbackLogin callbackLogin) {
		final Twitter twitter = newTwitter();
		opHandler.execute(new ITwitterOp<RequestToken>() {
			@Override
			public RequestToken perform() throws TwitterException {
				return twitter.getOAuthRequestToken(CALLBACK_URL);
			}

			@Override
			public void onSuccess(final RequestToken requestToken) {
				showAuthorizationPage(activity, requestToken.getAuthorizationURL(), new IResultCallback<String>() {
					@Override
					public void perform(final String verifier) {
						opHandler.execute(new ITwitterOp<AccessToken>() {
							@Override
							public AccessToken perform() throws TwitterException {
								// Also puts the access token into twitter.
								return twitter.getOAuthAccessToken(requestToken, verifier);
							}

							@Override
							public void onSuccess(AccessToken accessToken) {
								storage.saveTwitterAccessToken(new TwitterAccessToken(accessToken.getToken(),
										accessToken.getTokenSecret()));
								callbackLogin.perform(twitter);
							}
						}, null);
					}
				});
			}
		}, null);
	}

	/**
	 * Shows Twitter's authorize page and hands on the verifier from the callback URL. When the
	 * user turns the app down, Twitter calls back without a verifier and the sign-in ends there.
	 */
	private void showAuthorizationPage(Activity activity, String authorizationUrl,
			final IResultCallback<String> verifierCallback) {
		if (activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.login_twitter);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter(PARAM_VERIFIER);
				if (verifier != null) {
					verifierCallback.perform(verifier);
				} else {
					Log.i(TAG, "Twitter sign-in declined");
				}
				return true;
			}
		});
		dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
		webView.loadUrl(authorizationUrl);
	}

	/**
	 * The progress dialog and the error messages of one sign-in, shown over its activity.
	 */
	private class ActivityUi implements IProgressDialogLaucher, ITwitterExceptionHandler {
		private final Activity activity;
		private ProgressDialog progressDialog;

		ActivityUi(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void showProgressDialog(boolean toShow) {
			if (toShow) {
				if (progressDialog == null && !activity.isFinishing()) {
					progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true);
				}
			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		/**
		 * The kept access token is no longer accepted: it is dropped before signing in again.
		 */
		@Override
		public void handleAuthorizationException(IAuthCallback authCallback) {
			storage.removeTwitterAccessToken();
			authCallback.perform(new TwitterOpHandler(this, this));
		}

		@Override
		public void handle(TwitterException e) {
			Log.e(TAG, "Twitter sign-in failed: " + e.getStatusCode(), e);
			Toast.makeText(activity, e.isCausedByNetworkIssue() ? R.string.error_network : R.string.alert_title_error_login,
					Toast.LENGTH_SHORT).show();
		}
	}
}
