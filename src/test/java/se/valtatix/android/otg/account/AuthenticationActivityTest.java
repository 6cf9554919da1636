/*
 * Drives the login screen in Robolectric through its real views: each test builds the activity
 * from an intent, types into the fields and clicks, then checks what the screen shows, what
 * AccountManager stored and the result handed back. login is the shared path that fills both
 * fields and presses the button, and the tests assert straight after the click, so the sign-in
 * outcome is already in place when performClick returns.
 */
package se.valtatix.android.otg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.valtatix.android.otg.AuthenticatorHost;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.accountreset.ResetPasswordActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    private static Activity login(Intent intent, String username, String password) {
        // setup runs create, start and resume, so the views exist before typing.
        Activity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.login_errormessage)).getText().toString();
    }

    @Test
    public void signInCreatesAccountAndHandsBackResult() {
        // These credentials succeed and map to extension key 1001, so the screen finishes and the
        // new account holds the key as user data.
        Activity activity = login(new Intent(), "anna@example.com", "sommar2026");

        assertTrue(activity.isFinishing());
        Account account = new Account("anna@example.com", AuthenticationService.ACCOUNT_TYPE);
        assertEquals("1001", AccountManager.get(activity).getUserData(account, "ExtensionEntityKey"));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("anna@example.com", result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(AuthenticationService.ACCOUNT_TYPE, result.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        // The token handed back equals the password AccountManager stored for the account.
        assertEquals(AccountManager.get(activity).getPassword(account), result.getStringExtra(AccountManager.KEY_AUTHTOKEN));
        assertTrue(result.getBooleanExtra(AuthenticationService.EXTRA_AUTHENTICATION_SUCCESSFUL, false));
        // The result also names the next screen: without the share extra in the starting intent it
        // is the launcher, with no share flag.
        Intent next = result.getParcelableExtra(AccountManager.KEY_INTENT);
        assertEquals(CacheLoaderActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra(AuthenticationService.EXTRA_FROM_SHARE));
    }

    @Test
    public void signInFromShareOpensCacheLoaderForTheShare() {
        // The share flag on the login intent must be copied to the launcher intent, which makes
        // the launcher close after showing the account.
        Intent intent = new Intent().putExtra(AuthenticationService.EXTRA_FROM_SHARE, true);
        // A numeric username signs in the same way as an email-style one.
        Activity activity = login(intent, "0701234567", "vinter2026");
        Intent next = shadowOf(activity).getResultIntent().getParcelableExtra(AccountManager.KEY_INTENT);
        assertEquals(CacheLoaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AuthenticationService.EXTRA_FROM_SHARE, false));
    }

    @Test
    public void failedSignInShowsErrorAndEnablesInputs() {
        Activity activity = login(new Intent(), "anna@example.com", "wrong");
        // A wrong password keeps the screen open, shows the service's message, re-enables every
        // input and stores no account.
        assertFalse(activity.isFinishing());
        assertEquals("Wrong username or password.", status(activity));
        assertTrue(activity.findViewById(R.id.login_username).isEnabled());
        assertTrue(activity.findViewById(R.id.login_password).isEnabled());
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
        assertEquals(0, AccountManager.get(activity).getAccounts().length);

        // A one-space password counts as missing and gives the generic credentials warning instead
        // of a service message.
        activity = login(new Intent(), "anna@example.com", " ");
        assertEquals(activity.getString(R.string.warning_credentials), status(activity));
    }

    @Test
    public void updateCredentialsLocksUsernameAndWarns() throws Exception {
        // The bound authenticator is asked to update an existing account's credentials; the intent
        // it answers with opens the login screen for that account.
        AuthenticatorHost host = new AuthenticatorHost();
        host.authenticator.updateCredentials(host, new Account("anna@example.com", AuthenticationService.ACCOUNT_TYPE), null, null);
        Intent intent = host.result.getParcelable(AccountManager.KEY_INTENT);
        Activity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();

        EditText username = activity.findViewById(R.id.login_username);
        assertEquals("anna@example.com", username.getText().toString());
        // The username comes from the account and is locked, and the warning is visible before any
        // attempt.
        assertFalse(username.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_errormessage).getVisibility());
        assertEquals(activity.getString(R.string.warning_credentials), status(activity));
    }

    @Test
    public void dialpadSwitchesUsernameKeyboard() {
        // Built without an intent, as a plain start of the screen.
        Activity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        EditText username = activity.findViewById(R.id.login_username);
        // right_button toggles the username keyboard: the first click gives a phone keypad, the
        // second returns to email text input.
        activity.findViewById(R.id.right_button).performClick();
        assertEquals(InputType.TYPE_CLASS_PHONE, username.getInputType());
        activity.findViewById(R.id.right_button).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, username.getInputType());
    }

    @Test
    public void forgottenPasswordOpensReset() {
        Activity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // The forgotten-password link starts the reset screen, checked as the next started
        // activity.
        activity.findViewById(R.id.login_forgotten_password).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedUsernameSurvivesPauseAndEmptiedIsForgotten() {
        // The controller lets the test pause and resume the same activity instance.
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        EditText username = controller.get().findViewById(R.id.login_username);
        username.setText("anna");
        // Pausing saves the typed name, so text cleared while paused is put back on resume.
        controller.pause();
        username.setText("");
        controller.resume();
        assertEquals("anna", username.getText().toString());

        // An empty field at pause saves nothing to restore, so the x typed while paused survives
        // resume.
        username.setText("");
        controller.pause();
        username.setText("x");
        controller.resume();
        assertEquals("x", username.getText().toString());
    }
}
