/*
 * Pairs the login screen with its presenter: the presenter receives the client, user activity and
 * login requests, and the view hears back failure text or key and token.
 */
package se.valtatix.android.otg.account;

import se.valtatix.api.APIClient;

public interface AuthenticationContract {

    interface View {
        void loginFailed(String errorText);

        void loginSuccess(String userKey, String authToken);
    }

    interface Presenter {
        void initClient(APIClient client, String deviceId, String deviceName);

        void userInteracted(long time);

        void loginRequested(String username, String password);
    }
}
