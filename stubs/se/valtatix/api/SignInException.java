// Stand-in for the maker's API client library (see README): a refusal, with the service's error text.
package se.valtatix.api;

public final class SignInException extends Exception {
    public SignInException(String errorText) {
        super(errorText);
    }
}
