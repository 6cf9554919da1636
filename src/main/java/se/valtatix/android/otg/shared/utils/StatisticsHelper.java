/*
 * Writes one info line per login attempt, with the user key and whether it worked; with the build
 * flag off, the call does nothing.
 */
package se.valtatix.android.otg.shared.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.BuildConfig;

/** Usage statistics, logged only in builds with ANALYZE_APP. */
public class StatisticsHelper {
    private static final Logger LOG = LoggerFactory.getLogger(StatisticsHelper.class);

    public static void logLogin(String userKey, boolean success) {
        if (BuildConfig.ANALYZE_APP) {
            LOG.info("Login by {}, success: {}", userKey, success);
        }
    }
}
