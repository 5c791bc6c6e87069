/*
 * Hands the account framework the binder of one lazily created authenticator, but only for the
 * authenticator intent action; any other action gets null.
 */
package com.drabelor.ebook.sync.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AccountAuthenticatorService extends Service {
	/**
	 * Static, so all instances of this service share one authenticator.
	 */
	private static Authenticator mAuthenticator = null;

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
			ret = getAuthenticator().getIBinder();
		return ret;
	}

	private Authenticator getAuthenticator() {
		if (null == mAuthenticator)
			mAuthenticator = new Authenticator(this);
		return mAuthenticator;
	}
}
