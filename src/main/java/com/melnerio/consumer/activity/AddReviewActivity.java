/*
 * Collects a star rating, review text and, depending on the account, a name and an email, then
 * posts them as one Review through ServerAgent. onCreate reads the facility from the launching
 * intent and shows either the account's name as read-only text or empty name inputs, while the
 * rating listener keeps rating current. onReviewPostClick checks the inputs in a fixed order and
 * starts SubmitReviewTask only when every check passes. The task builds the Review from the same
 * fields and, on success, records an analytics event and closes the screen. Back first collapses a
 * focused, non-empty review into read-only text before it leaves the screen.
 */
package com.melnerio.consumer.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.Review;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.ui.RobotoButton;

import app.support.AppConfig;
import app.location.AnalyticsTracker;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for posting one review of one facility. Logged-in users send their stored name and email,
 * or the typed email when none is stored; guests must type a first and last name. A typed email is
 * optional, but it must be valid when present.
 */
public class AddReviewActivity extends MelnerioActivity {
    public User user;
    public Facility facility;
    public AnalyticsTracker analytics;

    @BindView(R.id.review_score)
    public RatingBar reviewScore;
    @BindView(R.id.first_name_txt)
    public TextView firstNameTxt;
    @BindView(R.id.last_name_txt)
    public TextView lastNameTxt;
    @BindView(R.id.reviewer_wrapper)
    public LinearLayout reviewerWrapper;
    @BindView(R.id.first_name_input_layout)
    public TextInputLayout firstNameInputLayout;
    @BindView(R.id.last_name_input_layout)
    public TextInputLayout lastNameInputLayout;
    @BindView(R.id.review_edit)
    public EditText reviewEdit;
    @BindView(R.id.review_txt)
    public TextView reviewTxt;
    @BindView(R.id.post_review)
    public RobotoButton postReview;
    @BindView(R.id.first_name_edit)
    public EditText firstNameEdit;
    @BindView(R.id.last_name_edit)
    public EditText lastNameEdit;
    @BindView(R.id.email_edit)
    public EditText emailEdit;
    @BindView(R.id.email_input_layout)
    public TextInputLayout emailInputLayout;

    /**
     * Whole stars from the rating bar; 0 means no rating has been chosen and blocks posting.
     */
    public int rating = 0;

    public RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            // The cast truncates, so 3.5 becomes 3 and 0.5 becomes 0, which the post check then
            // treats as no rating at all.
            rating = (int)v;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new AnalyticsTracker();
        setContentView(R.layout.add_review_layout);
        user = new User();
        LayerDrawable stars = (LayerDrawable) reviewScore.getProgressDrawable();

        // LayerDrawable.setTint exists only from Lollipop, so older releases tint a single layer
        // with a color filter instead of tinting the whole drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.reservation_star_rating),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            stars.setTint(getResources().getColor(R.color.reservation_star_rating));
        }
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a "facility" bundle; getExtras returns null for an
        // intent without extras, and this line would then throw.
        facility = Facility.createFromBundle(extras.getBundle("facility"));
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.add_review, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

        // Logged-in users without a stored email see their account name as text, guests get name
        // inputs, and logged-in users with an email get neither, so the reviewer block keeps the
        // visibility the layout gave it.
        if (user.loggedIn && user.email.isEmpty()) {
            firstNameTxt.setVisibility(View.VISIBLE);
            firstNameTxt.setText(user.firstName);
            lastNameTxt.setVisibility(View.VISIBLE);
            lastNameTxt.setText(user.lastName);
            reviewerWrapper.setVisibility(View.VISIBLE);

        } else if (!user.loggedIn) {
            firstNameInputLayout.setVisibility(View.VISIBLE);
            lastNameInputLayout.setVisibility(View.VISIBLE);
            reviewerWrapper.setVisibility(View.VISIBLE);
        }

        reviewScore.setOnRatingBarChangeListener(ratingChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Bound by the view binding to the review wrapper: it reopens the editor that onBackPressed
     * collapsed into text and puts focus and the keyboard back on it.
     */
    @OnClick
    public void onBackToWriteReviewClick(View view) {
        reviewEdit.setVisibility(View.VISIBLE);
        reviewTxt.setVisibility(View.GONE);
        reviewEdit.requestFocus();
        ConnectivityUtils.showKeyboard(this);
    }

    @OnClick
    public void onReviewPostClick(View view) {

        if (!user.loggedIn) {
            if (!validateField(firstNameEdit, firstNameInputLayout, true, R.string.required_field)) {
                return;
            }

            if (!validateField(lastNameEdit, lastNameInputLayout, true, R.string.required_field)) {
                return;
            }
        }

        boolean isValidEmail = true;
        String emailString = emailEdit.getText().toString();

        // An empty email skips validation, which makes the email optional; a non-empty one must
        // pass isValidEmail.
        if (!emailString.isEmpty()) {
            if (!ConnectivityUtils.isValidEmail(emailString)) {
                ConnectivityUtils.hideKeyboard(this, emailEdit);
                emailInputLayout.setError(getString(R.string.please_enter_a_valid_email));
                emailInputLayout.setErrorEnabled(true);
                isValidEmail = false;
            } else {
                emailInputLayout.setErrorEnabled(false);
            }
        }

        if (!isValidEmail) {
            return;
        }

        boolean isRatingEntered = true;
        if (rating == 0) {
            ToastUtils.showToast(R.string.need_rating, Toast.LENGTH_LONG);
            isRatingEntered = false;
        }

        if (!isRatingEntered) {
            return;
        }

        boolean isReviewEntered = true;
        if (reviewEdit.getText().length() == 0) {
            ToastUtils.showToast(R.string.need_review, Toast.LENGTH_LONG);
            isReviewEntered = false;
        }

        if (!isReviewEntered) {
            return;
        }

        new SubmitReviewTask().execute();
    }

    /**
     * Only emptiness is checked, so a field holding a single space passes. With text it clears the
     * layout's error and returns true; empty, it sets stringResId as the error, hides the keyboard
     * if asked, and returns false.
     */
    public boolean validateField(EditText field, TextInputLayout fieldInputLayout, boolean hideKeyboard, int stringResId) {
        if (field.getText().toString().isEmpty()) {
            if (hideKeyboard) {
                ConnectivityUtils.hideKeyboard(this, field);
            }
            fieldInputLayout.setError(getString(stringResId));
            fieldInputLayout.setErrorEnabled(true);
            return false;
        } else {
            fieldInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back with a non-empty, focused review swaps the editor for a read-only copy of
        // its text; the next back, with the editor hidden, leaves the screen.
        if (reviewEdit.getText().length() > 0 && reviewEdit.isFocused()) {
            reviewEdit.setVisibility(View.GONE);
            reviewTxt.setVisibility(View.VISIBLE);
            reviewTxt.setText(reviewEdit.getText());
        } else {
            supportFinishAfterTransition();
        }
    }

    /**
     * Rating, facility id and description are set the same way in both branches. Only the name and
     * email source differs: the account for logged-in users (the typed email when the account has
     * none), the input fields for guests.
     */
    public class SubmitReviewTask extends ServerAgent.NetworkAsyncTask<Void, Void> {
        @Override
        public void runInBackground(Void[] params) {
            Review review = new Review();
            if (user.loggedIn) {
                review.setFirstName(user.firstName);
                review.setLastName(user.lastName);
                // A logged-in account with an empty stored email falls back to the typed email,
                // which may itself be empty.
                review.setEmail(user.email.isEmpty() ? emailEdit.getText().toString() : user.email);
                review.setRatingScore(rating);
                review.setParkingId(facility.id);
                review.setDescription(reviewEdit.getText().toString());
            } else {
                review.setFirstName(firstNameEdit.getText().toString());
                review.setLastName(lastNameEdit.getText().toString());
                review.setEmail(emailEdit.getText().toString());
                review.setRatingScore(rating);
                review.setParkingId(facility.id);
                review.setDescription(reviewEdit.getText().toString());
            }
            ServerAgent.submitReview(review);
        }

        @Override
        public void onSuccess() {
            // If building the properties throws, tracking is skipped but the thanks toast and
            // closing still happen.
            JSONObject properties = new JSONObject();
            try {
                properties.put("app client", AppConfig.getAppVersion());
                MixpanelAPI tracker = MelnerioApplication.mixpanel;
                // Only track the event when tracking is allowed
                if (!tracker.hasOptedOutTracking()) {
                    tracker.track("reviews - add", properties);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtils.showToast(R.string.thanks_for_review, Toast.LENGTH_LONG);
            supportFinishAfterTransition();
        }

        @Override
        public void onError(int errorCode) {
            // The screen stays open with its inputs intact, so the user can post again.
            ToastUtils.showToast(getString(Outcome.getResource(errorCode)),
                    Toast.LENGTH_LONG);
        }

        @Override
        public void onPreExecute() {
            // The post button stays disabled until onFinished, so repeated taps do not start a
            // second submission while one runs.
            postReview.setEnabled(false);
        }

        @Override
        public void onFinished() {
            postReview.setEnabled(true);
        }
    }
}
