// Stand-in for the platform's SIP API, which SDK 35 no longer has (see README). It answers from
// the device's own features and its config_sip_wifi_only setting.
package android.net.sip;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class SipManager {

    public static boolean isApiSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP);
    }

    public static boolean isVoipSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP) && isApiSupported(context);
    }

    public static boolean isSipWifiOnly(Context context) {
        Resources resources = context.getResources();
        return resources.getBoolean(Resources.getSystem().getIdentifier("config_sip_wifi_only", "bool", "android"));
    }
}
