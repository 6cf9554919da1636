/*
 * Robolectric tests of Softphone's static support check and of its base service lifecycle. The
 * support test sets system features through the shadow of the shared package manager and the
 * active network through network(). Nothing is reset between steps, so each assertion depends on
 * what earlier steps left set. wifiOnlyDevice sees the same features and network but reports
 * config_sip_wifi_only as true.
 */
package se.valtatix.android.otg.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SoftphoneTest {
    /**
     * Shared by both tests and by wifiOnlyDevice; its package manager and connectivity manager
     * shadows hold the state that isSupported reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A device whose config_sip_wifi_only is set. */
    private final Context wifiOnlyDevice = new ContextWrapper(app) {
        @Override
        public Resources getResources() {
            Resources base = app.getResources();
            // A fresh Resources over app's assets, metrics and configuration, so every lookup
            // except the one below answers as app's own resources do.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // Resolves the id by name from the system resources, as the SipManager stub
                    // does, so its isSipWifiOnly gets true; any other boolean id falls through to
                    // the normal value.
                    return id == getSystem().getIdentifier("config_sip_wifi_only", "bool", "android") || super.getBoolean(id);
                }
            };
        }
    };

    /**
     * A negative type clears the active network, so network(-1) leaves none; any other type
     * installs a connected, available NetworkInfo of that type with subtype 0.
     */
    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void isSupportedNeedsSipAndVoipAndWifiWhereSipIsWifiOnly() {
        assertFalse(Softphone.isSupported(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP, true);
        assertFalse(Softphone.isSupported(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true);
        // With both features set and a mobile network, a device that is not wifi-only is expected
        // to be supported.
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(Softphone.isSupported(app));

        // Same features and the same mobile network, but the wifi-only device is refused until a
        // wifi network is active.
        assertFalse(Softphone.isSupported(wifiOnlyDevice));
        network(-1);
        assertFalse(Softphone.isSupported(wifiOnlyDevice));
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(Softphone.isSupported(wifiOnlyDevice));
    }

    @Test
    public void boundServiceBase() {
        ServiceController<TestSoftphone> controller = Robolectric.buildService(TestSoftphone.class);
        TestSoftphone service = controller.get();
        // The started flag is static and outlives instances, so it is cleared first to show that
        // create() itself sets it.
        Softphone.mSoftphoneStarted = false;
        controller.create();
        assertTrue(Softphone.isSoftphoneStarted());
        // Cleared again so the assertion below proves that startCommand sets the flag, not the
        // earlier create.
        Softphone.mSoftphoneStarted = false;
        controller.startCommand(0, 1);
        assertTrue(Softphone.isSoftphoneStarted());
        assertSame(service, ((Softphone.SoftphoneBinder) service.onBind(null)).getService());
        // onBind is expected to hand back one binder on every call, whatever the intent, here
        // null.
        assertSame(service.onBind(null), service.onBind(null));

        // Destroying the service must clear the static flag and call stop exactly once.
        controller.destroy();
        assertFalse(Softphone.isSoftphoneStarted());
        assertEquals(1, service.stops);
    }

    /**
     * Minimal concrete Softphone: every override is a no-op with a fixed answer, except stop,
     * which counts its calls so that the destroy step can be checked.
     */
    public static class TestSoftphone extends Softphone {
        int stops;

        @Override public void stop() { stops++; }
        @Override public void setupProfile(SIPCredentials credentials, boolean requiresWifi, Runnable createSuccess) { }
        @Override public boolean closeProfile() { return false; }
        @Override public void clearAllProfiles() { }
        @Override public boolean isCallInProgress() { return false; }
        @Override public boolean endCall() { return false; }
        @Override public boolean holdCall() { return false; }
        @Override public boolean unholdCall() { return false; }
        @Override public boolean toggleMute() { return false; }
        @Override public boolean makeCall(String dialString) { return false; }
        @Override public void clearCall() { }
        @Override public boolean isMuted() { return false; }
        @Override public boolean isSpeakerModeEnabled() { return false; }
        @Override public boolean setSpeaker(boolean state) { return false; }
        @Override public boolean hasProfile() { return false; }
        @Override public boolean hasCall() { return false; }
        @Override public boolean isInCall() { return false; }
        @Override public Date getCallStartTime() { return null; }
        @Override public String getTalkingTo() { return null; }
        @Override public boolean isHolding() { return false; }
        @Override public void sendDtmf(int keyCode) { }
        @Override public void showHeadsUpNotification() { }
    }
}
