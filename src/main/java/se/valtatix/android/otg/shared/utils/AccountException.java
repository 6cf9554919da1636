/*
 * Checked error thrown when no single account can be chosen for the current user.
 */
package se.valtatix.android.otg.shared.utils;

public class AccountException extends Exception {
    public AccountException(String message) {
        super(message);
    }
}
