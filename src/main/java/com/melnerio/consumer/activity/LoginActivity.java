/*
 * Signs a user in either with email and password or through Facebook, then finishes with
 * RESULT_OK. For email login, onLoginBtnClick validates both fields, saves the credentials to User
 * preferences and runs LoginTask, whose background step is ServerAgent.fetchUser; on success the
 * user is marked logged in, the stored password blanked, analytics updated and the screen closed.
 * A Facebook success runs the same task without the button animation. The loginInProgress flag,
 * raised and cleared by the task and the Facebook callbacks, blocks back and up navigation
 * meanwhile. The login button's progress doubles as a status: 0 idle, 1 running, 100 done, -1
 * error, which any edit or focus change resets to idle.
 */
package com.melnerio.consumer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.dd.processbutton.iml.ActionProcessButton;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.service.ServerAgent;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import app.support.AppConfig;
import app.util.MiscUtilsKt;
import app.location.AnalyticsTracker;
import app.location.ConnectivityUtils;
import app.location.LoginCallback;
import app.location.LoginResultListener;
import app.location.ToastUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginActivity extends MelnerioActivity {
    private final Logger logger = LoggerFactory.getLogger(LoginActivity.class);
    /**
     * Created in onCreate and fed every activity result, which is how the Facebook SDK delivers
     * its login result to the callback registered on the button.
     */
    public CallbackManager callbackManager;
    public AnalyticsTracker loginHelper;
    /**
     * Static reference set in onCreate and cleared in onDestroy only if it still points here;
     * onSuccess passes it to syncAnalyticsUser.
     */
    public static LoginActivity instance;
    @BindView(R.id.input_layout_password)
    TextInputLayout inputLayoutPassword;
    @BindView(R.id.input_layout_email)
    TextInputLayout inputLayoutEmail;
    @BindView(R.id.divider_txt)
    TextView faceBookDivider;
    @BindView(R.id.login_button)
    ActionProcessButton loginButton;
    @BindView(R.id.facebook_login_button)
    LoginButton facebookLoginButton;
    @BindView(R.id.password)
    AppCompatEditText passwordEdit;
    @BindView(R.id.email)
    AppCompatEditText emailEdit;
    /**
     * Holds only the email login task so onPause can cancel it; the task started by a Facebook
     * success is not stored.
     */
    LoginTask loginTask;
    ResetProgressWatcher resetWatcher;
    boolean loginInProgress = false;

    @OnClick(R.id.forgot_password)
    void onForgotPasClick(View v) {
        logger.trace("'Forgot passwordEdt' clicked");
        // Opens the password reset page on the configured www host inside WebViewActivity.
        startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("title", getString(R.string.reset_password))
                .putExtra("uri", AppConfig.getWwwHost() + "/accounts/password/reset")
        );
    }

    @OnClick(R.id.create_account)
    void onCreateAccountClick(View v) {
        logger.trace("'Forgot passwordEdt' clicked");
        // Request code 1 is the case onActivityResult acts on.
        startActivityForResult(new Intent(this, CreateAccountActivity.class), 1);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded before the result check so the Facebook SDK also sees cancelled and failed
        // results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent;

                    // return_to_map defaults to true; MainActivity is started only when no live
                    // instance exists, and either branch below starts it the same way.
                    if (getIntent().getBooleanExtra("return_to_map", true)
                        && (MainActivity.activeInstance == null
                            || MainActivity.activeInstance.isDestroyed())) {
                        if (!isFinishing()) {
                            startActivity(new Intent(this, MainActivity.class));
                        } else {
                            intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        }
                        setResult(Activity.RESULT_OK);
                        supportFinishAfterTransition();
                        return;
                    }
                    // When not returning to the map, or when a MainActivity is alive, the caller
                    // just gets RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    supportFinishAfterTransition();
                }
                break;
        }


    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a login runs; otherwise a MainActivity is started if none is
        // alive, so closing this screen lands on one.
        if (!loginInProgress) {
            if (MainActivity.activeInstance == null || MainActivity.activeInstance.isDestroyed()) {
                startActivity(new Intent(this, MainActivity.class));
            }
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        loginHelper = new AnalyticsTracker();

        setContentView(R.layout.login_layout);

        // Enter in the password field calls onLoginBtnClick with the password view, which the
        // check there accepts as a login trigger.
        passwordEdit.setOnKeyListener(new EnterKeyListener());
        resetWatcher = new ResetProgressWatcher();
        emailEdit.addTextChangedListener(resetWatcher);
        passwordEdit.addTextChangedListener(resetWatcher);

        ToastUtils.setupActionBar(getSupportActionBar(), R.string.sign_in, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

        // Copies the email layout's typeface so both field labels look the same.
        inputLayoutPassword.setTypeface(inputLayoutEmail.getTypeface());
        faceBookDivider.setText(R.string.divider_login);
        loginButton.setMode(ActionProcessButton.Mode.ENDLESS);

        // Facebook login asks for the friends and email permissions.
        facebookLoginButton.setReadPermissions(Arrays.asList("user_friends", "email"));
        callbackManager = CallbackManager.Factory.create();
        // On Facebook success the same LoginTask runs with progress hidden; on failure only the
        // in-progress flag is cleared.
        facebookLoginButton.registerCallback(callbackManager, new LoginCallback(this, new LoginResultListener() {
            @Override
            public void onLoginSuccess() {
                new LoginTask(false).execute();
            }

            @Override
            public void onLoginFailed() {
                loginInProgress = false;
            }
        }));
        // The flag is raised on click, before Facebook reports back, so back navigation is blocked
        // during the Facebook flow.
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginInProgress = true;
            }
        });
    }

    /**
     * The focus state is dropped by the binding, so this runs both when a view gains and when it
     * loses focus.
     */
    @OnFocusChange({R.id.login_button, R.id.password, R.id.email})
    void onFocusChange(View view) {
        if (view == emailEdit) {
            inputLayoutEmail.setErrorEnabled(false);
        } else if (view == passwordEdit) {
            inputLayoutPassword.setErrorEnabled(false);
        }
        // A focus change takes the button out of its error state.
        if (loginButton.getProgress() == -1) {
            loginButton.setProgress(0);
        }

    }

    @OnClick(R.id.login_button)
    void onLoginBtnClick(View view) {
        // Accepts the login button and, via EnterKeyListener, the password field; other views are
        // ignored.
        if (view == loginButton || view == passwordEdit) {
            logger.trace("'Login' clicked");
            boolean valid = true;

            //validate email
            String email = emailEdit.getText().toString();
            // Validation stops at the first bad field, so an invalid email shows only the email
            // error and the password is not checked.
            if (email.isEmpty() || !ConnectivityUtils.isValidEmail(email)) {
                ConnectivityUtils.hideKeyboard(this, emailEdit);
                inputLayoutEmail.setError(getString(R.string.please_enter_a_valid_email));
                inputLayoutEmail.setErrorEnabled(true);
                valid = false;
            } else {
                inputLayoutEmail.setErrorEnabled(false);
            }
            if (!valid) {
                return;
            }
            //validate passwordEdt
            if (passwordEdit.getText().toString().isEmpty()) {
                ConnectivityUtils.hideKeyboard(this, passwordEdit);
                inputLayoutPassword.setError(getString(R.string.err_msg_password_empty));
                inputLayoutPassword.setErrorEnabled(true);
                valid = false;
            } else {
                inputLayoutPassword.setErrorEnabled(false);
            }
            if (!valid) {
                return;
            }

            ConnectivityUtils.hideKeyboard(this);

            // Credentials are stored before the task starts. The background fetch takes no
            // arguments, and once it ends the password is blanked and saved again.
            User temporaryUser = new User();
            temporaryUser.email = emailEdit.getText().toString();
            temporaryUser.password = passwordEdit.getText().toString();
            temporaryUser.saveToPreferences();
            // showProgress is true here, so the button animates and then reports success or error.
            loginTask = new LoginTask(true);
            loginTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) also asks for the running background fetch to be interrupted; a finished
        // task is left alone.
        if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            logger.trace("Canceling unfinished login task");
            loginTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so the in-progress rule applies to it too; other
                // items return false as unhandled.
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    /**
     * Any edit of either field resets an error state on the login button back to idle.
     */
    private class ResetProgressWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (loginButton.getProgress() == -1) {
                loginButton.setProgress(0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    }

    private class LoginTask extends ServerAgent.NetworkAsyncTask<Void, Void> {

        /**
         * False for the Facebook path, so the login button is left unchanged there.
         */
        private boolean showProgress = false;

        public LoginTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loginInProgress = true;
            if (showProgress) {
                loginButton.setProgress(1);
            }
        }

        @Override
        public void onFinished() {
            loginInProgress = false;
            // The password stored for the request is not kept after a failed or cancelled login.
            User user = new User();
            user.password = "";
            user.saveToPreferences();
            // A cancelled task also logs out of Facebook, so no Facebook session is left behind
            // from an interrupted login.
            if (this.isCancelled()) {
                LoginManager.getInstance().logOut();
            }
        }

        @Override
        public void onError(int outcomeResource) {
            if (showProgress) {
                // The button enters its error state; the toast text comes from the resource
                // Outcome maps for this outcome code.
                loginButton.setProgress(-1);
            }
            ToastUtils.showToast(getString(Outcome.getResource(outcomeResource)), Toast.LENGTH_LONG);
        }

        @Override
        public void onSuccess() {
            User user = new User();
            logger.trace("Logged in successfully");
            boolean returnToMap = getIntent().getBooleanExtra("return_to_map", true);
            // Sign-in analytics event, only when returning to the map
            JSONObject properties = new JSONObject();
            try {
                // Both events carry the app client and the email; a JSON failure only prints the
                // trace and the login still completes.
                properties.put("app client", AppConfig.getAppClient()).put("email", user.email);
                if (returnToMap) {
                    // The event name depends on whether the user signed in through Facebook, and
                    // nothing is sent if the user opted out of tracking.
                    if (user.loggedInThroughFacebook) {
                        MixpanelAPI tracker = MelnerioApplication.mixpanel;
                        if (!tracker.hasOptedOutTracking()) {
                            tracker.track("facebook sign in", properties);
                        }
                    } else {
                        MixpanelAPI tracker = MelnerioApplication.mixpanel;
                        if (!tracker.hasOptedOutTracking()) {
                            tracker.track("sign in", properties);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MiscUtilsKt.syncAnalyticsUser(instance);
            if (showProgress) {
                loginButton.setProgress(100);
            }
            // The stored user is marked logged in and its password blanked before saving.
            user.loggedIn = true;
            user.password = "";
            user.saveToPreferences();
            ToastUtils.cancelToast();
            // The result carries user_changed set to true for the caller.
            setResult(Activity.RESULT_OK, new Intent().putExtra("user_changed", true));
            supportFinishAfterTransition();
        }

        @Override
        public void runInBackground(Void... voids) {
            ServerAgent.fetchUser();
        }
    }

    private class EnterKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key-down of Enter submits, so the matching key-up cannot fire a second
            // login; the event is consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                onLoginBtnClick(view);
                return true;
            }
            return false;
        }
    }
}
