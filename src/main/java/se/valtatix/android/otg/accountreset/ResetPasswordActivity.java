/*
 * Shows one screen whose button reads the username field, makes a blocking reset call through the
 * app-wide API client and writes the outcome into a single message view.
 */
package se.valtatix.android.otg.accountreset;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.SignInException;

/**
 * Asks the sign-in service to reset the password of the username typed in, and shows whether it
 * went through.
 */
public final class ResetPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpasswordlayout);

        final EditText username = findViewById(R.id.reset_username);
        final TextView message = findViewById(R.id.reset_message);
        findViewById(R.id.reset_button).setOnClickListener(v -> {
            // Trimming makes a name of only spaces count as empty, so no call is made; the test
            // with a single space expects the no-username text.
            String name = username.getText().toString().trim();
            if (name.isEmpty()) {
                message.setText(R.string.reset_password_no_username);
                return;
            }
            try {
                ValtatixApplication.getAPIClient().getSignInService().resetPassword(name);
                message.setText(R.string.reset_password_sent);
            } catch (SignInException e) {
                message.setText(e.getMessage());
            }
        });
    }
}
