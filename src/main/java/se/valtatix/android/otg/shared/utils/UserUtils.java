/*
 * Reports whether a user account is available, and drives the system add-account flow for the
 * se.tele10.android.account type, reporting the outcome through SignInListener. Sign-in status
 * relies on AccountUtils.getAccount. Sign-in success is confirmed by finding the newly created
 * account by name on the device before the listener is told true.
 */
package se.valtatix.android.otg.shared.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserUtils {
    /**
     * Callback for signInUser, given true only when the authenticator reported success and the new
     * account was then found on the device; false otherwise.
     */
    public interface SignInListener {
        void success(boolean success);
    }

    private static final Logger LOG = LoggerFactory.getLogger(UserUtils.class);

    public static boolean isUserSignedIn(Context context) {
        try {
            // AccountUtils.getAccount throws rather than returning null when no account matches,
            // so the catch below is what yields false.
            return AccountUtils.getAccount(context) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void signInUser(final Activity activity, final SignInListener listener) {
        final AccountManager accountManager = AccountManager.get(activity);
        Bundle options = new Bundle();
        options.putBoolean("EXTRA_FROM_SHARE", true);
        // Passing the activity lets the account manager launch the authenticator's screen itself;
        // with a null handler the callback runs on the main thread.
        accountManager.addAccount("se.tele10.android.account", null, null, options, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // getResult waits for the flow to finish and throws the checked exceptions
                    // caught below on cancellation, authenticator failure or I/O errors.
                    boolean success = future.getResult().getBoolean("se.tele10.android.AUTH", false);
                    if (success) {
                        String username = future.getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
                        Account account = null;
                        // Without GET_ACCOUNTS permission the lookup is skipped, account stays
                        // null, and the listener is told false even if the account was created.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                            for (final Account tmp : accountManager.getAccountsByType("se.tele10.android.account")) {
                                if (username.equals(tmp.name)) {
                                    account = tmp;
                                    break;
                                }
                            }
                        }
                        if (account != null) {
                            listener.success(true);
                        } else {
                            //Failed to lookup newly created account
                            LOG.error("Unable to locate newly created account.");
                            listener.success(false);
                        }
                    } else {
                        //Failed to create user
                        LOG.error("Failed to add account. Closing application.");
                        listener.success(false);
                    }
                } catch (OperationCanceledException oce) {
                    LOG.trace("Error when adding account to phone (1)", oce);
                    listener.success(false);
                } catch (AuthenticatorException ae) {
                    LOG.trace("Error when adding account to phone (2)  se.tele10.android.account", ae);
                    listener.success(false);
                } catch (IOException ioe) {
                    LOG.trace("Error when adding account to phone (3)", ioe);
                    listener.success(false);
                }
            }
        }, null);
    }

}
