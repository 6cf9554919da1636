package se.valtatix.android.otg.softphone;

/** The SIP account that Softphone.setupProfile sets up. */
public class SIPCredentials {
}
