/*
 * Bound service that exposes the app's AbstractAccountAuthenticator to the account framework
 * through onBind. A single static authenticator is created lazily under a lock in onCreate and
 * shared by later service instances. An add request, allowed only while no account of ACCOUNT_TYPE
 * exists, gets back an intent for AuthenticationActivity; a credential update gets one too. Token
 * and credential queries return null. The static createAccount registers the account after a
 * login, stores its user data, sets contact sync, clears the cached images and chat messages and,
 * when syncing, resets shared preferences.
 */
package se.valtatix.android.otg.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public final class AuthenticationService extends Service {
    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationService.class);
    /**
     * Type of every account createAccount adds; addAccount counts accounts of this type to allow
     * only one.
     */
    public static final String ACCOUNT_TYPE = "se.tele10.android.account";

    public static final String EXTRA_AUTHENTICATION_SUCCESSFUL = "se.tele10.android.AUTH";

    /**
     * Read from addAccount options and passed to AuthenticationActivity, which then skips the
     * startup intent on success.
     */
    public static final String EXTRA_FROM_SHARE = "EXTRA_FROM_SHARE";

    /**
     * Static so every service instance hands out the same binder; the lock guards its one-time
     * creation.
     */
    private static AccountAuthenticator sAccountAuthenticator = null;
    private static final Object sAuthenticatorCreateLock = new Object();

    @Override
    public void onCreate() {
        LOG.info("AuthenticationService: in onCreate");
        super.onCreate();
        synchronized (sAuthenticatorCreateLock) {
            if (sAccountAuthenticator == null) {
                sAccountAuthenticator = new AccountAuthenticator(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        LOG.info("AuthenticationService: in onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        LOG.info("AuthenticationService: in onBind");
        // Depends on onCreate having created the authenticator, which the framework calls before
        // onBind.
        return sAccountAuthenticator.getIBinder();
    }

    /**
     * addAccountExplicitly returns false if the account already exists or can't be added. On Sony
     * phones with API 22 or later, the code removes the old account and adds it again; if removal
     * fails, it uses the name plus a trailing newline. For example, key "123" becomes account
     * "123\n". personalExtensionKey is dereferenced, so it must be non-null.
     */
    public static void createAccount(final Context context, final String userKey, final String authToken, final boolean doSync, final ExtensionEntityKey personalExtensionKey) {
        LOG.info("AuthenticationService in createAccount");
        final AccountManager am = AccountManager.get(context);
        Account acc = new Account(userKey, ACCOUNT_TYPE);
        boolean created = am.addAccountExplicitly(acc, authToken, null);

        if (Utils.isSonySmartPhone()) {
            if (!created) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    boolean removed = am.removeAccountExplicitly(acc);
                    LOG.info("AuthenticationService Removed old account: " + removed);

                    // fall back to a distinct account name when the old one cannot be removed
                    if (!removed) acc = new Account(userKey + "\n", ACCOUNT_TYPE);

                    created = am.addAccountExplicitly(acc, authToken, null);
                    LOG.info("AuthenticationService. Readded account: " + created);
                }
            }
        }

        am.setUserData(acc, "se.valtatix.android.otg.account.marker", "");
        am.setUserData(acc, "ExtensionEntityKey", personalExtensionKey.getKey());
        ValtatixApplication.setLoggedInKey(personalExtensionKey);
        ContentResolver.setSyncAutomatically(acc, ContactsContract.AUTHORITY, doSync);

        FileUtils.deleteCachedImages(context);
        FileUtils.deleteCachedChatMessages(context);

        // "force" is the value of the framework's SYNC_EXTRAS_FORCE key, and FORCE_FULL is a
        // custom extra for the sync adapter.
        if (doSync) {
            final Bundle bundle = new Bundle();
            bundle.putString("FORCE_FULL", "FORCE_FULL");
            bundle.putBoolean("force", true);

            ContentResolver.requestSync(acc, ContactsContract.AUTHORITY, bundle);

            // versionCode stays 0 if the package lookup fails.
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            final SharedPreferences.Editor editor = Utils.getSharedPreferencesEditor(context);
            // clear wipes every entry in this preferences file, including the saved temp username,
            // so only the app version remains. commit writes synchronously before the method
            // returns.
            editor.clear();
            editor.putInt("tvx-app-version", versionCode);
            editor.commit();
        }

        LOG.info("Finished create account in AuthenticationService");
    }

    private static final class AccountAuthenticator extends AbstractAccountAuthenticator {
        private final Context mContext;
        private final Handler mHandler;

        private AccountAuthenticator(final Context context) {
            super(context);
            mContext = context;
            // The no-argument Handler binds to the creating thread's looper, which is the
            // service's main thread from onCreate.
            mHandler = new Handler();
        }

        @Override
        public Bundle addAccount(final AccountAuthenticatorResponse response,
                                 final String accountType, final String authTokenType,
                                 final String[] requiredFeatures, final Bundle options)
                throws NetworkErrorException {
            LOG.info("AccountAuthenticator in addAccount");
            final AccountManager am = AccountManager.get(mContext);
            // Only one account is allowed: with none present, the login screen is returned as
            // KEY_INTENT.
            if (am.getAccountsByType(ACCOUNT_TYPE).length == 0) {
                final Intent intent = new Intent(mContext, AuthenticationActivity.class);
                intent.putExtra(AuthenticationActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                intent.putExtra(EXTRA_FROM_SHARE, options.getBoolean(EXTRA_FROM_SHARE, false));

                final Bundle b = new Bundle();
                b.putParcelable(AccountManager.KEY_INTENT, intent);
                return b;
            } else {
                // Authenticator calls arrive on a binder thread, so the toast is posted to the
                // main-thread handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.only_one_account, Toast.LENGTH_SHORT).show();
                    }
                });
                final Bundle b = new Bundle();
                // KEY_ERROR_MESSAGE tells the caller the add was refused.
                b.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.only_one_account));
                return b;
            }
        }

        @Override
        public Bundle confirmCredentials(final AccountAuthenticatorResponse response,
                                         final Account account, final Bundle options)
                throws NetworkErrorException {
            LOG.info("AccountAuthenticator in confirmCredentials");
            // Null results mean these operations aren't supported here.
            return null;
        }

        @Override
        public Bundle editProperties(final AccountAuthenticatorResponse response,
                                     final String accountType) {
            LOG.info("AccountAuthenticator: in editProperties");
            return null;
        }

        @Override
        public Bundle getAuthToken(final AccountAuthenticatorResponse response,
                                   final Account account, final String authTokenType, final Bundle options)
                throws NetworkErrorException {
            LOG.info("AccountAuthenticator: in getAuthToken");
            return null;
        }

        @Override
        public String getAuthTokenLabel(final String authTokenType) {
            LOG.info("AccountAuthenticator in getAuthTokenLabel");
            return null;
        }

        @Override
        public Bundle hasFeatures(final AccountAuthenticatorResponse response,
                                  final Account account, final String[] features) throws NetworkErrorException {
            LOG.info("AccountAuthenticator: in hasFeatures");
            final Bundle result = new Bundle();
            // Reports every requested feature as unsupported.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }

        @Override
        public Bundle updateCredentials(final AccountAuthenticatorResponse response,
                                        final Account account, final String authTokenType, final Bundle options)
                throws NetworkErrorException {
            LOG.info("AccountAuthenticator: in updateCredentials");
            final Intent intent = new Intent(mContext, AuthenticationActivity.class);
            intent.putExtra(AuthenticationActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
            // KEY_ACCOUNT_NAME puts AuthenticationActivity in update mode, and the error message
            // is shown as soon as it opens.
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(AuthenticationActivity.EXTRA_ERRORMESSAGE, mContext.getString(R.string.warning_credentials));

            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle getAccountRemovalAllowed(final AccountAuthenticatorResponse response, final Account account)
                throws NetworkErrorException {
            LOG.debug("AccountAuthenticator is this called...");

            final Bundle result = new Bundle();
            // Removal is always allowed.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            return result;
        }
    }
}
