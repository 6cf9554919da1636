/*
 * Pins down how the current account is chosen and how sign-in is reported. getAccount returns the
 * only account of the app's type, or, when there are several, the one named by the stored
 * tvx-username preference, and throws otherwise; isUserSignedIn follows the same outcome.
 * signInUser is driven through Robolectric's AccountManager, with the login screen's answer
 * written into its pending request by reflection.
 */
package se.valtatix.android.otg.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager am = AccountManager.get(app);

    /**
     * Adds an account of the app's type with a fixed password, as a finished sign-in would.
     */
    private Account add(String name) {
        Account account = new Account(name, AuthenticationService.ACCOUNT_TYPE);
        am.addAccountExplicitly(account, "token", null);
        return account;
    }

    /**
     * Both lookups must fail together: getAccount throws and the user counts as signed out.
     */
    private void assertNoAccount() {
        try {
            AccountUtils.getAccount(app);
            fail();
        } catch (AccountException expected) {
        }
        assertFalse(UserUtils.isUserSignedIn(app));
    }

    @Test
    public void getAccountTakesStoredUserOrTheOnlyAccount() throws Exception {
        assertNoAccount();
        Account anna = add("anna");
        assertEquals(anna, AccountUtils.getAccount(app));
        assertTrue(UserUtils.isUserSignedIn(app));
        Account bo = add("bo");
        // A second account makes the choice ambiguous until a stored username picks one; a stored
        // name that matches no account fails again.
        assertNoAccount();
        Utils.getSharedPreferencesEditor(app).putString("tvx-username", "bo").commit();
        assertEquals(bo, AccountUtils.getAccount(app));
        Utils.getSharedPreferencesEditor(app).putString("tvx-username", "cecilia").commit();
        assertNoAccount();
    }

    @Test
    public void sonyAcceptsAnEarlierLooserMatch() {
        Account an = add("an");
        Account anna = add("anna");
        // The named lookup returns the exact match, or null when none matches.
        assertEquals(anna, AccountUtils.getAccount(app, "anna"));
        assertNull(AccountUtils.getAccount(app, "bo"));
        ShadowBuild.setManufacturer("Sony");
        // On a Sony device the earlier, shorter-named account is returned instead of the exact
        // match.
        assertEquals(an, AccountUtils.getAccount(app, "anna"));
    }

    @Test
    public void updateAccountLoggedInKeyStoresTheKey() throws Exception {
        Account anna = add("anna");
        // The key goes into the single account's user data under ExtensionEntityKey.
        AccountUtils.updateAccountLoggedInKey(app, new ExtensionEntityKey("2002"));
        assertEquals("2002", am.getUserData(anna, "ExtensionEntityKey"));
    }

    /**
     * Runs one sign-in and returns what the callback heard; the request's options must always
     * carry the share flag.
     */
    private List<Boolean> signIn(boolean successFlag) {
        List<Boolean> heard = new ArrayList<>();
        shadowOf(am).addAuthenticator(AuthenticationService.ACCOUNT_TYPE);
        UserUtils.signInUser(Robolectric.setupActivity(Activity.class), heard::add);
        assertTrue(shadowOf(am).getNextAddAccountOptions().getBoolean(AuthenticationService.EXTRA_FROM_SHARE));
        // The login screen's answer, as AccountManager hands it to the waiting request.
        Object request = ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture");
        // pendingAddFuture is the shadow's waiting request; putting the flag in its result bundle
        // before the account is added stands in for the login screen's reply.
        ReflectionHelpers.<Bundle>getField(request, "resultBundle").putBoolean(AuthenticationService.EXTRA_AUTHENTICATION_SUCCESSFUL, successFlag);
        shadowOf(am).addAccount(new Account("anna", AuthenticationService.ACCOUNT_TYPE));
        // Idling delivers the result to the callback on the main looper.
        ShadowLooper.idleMainLooper();
        return heard;
    }

    @Test
    public void signInUserHearsTrueOnlyForSuccessWithTheAccountFound() {
        // A success flag alone is not enough: without GET_ACCOUNTS the new account cannot be found
        // and false is heard; with the permission a false flag still gives false, and only a true
        // flag with the account found gives true.
        assertEquals(List.of(false), signIn(true));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertEquals(List.of(false), signIn(false));
        assertEquals(List.of(true), signIn(true));
    }
}
