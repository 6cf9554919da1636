/*
 * Declares the base of a bound, sticky Android service for SIP calling, leaving profile setup,
 * call control, audio and status queries to subclasses. The base hands binding clients a
 * SoftphoneBinder that returns the running instance, so clients call those methods directly. It
 * also keeps a static started flag that the lifecycle callbacks set and clear. isSupported is a
 * standalone check of whether the device can place SIP calls on its current network.
 */
package se.valtatix.android.otg.softphone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.sip.SipManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Softphone extends Service {
    public static final String ACTION_CHANGED = "se.tele10.android.softphone.CHANGED";
    public static final String ACTION_CALLING = "se.tele10.android.softphone.CALLING";
    public static final String ACTION_RINGING = "se.tele10.android.softphone.RINGING";
    public static final String ACTION_RINGING_BACK = "se.tele10.android.softphone.RINGING_BACK";
    public static final String ACTION_CALL_ESTABLISHED = "se.tele10.android.softphone.CALL_ESTABLISHED";
    public static final String ACTION_CALL_BUSY = "se.tele10.android.softphone.CALL_BUSY";
    public static final String ACTION_CALL_ENDED = "se.tele10.android.softphone.CALL_ENDED";
    public static final String ACTION_CALL_HELD = "se.tele10.android.softphone.CALL_HELD";
    public static final String ACTION_READY_TO_CALL = "se.tele10.android.softphone.READY_TO_CALL";
    public static final String ACTION_CALL_PREPARING = "se.tele10.android.softphone.CALL_PREPARING";
    public static final String ACTION_ERROR = "se.tele10.android.softphone.ERROR";

    public static final String ACTION_HOLD_STATE_CHANGED = "se.tele10.android.softphone.HOLD_STATE_CHANGE";
    public static final String ACTION_SPEAKER_MODE_STATE_CHANGED = "se.tele10.android.softphone.SPEAKER_MODE_STATE_CHANGE";
    public static final String EXTRA_NEW_OUTGOING_CALL = "se.tele10.android.SOFTPHONE_NEW_OUTGOING_CALL";
    private static final Logger LOG = LoggerFactory.getLogger(Softphone.class);

    /**
     * Static so that isSoftphoneStarted can be queried without a reference to the service; the one
     * flag is shared by every instance of every subclass.
     */
    protected static boolean mSoftphoneStarted=false;
    /**
     * One binder per service instance; every bind receives this same object.
     */
    private final IBinder mBinder = new SoftphoneBinder();

    public abstract void setupProfile(SIPCredentials credentials, boolean requiresWifi, Runnable createSuccess);

    public abstract boolean closeProfile();

    public abstract void clearAllProfiles();

    public abstract void stop();

    public abstract boolean isCallInProgress();

    public abstract boolean endCall();

    public abstract boolean holdCall();

    public abstract boolean unholdCall();

    public abstract boolean toggleMute();

    public abstract boolean makeCall(String dial_string);

    public abstract void clearCall();

    public abstract boolean isMuted();

    public abstract boolean isSpeakerModeEnabled();

    public abstract boolean setSpeaker(boolean state);

    public abstract boolean hasProfile();

    public abstract boolean hasCall();

    public abstract boolean isInCall();

    public abstract Date getCallStartTime();

    public abstract String getTalkingTo();

    public abstract boolean isHolding();

    public abstract void sendDtmf(int keyCode);

    public abstract void showHeadsUpNotification();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSoftphoneStarted = true;
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before the subclass's stop runs, so isSoftphoneStarted already
        // reports false while teardown is in progress.
        mSoftphoneStarted = false;
        stop();
        super.onDestroy();
    }

    public static boolean isSoftphoneStarted() {
        return mSoftphoneStarted;
    }

    /**
     * Also sets the flag, since onCreate runs once per instance while this runs on each start
     * request; START_STICKY asks the system to recreate the service after it is killed, possibly
     * passing a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mSoftphoneStarted = true;
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returned from onBind; clients cast the IBinder to this type and call getService to reach the
     * subclass instance.
     */
    public class SoftphoneBinder extends Binder {
        public Softphone getService() {
            return Softphone.this;
        }
    }

    public static boolean isSupported(Context context) {
        // Before we start, check if the device supports VoIP calls
        boolean voip = SipManager.isVoipSupported(context);
        if (voip && SipManager.isApiSupported(context)) {
            // When the platform limits SIP to Wi-Fi, support depends on the current connection: no
            // active network or a non-Wi-Fi one gives false, and Wi-Fi gives true.
            final boolean wifiOnly = SipManager.isSipWifiOnly(context);
            if (wifiOnly) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
            } else {
                return true;
            }

        } else {
            return false;
        }
    }
}
