/*
 * Checks the authenticator through AuthenticatorHost and the static createAccount directly, then
 * reads AccountManager, sync settings, cache folders and preferences. Robolectric gives each test
 * a fresh application, so accounts and preferences do not carry over between tests.
 */
package se.valtatix.android.otg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import se.valtatix.android.otg.AuthenticatorHost;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager am = AccountManager.get(app);
    private final Account anna = new Account("anna", AuthenticationService.ACCOUNT_TYPE);

    @Test
    public void addAccountOpensLoginScreenUntilAnAccountExists() throws Exception {
        AuthenticatorHost host = new AuthenticatorHost();
        Bundle options = new Bundle();
        options.putBoolean(AuthenticationService.EXTRA_FROM_SHARE, true);
        // With no account, addAccount answers with an intent for the login screen carrying the
        // share option and the AccountManager response, so the screen can report back.
        Intent login = host.addAccount(options).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(AuthenticationService.EXTRA_FROM_SHARE, false));
        assertTrue(login.hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));

        // Once an account of this type exists, another add is refused: the answer holds an error
        // message instead of an intent, and the same text appears as a toast.
        am.addAccountExplicitly(anna, "token", null);
        Bundle refused = host.addAccount(options);
        // Idling the main looper lets posted work run before the toast is read.
        ShadowLooper.idleMainLooper();
        String message = app.getString(se.valtatix.android.otg.R.string.only_one_account);
        assertEquals(message, refused.getString(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAnswers() throws Exception {
        AuthenticatorHost host = new AuthenticatorHost();
        // hasFeatures answers false for this feature list, and removal of the account is allowed.
        host.authenticator.hasFeatures(host, anna, new String[]{"feature"});
        assertFalse(host.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true));
        host.authenticator.getAccountRemovalAllowed(host, anna);
        assertTrue(host.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false));
        // result is cleared so the next three calls can be seen to answer nothing;
        // getAuthTokenLabel then answers a bundle with no label.
        host.result = null;
        host.authenticator.confirmCredentials(host, anna, null);
        host.authenticator.editProperties(host, AuthenticationService.ACCOUNT_TYPE);
        host.authenticator.getAuthToken(host, anna, "type", null);
        assertNull(host.result);
        host.authenticator.getAuthTokenLabel(host, "type");
        assertNull(host.result.getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
    }

    @Test
    public void createAccountStoresKeySyncsAndClearsCaches() throws Exception {
        File images = new File(app.getCacheDir(), "images/a.png");
        File chat = new File(app.getCacheDir(), "chatmessages/1");
        // Files in both cache folders and a stored username are made first, so their removal can
        // be seen.
        assertTrue(images.getParentFile().mkdirs() && images.createNewFile() && chat.getParentFile().mkdirs() && chat.createNewFile());
        Utils.getSharedPreferencesEditor(app).putString("tvx-username", "old").commit();

        // true asks for sync; the key 1001 must end up as user data and the token as the password.
        AuthenticationService.createAccount(app, "anna", "token", true, new ExtensionEntityKey("1001"));

        assertEquals("token", am.getPassword(anna));
        assertEquals("1001", am.getUserData(anna, "ExtensionEntityKey"));
        assertEquals("", am.getUserData(anna, "se.valtatix.android.otg.account.marker"));
        assertTrue(ContentResolver.getSyncAutomatically(anna, ContactsContract.AUTHORITY));
        Bundle sync = ShadowContentResolver.getStatus(anna, ContactsContract.AUTHORITY).syncExtras;
        // Automatic contacts sync is turned on, and a forced full sync is requested through the
        // extras.
        assertTrue(sync.getBoolean("force") && "FORCE_FULL".equals(sync.getString("FORCE_FULL")));
        assertFalse(images.getParentFile().exists() || chat.getParentFile().exists());
        assertFalse(Utils.getSharedPreferences(app).contains("tvx-username"));
        // A stored username is dropped and a version number is recorded in preferences.
        assertEquals(502, Utils.getSharedPreferences(app).getInt("tvx-app-version", 0));
    }

    @Test
    public void createAccountWithoutSyncKeepsPreferences() {
        Utils.getSharedPreferencesEditor(app).putString("tvx-username", "anna").commit();
        // With sync false none of this happens: contacts do not sync automatically and the stored
        // username remains.
        AuthenticationService.createAccount(app, "anna", "token", false, new ExtensionEntityKey("1001"));
        assertFalse(ContentResolver.getSyncAutomatically(anna, ContactsContract.AUTHORITY));
        assertEquals("anna", Utils.getPreferenceString(app, "tvx-username", null));
    }

    @Test
    public void onlySonyRetriesAFailedAdd() {
        // An account already stored under the same name blocks the add, so the old password stays.
        am.addAccountExplicitly(anna, "old", null);
        AuthenticationService.createAccount(app, "anna", "new", false, new ExtensionEntityKey("1001"));
        assertEquals("old", am.getPassword(anna));

        // On a Sony device the failed add is retried, which replaces the password and still leaves
        // a single account.
        ShadowBuild.setManufacturer("Sony");
        AuthenticationService.createAccount(app, "anna", "new", false, new ExtensionEntityKey("1001"));
        assertEquals("new", am.getPassword(anna));
        assertEquals(1, am.getAccountsByType(AuthenticationService.ACCOUNT_TYPE).length);
    }
}
