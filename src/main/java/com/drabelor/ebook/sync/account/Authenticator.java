/*
 * Account-manager authenticator for the app's account type; it checks no credentials itself and
 * answers from the sign-in stored by AccountUtils. Adding an account, or asking for a token while
 * the stored token is empty, returns a bundle whose intent opens SignInActivity carrying the
 * response object; otherwise the stored token is returned directly.
 */
package com.drabelor.ebook.sync.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabelor.ebook.constants.Constant;
import com.drabelor.ebook.json.model.LoginData;
import com.drabelor.ebook.ui.SignInActivity;
import com.drabelor.ebook.utils.AccountUtils;

/**
 * The authenticator of the "com.drabelor.ebook.account" accounts: adding one opens the sign-in
 * screen, and the auth token is the signed-in account's token.
 */
public class Authenticator extends AbstractAccountAuthenticator {
	private final Context mContext;

	public Authenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) throws NetworkErrorException {
		return signInIntent(response);
	}

	/**
	 * With nobody signed in, the bundle carries the sign-in screen instead of a token.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) throws NetworkErrorException {
		LoginData data = AccountUtils.getDataLogin(mContext);
		// getDataLogin gives "" rather than null when no token is stored, so the length test is
		// what detects a signed-out user.
		if (data.token == null || data.token.length() == 0) {
			return signInIntent(response);
		}
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		// The type comes from the app's constant rather than from account.type, and the name comes
		// from the account that was asked about.
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, Constant.ACCOUNT_TYPE);
		result.putString(AccountManager.KEY_AUTHTOKEN, data.token);
		return result;
	}

	private Bundle signInIntent(AccountAuthenticatorResponse response) {
		Intent intent = new Intent(mContext, SignInActivity.class);
		// Passing the response along lets the sign-in screen report its result to the caller
		// waiting on the account manager.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Editing properties is refused outright, while the three methods below return null
		// instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
			throws NetworkErrorException {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
			throws NetworkErrorException {
		Bundle result = new Bundle();
		// Every feature query is answered with false, whatever features are asked for.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
