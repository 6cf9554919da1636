// Stand-in for the maker's API client library (see README): it hands out the sign-in service.
package se.valtatix.api;

public final class APIClient {
    private final SignInService signInService = new SignInService();

    public SignInService getSignInService() {
        return signInService;
    }
}
