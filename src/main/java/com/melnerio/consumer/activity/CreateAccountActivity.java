/*
 * Runs the sign-up screen: a form checked field by field, plus a Facebook sign-in button.
 * onAccountCreateClick checks first name, last name, email and password in that order and stops at
 * the first failure, showing the error on that field's TextInputLayout. Otherwise it starts
 * CreateAccountTask, whose result is saved as the signed-in user before the screen closes with
 * RESULT_OK. The Facebook path goes through callbackManager and LoginCallback to LoginTask, which
 * fetches the user from the server. signingIn blocks the back button while either path runs, and
 * createAccountBtn's progress is 1 while working, 100 on success and -1 on error, with edits and
 * focus changes resetting -1 to 0.
 */
package com.melnerio.consumer.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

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

import app.support.AppConfig;
import app.location.AnalyticsTracker;
import app.location.ConnectivityUtils;
import app.location.LoginCallback;
import app.location.LoginResultListener;
import app.location.ToastUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAccountActivity extends MelnerioActivity {

    @BindView(R.id.first_name)
    public AppCompatEditText firstNameEdt;
    @BindView(R.id.last_name)
    public AppCompatEditText lastNameEdt;
    @BindView(R.id.email)
    public AppCompatEditText emailEdt;
    @BindView(R.id.password)
    public AppCompatEditText passwordEdt;
    @BindView(R.id.password_confirmation)
    public AppCompatEditText passwordConfirmation;
    @BindView(R.id.input_layout_first_name)
    public TextInputLayout inputLayoutFirstName;
    @BindView(R.id.input_layout_last_name)
    public TextInputLayout inputLayoutLastName;
    @BindView(R.id.input_layout_email)
    public TextInputLayout inputLayoutEmail;
    @BindView(R.id.input_layout_password)
    public TextInputLayout inputLayoutPassword;
    @BindView(R.id.input_layout_password_confirmation)
    public TextInputLayout inputLayoutPasswordConfirmation;
    @BindView(R.id.create_account_button)
    public ActionProcessButton createAccountBtn;
    @BindView(R.id.facebook_signup_button)
    public LoginButton facebookSignupButton;
    @BindView(R.id.divider_txt)
    public TextView facebookDividerTxt;
    /**
     * Created in onCreate and fed by onActivityResult, so the Facebook SDK receives its login
     * result.
     */
    public CallbackManager callbackManager;
    public AnalyticsTracker analytics;
    public final Logger logger = LoggerFactory.getLogger(CreateAccountActivity.class);
    /**
     * True while sign-up or Facebook sign-in runs. onBackPressed ignores the back key while it is
     * set.
     */
    public boolean signingIn = false;

    /**
     * Kept so onPause can cancel it while it is still running.
     */
    public CreateAccountTask createAccountTask;
    /**
     * CreateAccountTask replaces it with the user returned by the server, and its onSuccess reads
     * the email and saves it.
     */
    public User user;

    /**
     * Only emptiness is checked, so a field holding only spaces passes. On failure the layout
     * shows the message from resid, and the keyboard is hidden when clearFocus is true.
     */
    public boolean validateField(EditText field, TextInputLayout layout, boolean clearFocus, int resid) {
        String val = field.getText().toString();
        if (val.isEmpty()) {
            if (clearFocus)
                ConnectivityUtils.hideKeyboard(this, field);
            layout.setError(getString(resid));
            layout.setErrorEnabled(true);
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    @OnClick(R.id.create_account_button)
    public void onAccountCreateClick(View view) {
        logger.trace("Create account button clicked");
        createAccountBtn.requestFocus();
        String firstname = firstNameEdt.getText().toString();
        String lastname = lastNameEdt.getText().toString();
        String email = emailEdt.getText().toString();
        String pass = passwordEdt.getText().toString();
        // Checks run in form order and each returns on failure. Later fields are neither checked
        // nor cleared until the earlier ones pass.
        boolean errFirstname = !validateField(firstNameEdt, inputLayoutFirstName, true, R.string.please_enter_a_first_name);
        if (errFirstname)
            return;
        boolean errLastname = !validateField(lastNameEdt, inputLayoutLastName, true, R.string.please_enter_a_last_name);
        if (errLastname)
            return;
        String emailStr = emailEdt.getText().toString();
        boolean errEmail = false;
        if (emailStr.isEmpty() || !ConnectivityUtils.isValidEmail(emailStr)) {
            ConnectivityUtils.hideKeyboard(this, emailEdt);
            inputLayoutEmail.setError(getString(R.string.please_enter_a_valid_email));
            inputLayoutEmail.setErrorEnabled(true);
            errEmail = true;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }
        if (errEmail)
            return;
        boolean errPasswordLen = false;
        boolean errPasswordConfirm = false;
        // The password rules form one chain, so only the first failing rule is reported: empty,
        // then shorter than 8 characters (7 fails, 8 passes), then empty confirmation, then a
        // mismatch.
        if (passwordEdt.getText().toString().isEmpty()) {
            ConnectivityUtils.hideKeyboard(this, passwordEdt);
            inputLayoutPassword.setError(getString(R.string.err_msg_password_empty));
            inputLayoutPassword.setErrorEnabled(true);
            errPasswordLen = true;
        } else if (passwordEdt.getText().toString().length() < 8) {
            ConnectivityUtils.hideKeyboard(this, passwordEdt);
            inputLayoutPassword.setError(getString(R.string.your_password_should_have_8_or_more_letters));
            inputLayoutPassword.setErrorEnabled(true);
            errPasswordLen = true;
        } else if (passwordConfirmation.getText().toString().isEmpty()) {
            errPasswordConfirm = true;
            ConnectivityUtils.hideKeyboard(this, passwordConfirmation);
            inputLayoutPasswordConfirmation.setError(getString(R.string.err_msg_password_confirm_empty));
            inputLayoutPasswordConfirmation.setErrorEnabled(true);
        } else if (!passwordEdt.getText().toString().equals(passwordConfirmation.getText().toString())) {
            errPasswordConfirm = true;
            ConnectivityUtils.hideKeyboard(this, passwordConfirmation);
            inputLayoutPasswordConfirmation.setError(getString(R.string.err_msg_passwords_not_match));
            inputLayoutPasswordConfirmation.setErrorEnabled(true);
        } else {
            errPasswordConfirm = false;
            errPasswordLen = false;
            inputLayoutPassword.setErrorEnabled(false);
            inputLayoutPasswordConfirmation.setErrorEnabled(false);
        }
        if (errPasswordConfirm || errPasswordLen)
            return;

        ConnectivityUtils.hideKeyboard(this);
        // The button stays disabled until CreateAccountTask.onFinished enables it again, so a
        // second tap cannot start a second task.
        createAccountBtn.setEnabled(false);
        createAccountTask = new CreateAccountTask();
        // The order must match runInBackground: first name, last name, email, referral, password.
        // Referral is always empty from this form.
        createAccountTask.execute(firstname, lastname, email, "", pass);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Facebook SDK, which completes the LoginButton sign-in and
        // reports to LoginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a sign-in runs, so the screen cannot close under a running task.
        if (!signingIn) supportFinishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new AnalyticsTracker();
        setContentView(R.layout.create_account_activity);
        // Enter in the confirmation field submits the form the same way the button does.
        passwordConfirmation.setOnKeyListener(new EnterKeyListener());
        // One watcher serves every field; it only clears the button's error state.
        ErrorResetWatcher resetWatcher = new ErrorResetWatcher();
        firstNameEdt.addTextChangedListener(resetWatcher);
        passwordConfirmation.addTextChangedListener(resetWatcher);
        firstNameEdt.addTextChangedListener(resetWatcher);
        lastNameEdt.addTextChangedListener(resetWatcher);
        emailEdt.addTextChangedListener(resetWatcher);
        passwordEdt.addTextChangedListener(resetWatcher);

        ToastUtils.setupActionBar(getSupportActionBar(), R.string.sign_up, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
        user = new User();

        inputLayoutPassword.setTypeface(inputLayoutFirstName.getTypeface());
        inputLayoutPasswordConfirmation.setTypeface(inputLayoutFirstName.getTypeface());
        // prefill the email with the first device account that looks like an email address
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(MelnerioApplication.instance).getAccounts();
            // Stays empty when no account name matches, and the field is then set to an empty
            // string.
            String email = "";
            for (Account acc : accounts) {
                if (emailPattern.matcher(acc.name).matches()) {
                    email = acc.name;
                    break;
                }
            }
            emailEdt.setText(email);
        }

        facebookDividerTxt.setText(R.string.divider_login);
        // Asks Facebook for the friends-list and email permissions at sign-in.
        facebookSignupButton.setReadPermissions(Arrays.asList("user_friends", "email"));
        callbackManager = CallbackManager.Factory.create();
        facebookSignupButton.registerCallback(callbackManager, new LoginCallback(this, new LoginResultListener() {
            @Override
            public void onLoginSuccess() {
                // false: the Facebook path leaves createAccountBtn's progress untouched.
                new LoginTask(false).execute();
            }

            @Override
            public void onLoginFailed() {
                // Clears the flag that the button click set, so back works again after a failed
                // Facebook sign-in.
                signingIn = false;
            }
        }));

        // Marks sign-in as started when the button is tapped. Back stays blocked until LoginTask
        // or the failure callback clears the flag.
        facebookSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signingIn = true;
            }
        });

    }

    @Override
    public void onDestroy() {
        logger.trace("Destroying activity");
        super.onDestroy();
    }

    @OnFocusChange({R.id.first_name, R.id.last_name, R.id.email, R.id.password, R.id.password_confirmation})
    public void onFocusChange(View view) {
        if (view == emailEdt)
            inputLayoutEmail.setErrorEnabled(false);
        else if (view == passwordEdt)
            inputLayoutPassword.setErrorEnabled(false);
        else if (view == passwordConfirmation)
            inputLayoutPasswordConfirmation.setErrorEnabled(false);
        else if (view == firstNameEdt)
            inputLayoutFirstName.setErrorEnabled(false);
        else if (view == lastNameEdt)
            inputLayoutLastName.setErrorEnabled(false);

        // -1 is the error state set by the tasks' onError; 0 returns the button to normal.
        if (createAccountBtn.getProgress() == -1)
            createAccountBtn.setProgress(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow goes through onBackPressed, so it is also blocked while signing
        // in.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the running registration request. It fires as soon as the
        // screen leaves the foreground.
        if (createAccountTask != null && createAccountTask.getStatus() != AsyncTask.Status.FINISHED) {
            logger.trace("Canceling unfinished create account task");
            createAccountTask.cancel(true);
        }
    }

    /**
     * Attached to every field; only afterTextChanged acts.
     */
    public class ErrorResetWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (createAccountBtn.getProgress() == -1)
                createAccountBtn.setProgress(0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    public class EnterKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter submits and is consumed. Other keys, and the key-up of
            // Enter, pass on to the field.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                onAccountCreateClick(v);
                return true;
            }
            return false;
        }
    }

    /**
     * onPreExecute puts the button into progress and sets signingIn. onFinished clears the flag
     * and enables the button again.
     */
    public class CreateAccountTask extends ServerAgent.NetworkAsyncTask<String, Void> {
        public final Logger logger = LoggerFactory.getLogger(CreateAccountTask.class);
        public String firstName;
        public String lastName;
        public String email;
        public String referral;
        public String password;

        @Override
        public void runInBackground(String... params) {
            firstName = params[0];
            lastName = params[1];
            email = params[2];
            referral = params[3];
            password = params[4];

            // Assigns the activity's user field, not a local, which is what onSuccess reads.
            user = ServerAgent.registerUser(firstName, lastName, email, referral, password);
        }

        @Override
        public void onSuccess() {
            logger.trace("Created account successfully");
            // report the new account unless event tracking is turned off
            JSONObject properties = new JSONObject();
            // A JSONException is only printed, and the event is then sent with whichever
            // properties were set.
            try {
                properties.put("App client", AppConfig.getAppClient());
                properties.put("email", user.email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MixpanelAPI tracker = MelnerioApplication.mixpanel;
            if (!tracker.hasOptedOutTracking()) {
                tracker.track("Created account successfully", properties);
            }
            // 100 shows the button's completed state.
            createAccountBtn.setProgress(100);
            // Saved signed in with an empty password, as a login saves it; the token signs later
            // requests.
            user.loggedIn = true;
            // The user is saved as signed in with an empty password, the same way LoginTask saves
            // it.
            user.password = "";
            user.saveToPreferences();
            // Returns RESULT_OK with no data, unlike LoginTask, which also sets user_changed.
            setResult(Activity.RESULT_OK);
            supportFinishAfterTransition();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // 1 starts the button's progress display.
            createAccountBtn.setProgress(1);
            signingIn = true;
        }

        @Override
        public void onFinished() {
            signingIn = false;
            createAccountBtn.setEnabled(true);
        }

        @Override
        public void onError(int resultCode) {
            // -1 marks the button as failed until an edit or focus change resets it to 0.
            createAccountBtn.setProgress(-1);
            ToastUtils.showToast(getString(Outcome.getResource(resultCode)), Toast.LENGTH_LONG);
        }
    }

    public class LoginTask extends ServerAgent.NetworkAsyncTask<Void, Void> {
        /**
         * When true, progress is shown on createAccountBtn. The Facebook path passes false.
         */
        public boolean showProgress = false;

        public LoginTask(boolean progress) {
            showProgress = progress;
        }

        @Override
        public void runInBackground(Void... voids) {
            // Fetches the user for the Facebook session. Its return value is not read here;
            // onSuccess saves a newly built User marked as signed in.
            ServerAgent.fetchUser();

        }

        @Override
        public void onSuccess() {

            logger.trace("Logged in successfully");
            if (showProgress)
                createAccountBtn.setProgress(100);
            User user = new User();
            user.loggedIn = true;
            user.password = "";
            user.saveToPreferences();
            ToastUtils.cancelToast();
            // Returns RESULT_OK with user_changed set to true.
            Intent it = new Intent();
            it.putExtra("user_changed", true);
            setResult(Activity.RESULT_OK, it);
            supportFinishAfterTransition();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            signingIn = true;
            if (showProgress) {
                createAccountBtn.setProgress(1);
            }
        }

        @Override
        public void onFinished() {
            signingIn = false;
            // A cancelled fetch also signs out of Facebook, so the SDK session does not outlive a
            // sign-in that never finished.
            if (isCancelled()) {
                LoginManager.getInstance().logOut();
            }
        }

        @Override
        public void onError(int resultCode) {
            if (showProgress) {
                createAccountBtn.setProgress(-1);
            }
            // The error toast shows in both modes; only the button state depends on showProgress.
            ToastUtils.showToast(getString(Outcome.getResource(resultCode)), Toast.LENGTH_LONG);
        }
    }
}
