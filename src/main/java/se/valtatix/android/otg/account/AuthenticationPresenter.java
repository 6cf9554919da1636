/*
 * Turns a login request into one blocking call on the sign-in service and stores the result as an
 * account before the view is told. initClient must run before loginRequested, which uses the
 * client it keeps.
 */
package se.valtatix.android.otg.account;

import android.content.Context;

import se.valtatix.api.APIClient;
import se.valtatix.api.SignInException;
import se.valtatix.api.SignInService;

/**
 * Signs in through the API client's sign-in service and creates the account on success. The view
 * is the login screen, which is also the context the account is created with.
 */
public final class AuthenticationPresenter implements AuthenticationContract.Presenter {
    private final AuthenticationContract.View mView;
    private APIClient mClient;
    private long mLastInteraction;

    public AuthenticationPresenter(AuthenticationContract.View view) {
        mView = view;
    }

    @Override
    public void initClient(APIClient client, String deviceId, String deviceName) {
        mClient = client;
    }

    @Override
    public void userInteracted(long time) {
        mLastInteraction = time;
    }

    @Override
    public void loginRequested(String username, String password) {
        // A null error text makes the view show the generic credentials warning.
        if (username.isEmpty() || password.isEmpty()) {
            mView.loginFailed(null);
            return;
        }
        try {
            // The call runs on the caller's thread; the returned login carries the user key and
            // token for the view and the personal extension key for the account.
            SignInService.Login login = mClient.getSignInService().login(username, password);
            // The account exists before success is reported; the true flag asks createAccount to
            // turn on sync and clear cached data, as AuthenticationServiceTest shows.
            AuthenticationService.createAccount((Context) mView, login.userKey, login.authToken, true, login.personalExtensionKey);
            mView.loginSuccess(login.userKey, login.authToken);
        } catch (SignInException e) {
            // The service's own message reaches the view unchanged; the wrong-password test
            // expects it to read "Wrong username or password."
            mView.loginFailed(e.getMessage());
        }
    }
}
