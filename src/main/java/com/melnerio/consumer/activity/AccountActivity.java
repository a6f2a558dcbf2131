/*
 * Runs the account screen. On a fresh start it puts a details fragment in the holder, and the
 * fragment callbacks swap in an edit form or a password page on the back stack. Submitted edits
 * and scanned cards go to the server through two network tasks. Their callbacks run back on this
 * activity to show the progress bar and toasts. A static reference to the live instance is set in
 * onCreate and cleared in onDestroy. Back and Up pop fragments first, and only leave the screen
 * when none remain, relaunching the main screen if it is gone.
 */
package com.melnerio.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.fragment.AccountDetailsFragment;
import com.melnerio.consumer.fragment.AccountUpdateDetailsFragment;
import com.melnerio.consumer.fragment.AccountWebviewUpdatePasswordFragment;
import com.melnerio.consumer.service.ServerAgent;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import app.location.CardTokenHelper;
import app.location.ToastUtils;
import app.parkings.ParkingPrefs;

import io.card.payment.CreditCard;

import java.util.Map;

/**
 * Acts as listener for both the details fragment (edit and password clicks) and the update
 * fragment (submit and cancel).
 */
public class AccountActivity extends MelnerioActivity
        implements AccountDetailsFragment.DetailsActionListener, AccountUpdateDetailsFragment.UpdateDetailsListener {

    /**
     * Used by the sign-out menu item to log the user out.
     */
    public final User user = new User();
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    /**
     * Created in onCreate with this activity and used in onActivityResult to turn scanned card
     * fields into a token.
     */
    public CardTokenHelper helper;
    /**
     * onDestroy clears this only if it still refers to the instance being destroyed, so a newer
     * instance that was already created keeps its reference.
     */
    public static AccountActivity current;

    @Override
    public void onEditClicked() {
        // The listener is set by hand here because onAttachFragment only wires details fragments.
        AccountUpdateDetailsFragment fragment = new AccountUpdateDetailsFragment();
        fragment.listener = this;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Using replace with addToBackStack lets back, cancel or dismissUpdateFragment pop this
        // form and restore the details fragment. The tag is what dismissUpdateFragment and
        // UpdateUserTask look up.
        fragmentTransaction.replace(R.id.account_fragment_holder, fragment, "ACCOUNT_UPDATE_FRAGMENT");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onChangePasswordClicked() {
        // Same back-stack pattern as the edit form but under its own tag, and no listener is
        // attached.
        AccountWebviewUpdatePasswordFragment fragment = new AccountWebviewUpdatePasswordFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.account_fragment_holder, fragment, "ACCOUNT_PASSWORD_UPDATE_FRAGMENT");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onSubmit(Map<String, String> details) {
        // The map is passed as the task's only parameter and read back as params[0] in
        // runInBackground.
        new UpdateUserTask().execute(details);
    }

    @Override
    public void onCancel() {
        // While the edit form is on the back stack, this pops it and returns to the details view.
        onBackPressed();//Act like back button pressed
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the scan extra are handled. Other results and a null intent end
        // after the super call.
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

            // User Scanned card
            if (scanResult.cardNumber != null) {
                //add the scanned card
                TokenCallback tokenCallback = new TokenCallback() {
                    @Override
                    public void onError(Exception error) {
                        // A tokenizing failure shows only a generic add-card error, and the
                        // exception itself is not shown.
                        ToastUtils.showToast(R.string.error_add_ccard, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(Token token) {
                        // A new User is built here rather than using the activity's field. When it
                        // reports not logged in, the token is dropped without any message.
                        final User user = new User();
                        if (user.loggedIn) {
                            //attach the card token to the user
                            new AddCardTask().execute(token.getId());
                        }
                    }
                };
                // The scanned number, expiry month, expiry year and CVV are sent for tokenizing.
                // The result comes back through tokenCallback: an error toast on failure, or the
                // token id handed to AddCardTask on success.
                helper.createToken(scanResult.cardNumber, scanResult.expiryMonth, scanResult.expiryYear, scanResult.cvv, tokenCallback);
            }

        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // This runs for every fragment attached by this activity's manager, including ones
        // restored after recreation. That way the details fragment gets its listener back even
        // when onCreate skips adding it.
        if (fragment instanceof AccountDetailsFragment) {
            ((AccountDetailsFragment) fragment).listener = this;
        }
    }

    @Override
    public void onBackPressed() {
        // Back-stack entries (edit form, password page) are popped one at a time before the
        // activity itself closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }

        // When the main screen has no live instance, it is started so that leaving this screen
        // does not leave nothing underneath.
        if (MainActivity.activeInstance == null || MainActivity.activeInstance.isDestroyed()) {
            startActivity(new Intent(this, MainActivity.class));
        }

        supportFinishAfterTransition();
    }

    @Override
    public void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        helper = new CardTokenHelper(this);
        setContentView(R.layout.account_layout);
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.my_account,true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

        // Check that the layout has the fragment holder and that no fragments were restored
        if (savedInstanceState == null && findViewById(R.id.account_fragment_holder) != null) {
            // After a restore, adding here again would put a second details fragment in the
            // holder.
            AccountDetailsFragment detailsFragment = new AccountDetailsFragment();
            // Add the details fragment to the holder (operation 1 = add)
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.account_fragment_holder, detailsFragment,
                    "ACCOUNT_DETAILS_FRAGMENT");
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Cleared before inflating so that repeated calls do not duplicate the items.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_account, menu);

        MenuItem signOut = menu.findItem(R.id.sign_out);
        // Sign-out logs out, switches internal mode off and saves preferences before closing.
        // Returning false leaves the click unconsumed, so it also reaches onOptionsItemSelected,
        // which returns false for this id.
        signOut.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                user.logOut();
                ParkingPrefs.userInternalMode = false;
                ParkingPrefs.savePreferences(AccountActivity.this);
                supportFinishAfterTransition();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled; every other item, sign-out included, returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button acts like the back button
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Pops one back-stack entry when a fragment with the edit form's tag is present; otherwise the
     * stack is left as it is.
     */
    public static void dismissUpdateFragment(AccountActivity activity) {
        //dismiss update fragment
        if (activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT_UPDATE_FRAGMENT") != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Sends edited details to the server and dismisses the edit form afterwards.
     */
    public class UpdateUserTask extends ServerAgent.NetworkAsyncTask<Map<String, String>, String> {
        public Map<String, String> details;

        @Override
        public void runInBackground(Map<String, String>[] params) {
            // The single map passed by onSubmit, also kept in the field.
            details = ((Map[]) params)[0];
            ServerAgent.updateUser(details);
        }

        @Override
        public void onSuccess() {
            ToastUtils.showToast(R.string.user_updated, Toast.LENGTH_LONG);

            dismissUpdateFragment(AccountActivity.this);
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(int outcome) {
            // Maps the numeric outcome code to a string resource for the toast.
            ToastUtils.showToast(Outcome.getResource(outcome), Toast.LENGTH_LONG);
        }

        @Override
        public void onFinished() {
            progressBar.setVisibility(ProgressBar.GONE);
            // onFinished runs after both success and error, so the edit form is dismissed in
            // either case if it is still found by tag.
            if (getSupportFragmentManager().findFragmentByTag("ACCOUNT_UPDATE_FRAGMENT") != null) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Attaches a card token id to the account. Unlike UpdateUserTask, its onFinished only hides
     * the progress bar.
     */
    public class AddCardTask extends ServerAgent.NetworkAsyncTask<String, String> {
        public String token;

        @Override
        public void runInBackground(String[] params) {
            // The token id handed over by the scan callback, stored on the task before the server
            // call.
            this.token = ((String[]) params)[0];
            ServerAgent.updateUserToken(this.token);
        }

        @Override
        public void onSuccess() {
            ToastUtils.showToast(R.string.user_updated, Toast.LENGTH_LONG);

            // Pops the edit form only if it is present by tag; otherwise only the toast appears.
            dismissUpdateFragment(AccountActivity.this);
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(int outcome) {
            ToastUtils.showToast(Outcome.getResource(outcome), Toast.LENGTH_LONG);
        }

        @Override
        public void onFinished() {
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }
}
