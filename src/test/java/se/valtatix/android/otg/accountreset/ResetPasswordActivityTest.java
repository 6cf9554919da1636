/*
 * Types a username into the reset screen, presses the button and reads back the message view;
 * reset repeats this on one activity so all three cases run on the same screen.
 */
package se.valtatix.android.otg.accountreset;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.valtatix.android.otg.R;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private static String reset(Activity activity, String username) {
        ((EditText) activity.findViewById(R.id.reset_username)).setText(username);
        activity.findViewById(R.id.reset_button).performClick();
        return ((TextView) activity.findViewById(R.id.reset_message)).getText().toString();
    }

    @Test
    public void resetAnswersKnownUnknownAndEmpty() {
        Activity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // A known user gets the sent text, an unknown one the service's own message, and a blank
        // name the local warning.
        assertEquals(activity.getString(R.string.reset_password_sent), reset(activity, "anna@example.com"));
        assertEquals("No account with username nobody.", reset(activity, "nobody"));
        assertEquals(activity.getString(R.string.reset_password_no_username), reset(activity, " "));
    }
}
