/*
 * Checks the sign-in state once, when created. Without a user it starts the sign-in flow and waits
 * for its callback, which either shows the account or closes the screen. showAccount is the one
 * path both branches take on success, and only it reads the share flag.
 */
package se.valtatix.android.otg.cache;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.UserUtils;

/**
 * The launcher. With nobody signed in it starts the sign-in and closes when that fails; otherwise
 * it shows the signed-in account. Opened from the share flow, it then finishes.
 */
public final class CacheLoaderActivity extends Activity {
    private static final Logger LOG = LoggerFactory.getLogger(CacheLoaderActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cacheloaderlayout);

        if (UserUtils.isUserSignedIn(this)) {
            showAccount();
        } else {
            // The callback runs later, after the add-account flow ends; false closes the launcher
            // rather than leaving it open with no account to show.
            UserUtils.signInUser(this, success -> {
                if (success) {
                    showAccount();
                } else {
                    finish();
                }
            });
        }
    }

    private void showAccount() {
        try {
            Account account = AccountUtils.getAccount(this);
            ((TextView) findViewById(R.id.cacheloader_account)).setText(getString(R.string.signed_in_as, account.name));
        } catch (AccountException e) {
            // A missing account is only logged, so the label keeps its layout text and the share
            // check below still runs.
            LOG.error("Signed in, but no account found", e);
        }
        if (getIntent().getBooleanExtra(AuthenticationService.EXTRA_FROM_SHARE, false)) {
            finish();
        }
    }
}
