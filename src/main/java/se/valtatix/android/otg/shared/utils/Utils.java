/*
 * Static helpers: every preference read and write goes through one private file named after the
 * application id, plus a manufacturer check and the launcher intent lookup.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

import se.valtatix.android.otg.BuildConfig;

public class Utils {

    /** The app's one preferences file. */
    public static SharedPreferences getSharedPreferences(Context context) {
        // Each call fetches the same named file, so the editor and the getters below all see one
        // store.
        return context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static String getPreferenceString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /** Sony and Sony Ericsson devices. */
    public static boolean isSonySmartPhone() {
        // Lower-casing with Locale.ROOT avoids locale-specific case rules, so "Sony" and "SONY"
        // both match; a null manufacturer gives false.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).startsWith("sony");
    }

    /** The app's launch intent, which opens CacheLoaderActivity. */
    public static Intent getStartupIntent(Context context) {
        // The package manager returns null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
