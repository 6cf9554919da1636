/*
 * Finds the device account of type se.tele10.android.account that belongs to the signed-in user,
 * and stores per-account data on it. The no-argument lookup reads the username from shared
 * preferences and passes it to the name-based lookup. The key update builds on the no-argument
 * lookup, so a missing or unmatched account surfaces as AccountException.
 */
package se.valtatix.android.otg.shared.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class AccountUtils
{

	private static final Logger LOG = LoggerFactory.getLogger(AccountUtils.class);

	public static Account getAccount(final Context context) throws AccountException {
		String username = Utils.getPreferenceString(context, "tvx-username", null);

		// With no stored username, an account is chosen only when exactly one of this type exists;
		// zero or several accounts both end in AccountException.
		if (username == null) {
			AccountManager accountManager = AccountManager.get(context);
			final Account[] accounts = accountManager.getAccountsByType("se.tele10.android.account");
			if (accounts.length == 1) {
				LOG.trace("username was null in sharedpreferences, so returning the only existing account");
				return accounts[0];
			}
			throw new AccountException("Failed to find account username, user not logged in?");
		} else {
			Account account = getAccount(context, username);

			if (account != null) {
				return account;
			}

			throw new AccountException("Could not fetch account for: *" + username + "*");
		}
	}

	public static final Account getAccount(final Context context, final String username) {
		AccountManager accountManager = AccountManager.get(context);
		final Account[] accounts = accountManager.getAccountsByType("se.tele10.android.account");

		if (Utils.isSonySmartPhone()) {
			for (final Account account : accounts) {
				LOG.debug("Looking for an account and comparing it with another account in accountutils - getaccount");
				// Matching here is by substring: for username "alice", the text "alice\n" contains
				// an account named "alice", and it would also contain one named "ali".
				if ((username+"\n").contains(account.name)) {
					// On Sony devices, also accept an account name contained in the username followed by a newline
					return account;
				}
			}
		}

		// Exact-name match for all devices; returns null, not an exception, when no account name
		// equals the username.
		for (final Account account : accounts) {
			if (username.equals(account.name)) {
				return account;
			}
		}

		return null;
	}

	public static void updateAccountLoggedInKey(final Context context, final ExtensionEntityKey key) throws AccountException, NullPointerException
	{
		AccountManager accountManager = AccountManager.get(context);
		Account account = AccountUtils.getAccount(context);
		accountManager.setUserData(account, "ExtensionEntityKey", key.getKey());
	}

}
