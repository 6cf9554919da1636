/*
 * Shows a login form and passes the trimmed username and password to an AuthenticationContract
 * presenter; the View callbacks loginFailed and loginSuccess end each attempt. While a request is
 * pending the controls are disabled, and either outcome turns them back on. On success it builds
 * the AccountManager result bundle, hands it to the authenticator framework and to the caller, and
 * finishes. The bundle points either to the startup intent or, when launched from a share flow, to
 * CacheLoaderActivity. A launch intent that carries an account name puts the screen in update
 * mode, where the username is prefilled and kept disabled. A shared-preferences entry carries the
 * username being typed across pause and resume.
 */
package se.valtatix.android.otg.account;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.BuildConfig;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.accountreset.ResetPasswordActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;

public final class AuthenticationActivity extends AccountAuthenticatorActivity implements AuthenticationContract.View {

    /**
     * Read in onCreate and shown in the status line at start; updateCredentials in
     * AuthenticationService sets it.
     */
    protected static final String EXTRA_ERRORMESSAGE = "se.tele10.android.EXTRA_ERRORMESSAGE";
    public static final String PARAM_AUTHTOKEN_TYPE = "se.tele10.android.authtokenType";
    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationActivity.class);
    private EditText mUsername;
    private EditText mPassword;
    private TextView mStatusMessage;
    private Button mActionButton;
    private AuthenticationContract.Presenter mPresenter;
    /**
     * Set when the launch intent carries KEY_ACCOUNT_NAME; setEnabled then keeps the username
     * field disabled, so the account name can't be changed.
     */
    private boolean mIsUpdating = false;
    /**
     * Cleared when the intent's EXTRA_FROM_SHARE is true; loginSuccess reads it to choose which
     * intent goes under KEY_INTENT.
     */
    private boolean doStartMainAfterSuccess = true;

    /**
     * Toggles the keyboard type: a text field becomes a phone keypad, and a phone field goes back
     * to email-address text. Focus and a forced show make the new keyboard appear at once.
     */
    private void handleDialpadIconClick(EditText editText) {
        if(editText.getInputType() != InputType.TYPE_CLASS_PHONE) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.requestFocus();
            forceShowKeyboard(editText);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.requestFocus();
            forceShowKeyboard(editText);
        }
    }


    private void forceShowKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sends a timestamp to the presenter on every touch or key event; onResume sends one as well.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        mPresenter.userInteracted(System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.info("AuthenticationActivity 2 in onCreate");
        super.onCreate(savedInstanceState);

        if(getIntent().getBooleanExtra(AuthenticationService.EXTRA_FROM_SHARE, false)) {
            doStartMainAfterSuccess = false;
        }

        // The presenter must exist before any listener, onResume or onUserInteraction uses it.
        mPresenter = new AuthenticationPresenter(this);
        mPresenter.initClient(ValtatixApplication.getAPIClient(), "UNKNOWN", "UNKNOWN");

        // requestWindowFeature has to come before setContentView, because the framework refuses
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.authenticationlayout);

        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

        // Immersive fullscreen; onResume applies the same flags again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        mUsername = findViewById(R.id.login_username);
        mUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mUsername.setNextFocusForwardId(R.id.login_password);
        mUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    mPassword.requestFocus();
                }
                // Returning false lets the default IME handling run too, so focus still moves on
                // NEXT.
                return false;
            }
        });

        mPassword = findViewById(R.id.login_password);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME GO action logs in just like the login button does.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    login(mUsername.getText().toString().trim(), mPassword.getText().toString().trim());
                }
                return false;
            }
        });

        mStatusMessage = findViewById(R.id.login_errormessage);

        ImageButton button = findViewById(R.id.right_button);

        // Only the "valtatix" flavor tints the dialpad icon. With FLAVOR "tele10" the layout's
        // drawable stays.
        if (BuildConfig.FLAVOR.compareTo("valtatix") == 0)
            button.setImageDrawable(ImageHelperUtils.getDrawableInColor(this, R.drawable.ic_dialpad_white_24dp, getResources().getColor(R.color.apptheme_base_color)));

        button.setOnClickListener(view -> handleDialpadIconClick(mUsername));

        mActionButton = findViewById(R.id.login_button);

        findViewById(R.id.login_forgotten_password).setOnClickListener(v -> {
            startResetPasswordActivity();
        });

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(EXTRA_ERRORMESSAGE)) {
                String statusMessage = intent.getStringExtra(EXTRA_ERRORMESSAGE);
                setStatusMessage(statusMessage);
            }

            if (intent.getExtras().containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
                mIsUpdating = true;
            }
        }

        // In update mode the known account name is filled in and focus jumps to the password.
        if (mIsUpdating) {
            if (intent != null && intent.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {
                mUsername.setText(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                mPassword.requestFocus();
            }
        }

        mActionButton.setOnClickListener(v -> {
            login(mUsername.getText().toString().trim(), mPassword.getText().toString().trim());
        });

        // In update mode the username stays disabled even though this passes true.
        setEnabled(true);
    }

    /**
     * A null message hides the line; any non-null text, even an empty one, shows it.
     */
    private void setStatusMessage(String statusMessage) {
        mStatusMessage.setText(statusMessage);
        if(statusMessage != null) {
            mStatusMessage.setVisibility(View.VISIBLE);
        } else {
            mStatusMessage.setVisibility(View.GONE);
        }
    }

    private void startResetPasswordActivity() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        LOG.info("AuthenticationActivity: onDestroy");
        super.onDestroy();
    }

    /**
     * A non-empty username is saved under "tvx-temp-username" and an empty one removes the key, so
     * onResume only restores something that was typed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = Utils.getSharedPreferences(this);
        if(mUsername != null && mUsername.getText() != null && !mUsername.getText().toString().isEmpty()) {
            prefs.edit().putString("tvx-temp-username", mUsername.getText().toString()).apply();
        } else {
            if(prefs.contains("tvx-temp-username")) {
                prefs.edit().remove("tvx-temp-username").apply();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.userInteracted(System.currentTimeMillis());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        SharedPreferences prefs = Utils.getSharedPreferences(this);
        // onResume runs after onCreate, so a stored name replaces one prefilled from the intent.
        if(mUsername != null && prefs.contains("tvx-temp-username")) {
            mUsername.setText(prefs.getString("tvx-temp-username", ""));
        }
    }

    /**
     * Controls are disabled and a progress text is shown before the request, so the button can't
     * be pressed again until loginFailed or loginSuccess re-enables it.
     */
    private void login(String username, String password) {
        LOG.info("AuthenticationActivity: login");
        setEnabled(false);
        setStatusMessage(getString(R.string.logging_in));
        mPresenter.loginRequested(username, password);
    }

    @Override
    public void loginFailed(String errorText) {
        // A null error falls back to the generic credentials warning.
        if(errorText == null) {
            setStatusMessage(getString(R.string.warning_credentials));
        } else {
            setStatusMessage(errorText);
        }
        setEnabled(true);
    }

    @Override
    public void loginSuccess(String userKey, String authToken) {
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userKey);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AuthenticationService.ACCOUNT_TYPE);
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
        intent.putExtra(AuthenticationService.EXTRA_AUTHENTICATION_SUCCESSFUL, true);

        // use startMain if requested
        if (doStartMainAfterSuccess) {
            // The receiver of the result starts this intent; the NEW_TASK flag lets it be launched
            // from a context that is not an activity.
            Intent startMainActivityIntent = Utils.getStartupIntent(this);
            startMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AccountManager.KEY_INTENT, startMainActivityIntent);
        } else {
            // Share path: the loader gets EXTRA_FROM_SHARE too, so the share context is kept.
            Intent loaderIntent = new Intent(this, CacheLoaderActivity.class);
            loaderIntent.putExtra(AuthenticationService.EXTRA_FROM_SHARE, true);
            intent.putExtra(AccountManager.KEY_INTENT, loaderIntent);
        }

        if (Utils.isSonySmartPhone()) {
            LOG.trace("LOGGED IN SUCCESSFULLY");
        }

        // AccountAuthenticatorActivity delivers this bundle to the authenticator response when
        // finish runs, so the result must be set before the finish call below.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        setEnabled(true);

        SubscriberErrorHandler.okRequest(this);
        StatisticsHelper.logLogin(userKey, true);

        finish();
    }

    /**
     * The username follows mIsUpdating first. With mIsUpdating true and enabled true, the username
     * is off while the password and button are on.
     */
    private void setEnabled(boolean enabled) {
        mActionButton.setEnabled(enabled);
        mUsername.setEnabled(mIsUpdating ? false : enabled);
        mPassword.setEnabled(enabled);
    }
}
