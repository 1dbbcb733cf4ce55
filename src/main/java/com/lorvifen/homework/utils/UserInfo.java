/*
 * Keeps the signed-in user in the preferences store and exposes it through one shared object.
 * getInstance() re-reads the preferences on every call, and update() writes the server's fields
 * back and then reloads, so the fields always match what was last stored.
 */
package com.lorvifen.homework.utils;

import com.lorvifen.homework.basicclass.User;
import org.json.JSONObject;
import unnamed.PrefsManager;

/** The signed-in user (userID 0 = nobody), a view of the preferences re-read on every getInstance(). */
public class UserInfo extends User {
	private static UserInfo instance;
	public transient int userID;
	private transient int accountBalance;

	public static synchronized UserInfo getInstance() {
		if (instance == null) instance = new UserInfo();
		instance.load();
		return instance;
	}

	private void load() {
		PrefsManager p = PrefsManager.getInstance();
		try {
			// A non-numeric stored id counts as 0 instead of throwing, and both id fields take the
			// same value.
			userId = Integer.parseInt(p.getString("USER_ID", "0"));
		} catch (NumberFormatException e) {
			userId = 0;
		}
		userID = userId;
		userName = p.getString("USER_NAME", null);
		accountBalance = p.getInt("ACCOUNT_BALANCE", 0);
	}

	public int getAccount_balance() { return accountBalance; }

	/** Stores the server's user data {user_id, user_name, account_balance, user_type}. */
	public void update(JSONObject d) {
		PrefsManager p = PrefsManager.getInstance();
		// Each key falls back to the value currently held, so a JSON without a field keeps the old
		// value; USER_TYPE keeps its stored value, or 10 when none was stored.
		p.putString("USER_ID", String.valueOf(d.optInt("user_id", userID)))
				.putString("USER_NAME", d.optString("user_name", userName))
				.putInt("ACCOUNT_BALANCE", d.optInt("account_balance", accountBalance))
				.putInt("USER_TYPE", d.optInt("user_type", p.getInt("USER_TYPE", 10))).commit();
		load();
	}
}
