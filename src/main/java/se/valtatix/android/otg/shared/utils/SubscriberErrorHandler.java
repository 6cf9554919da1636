/*
 * Logs a successful request at trace level under the simple class name of the calling context, for
 * example "Request OK in CacheLoaderActivity".
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Handles the outcome of the app's requests to the API. */
public class SubscriberErrorHandler {
    private static final Logger LOG = LoggerFactory.getLogger(SubscriberErrorHandler.class);

    public static void okRequest(Context context) {
        LOG.trace("Request OK in {}", context.getClass().getSimpleName());
    }
}
