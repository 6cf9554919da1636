/*
 * Drives the start-up path end to end. The launcher finds nobody signed in and asks AccountManager
 * to add an account; the test hands that request to the authenticator through AuthenticatorHost,
 * opens the login intent it returns and fills in the credentials from system properties. If the
 * login screen then closes, the intent it left in the host opens the launcher again. Each step's
 * visible text is printed rather than asserted.
 */
package se.valtatix.android.otg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.android.otg.shared.utils.Utils;

/**
 * The app's start: runs it in Robolectric as a phone would and prints what each screen shows.
 * mvn -q test -Dtest=AppStart -Dusername=NAME -Dpassword=PASSWORD
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Account lookups need GET_ACCOUNTS; AccountUtilsTest shows that without it sign-in
        // reports failure even after an account is added.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Started with the launch intent, the launcher finds no account and sends an add-account
        // request.
        show(Robolectric.buildActivity(CacheLoaderActivity.class, Utils.getStartupIntent(app)).setup().get());

        // AccountManager's part: the add-account request goes to the bound authenticator, and the
        // intents in its answers are opened.
        AuthenticatorHost host = new AuthenticatorHost();
        host.addAccount(shadowOf(AccountManager.get(app)).getNextAddAccountOptions());
        // The answer's intent is the login screen; an answer without one means the authenticator
        // refused, for example because an account already exists.
        Intent loginIntent = host.result.getParcelable(AccountManager.KEY_INTENT);
        if (loginIntent == null) {
            // Only the refusal text is printed, and the run ends there.
            System.out.println("Add account: " + host.result.getString(AccountManager.KEY_ERROR_MESSAGE));
            return;
        }
        Activity login = Robolectric.buildActivity(AuthenticationActivity.class, loginIntent).setup().get();
        show(login);
        ((EditText) login.findViewById(R.id.login_username)).setText(System.getProperty("username", ""));
        ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.login_button).performClick();
        show(login);
        // A finishing login screen marks success; it has by then replaced the host's result
        // through the response in its intent, and that result's intent leads back to the launcher.
        if (login.isFinishing()) {
            show(Robolectric.buildActivity(CacheLoaderActivity.class,
                    host.result.getParcelable(AccountManager.KEY_INTENT)).setup().get());
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view and everything under it are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            // Password fields print one asterisk per character, so only the length shows; a
            // disabled field is marked locked, as when the username is fixed for updating
            // credentials.
            boolean password = (field.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            System.out.println("   " + field.getHint() + ": " + (password ? field.getText().toString().replaceAll(".", "*") : field.getText())
                    + (field.isEnabled() ? "" : " (locked)"));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            // Any visible image button is printed as the dialpad toggle.
            System.out.println("   [dialpad]");
        }
    }
}
