/*
 * Keeps the signed-in account in one private preferences file and rebuilds it on demand: login
 * writes every field in one commit, getDataLogin reads them back with empty defaults, updateToken
 * replaces only the token and signOut wipes the file.
 */
package com.drabelor.ebook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabelor.ebook.json.model.LoginData;

/**
 * The signed-in account, kept in the "Drabelor" preferences that other screens read directly.
 */
public class AccountUtils {
	private static final String PREFS = "Drabelor";

	public interface AuthenticateCallback {
		boolean shouldCancelAuthentication();

		void onAuthTokenAvailable(String authToken);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * isZinbookLogin is true for an e-mail account, false for a Facebook or Twitter one.
	 */
	public static void login(Context context, LoginData data, boolean isZinbookLogin) {
		// commit writes synchronously, so a getDataLogin right after login already sees the new
		// values; the balance is narrowed to float here.
		getPreferences(context).edit()
				.putString("token", data.token)
				.putString("email", data.email)
				.putString("first_name", data.firstName)
				.putString("last_name", data.lastName)
				.putString("birthday", data.birthday)
				.putInt("gender", data.gender)
				.putFloat("acc_balance", (float) data.accBalance)
				.putBoolean("iszinbooklogin", isZinbookLogin)
				.commit();
	}

	/**
	 * Never null: with no account stored its fields are empty.
	 */
	public static LoginData getDataLogin(Context context) {
		SharedPreferences share = getPreferences(context);
		LoginData data = new LoginData();
		data.token = share.getString("token", "");
		data.email = share.getString("email", "");
		data.firstName = share.getString("first_name", "");
		data.lastName = share.getString("last_name", "");
		data.birthday = share.getString("birthday", "");
		data.gender = share.getInt("gender", 0);
		data.accBalance = share.getFloat("acc_balance", 0);
		return data;
	}

	public static String getName(Context context) {
		LoginData data = getDataLogin(context);
		// Example: first "Ann" and last "" give "Ann ", trimmed to "Ann"; when both are empty the
		// e-mail is returned, which is "" if nothing is stored.
		String name = (data.firstName + " " + data.lastName).trim();
		return name.length() > 0 ? name : data.email;
	}

	public static void updateToken(Context context, String token) {
		getPreferences(context).edit().putString("token", token).commit();
	}

	public static void signOut(Context context) {
		// clear removes every key in the file, including the login-kind flag, not just the account
		// fields.
		getPreferences(context).edit().clear().commit();
	}
}
