/*
 * Runs the launcher with and without a stored account. Robolectric's AccountManager stands in for
 * the add-account flow: the test sees the options the launcher sent, completes the request itself,
 * then idles the main looper so the launcher's callback runs.
 */
package se.valtatix.android.otg.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.shared.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class CacheLoaderActivityTest {
    private final AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
    private final Account anna = new Account("anna", AuthenticationService.ACCOUNT_TYPE);

    @Test
    public void withNobodySignedInItSignsInAndClosesOnFailure() {
        // The account type is registered with the shadow so the launcher's add-account request is
        // accepted and its options recorded.
        shadowOf(am).addAuthenticator(AuthenticationService.ACCOUNT_TYPE);
        Activity activity = Robolectric.buildActivity(CacheLoaderActivity.class, Utils.getStartupIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(shadowOf(am).getNextAddAccountOptions() != null);
        // The launcher stays open while the request is pending.
        assertFalse(activity.isFinishing());
        // The add-account request ends without the success flag.
        shadowOf(am).addAccount(anna);
        // The callback runs on the main looper, so finishing shows only after idling; an added
        // account without the success flag counts as failure and closes the launcher.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheSignedInAccountAndFinishesForTheShare() {
        // With an account stored, the launcher skips sign-in and labels the account by its name.
        am.addAccountExplicitly(anna, "token", null);
        Activity activity = Robolectric.buildActivity(CacheLoaderActivity.class).setup().get();
        String shown = ((TextView) activity.findViewById(R.id.cacheloader_account)).getText().toString();
        assertEquals(activity.getString(R.string.signed_in_as, "anna"), shown);
        assertFalse(activity.isFinishing());

        Intent share = new Intent().putExtra(AuthenticationService.EXTRA_FROM_SHARE, true);
        // The same start with the share flag still shows the account, then finishes at once.
        assertTrue(Robolectric.buildActivity(CacheLoaderActivity.class, share).setup().get().isFinishing());
    }
}
