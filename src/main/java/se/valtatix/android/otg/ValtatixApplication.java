/*
 * Holds one API client for the whole process, handed out through a static getter, and a static
 * slot that the setter fills with the signed-in extension key.
 */
package se.valtatix.android.otg;

import android.app.Application;

import se.valtatix.api.APIClient;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class ValtatixApplication extends Application {
    private static final APIClient sAPIClient = new APIClient();
    private static ExtensionEntityKey sLoggedInKey;

    public static APIClient getAPIClient() {
        return sAPIClient;
    }

    public static void setLoggedInKey(ExtensionEntityKey key) {
        sLoggedInKey = key;
    }
}
