/*
 * Binds the real authenticator and acts as its response callback in one object: a test calls a
 * method on authenticator, passing this host, and then reads result. The binder comes from a
 * service built in the same process, so asInterface hands back the local object and calls reach
 * the authenticator directly, with any immediate answer in result when the call returns.
 */
package se.valtatix.android.otg;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import se.valtatix.android.otg.account.AuthenticationService;

/**
 * The one host part that Robolectric's AccountManager lacks: it binds AuthenticationService as
 * AccountManager does, and receives the authenticator's answers like AccountManager's response.
 */
public final class AuthenticatorHost extends IAccountAuthenticatorResponse.Stub {
    public final IAccountAuthenticator authenticator;
    /** The last answer handed to the response, from the authenticator or the login screen. */
    public Bundle result;

    public AuthenticatorHost() {
        // The authenticator is kept for the process's life; each run here is a new process.
        ReflectionHelpers.setStaticField(AuthenticationService.class, "sAccountAuthenticator", null);
        // Granted so the authenticator's check on its caller passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        // onBind on the created service returns the binder the authenticator answers on, as
        // AccountManager would receive it.
        authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticationService.class, intent).create().get().onBind(intent));
    }

    public Bundle addAccount(Bundle options) throws Exception {
        // Cleared first so a call that never answers returns null rather than an earlier answer.
        result = null;
        // No token type and no required features; the options pass through, which is how the share
        // flag reaches the login intent in AuthenticationServiceTest.
        authenticator.addAccount(this, AuthenticationService.ACCOUNT_TYPE, null, null, options);
        return result;
    }

    @Override
    public void onResult(Bundle value) {
        result = value;
    }

    @Override
    public void onRequestContinued() {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // An error leaves result null, so callers see it the same as no answer.
        result = null;
    }
}
