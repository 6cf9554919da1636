// Stand-in for the maker's sign-in service (see README). No network: it checks the accounts in
// accounts.properties beside it, each "username = password extension-key".
package se.valtatix.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import se.valtatix.api.internal.entity.ExtensionEntityKey;

public final class SignInService {

    public static final class Login {
        public final String userKey;
        public final String authToken;
        public final ExtensionEntityKey personalExtensionKey;

        private Login(String userKey, String authToken, ExtensionEntityKey personalExtensionKey) {
            this.userKey = userKey;
            this.authToken = authToken;
            this.personalExtensionKey = personalExtensionKey;
        }
    }

    private final Properties accounts = new Properties();

    SignInService() {
        try (InputStream in = SignInService.class.getResourceAsStream("accounts.properties")) {
            accounts.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("accounts.properties unreadable", e);
        }
    }

    public Login login(String username, String password) throws SignInException {
        String[] account = accounts.getProperty(username, "").split(" ");
        if (!account[0].equals(password) || account.length < 2) {
            throw new SignInException("Wrong username or password.");
        }
        return new Login(username, UUID.randomUUID().toString(), new ExtensionEntityKey(account[1]));
    }

    public void resetPassword(String username) throws SignInException {
        if (!accounts.containsKey(username)) {
            throw new SignInException("No account with username " + username + ".");
        }
    }
}
