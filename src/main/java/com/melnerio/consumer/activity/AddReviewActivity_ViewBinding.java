/*
 * Connects AddReviewActivity to its inflated layout: the constructor finds each required view by
 * id, stores it in the activity's matching field, and wires the click and focus callbacks the
 * activity declares. One focus listener instance is shared by the first-name and last-name inputs
 * and clears that input's error when its focus changes. The View fields keep the views that
 * received listeners, so unbind can detach them and drop every reference; unbind may succeed only
 * once per binding.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddReviewActivity_ViewBinding implements Unbinder {
    public AddReviewActivity target;

    public View postReviewView;
    public View firstNameFocusView;
    public View reviewEditWrapperView;

    /**
     * Utils.findRequiredView throws when an id is missing from view, so the layout must contain
     * every id used here, including review_edit_wrapper, which has no field in the activity.
     */
    public AddReviewActivity_ViewBinding(AddReviewActivity target, View view) {
        this.target = target;
        target.reviewScore = Utils.findRequiredViewAsType(view, R.id.review_score, "field 'reviewScore'",
                RatingBar.class);
        target.firstNameTxt = Utils.findRequiredViewAsType(view,R.id.first_name_txt, "field 'firstNameTxt'",
                TextView.class);
        target.lastNameTxt = Utils.findRequiredViewAsType(view, R.id.last_name_txt, "field 'lastNameTxt'",
                TextView.class);
        target.reviewerWrapper = Utils.findRequiredViewAsType(view, R.id.reviewer_wrapper,
                "field 'reviewerWrapper'", LinearLayout.class);
        target.firstNameInputLayout = Utils.findRequiredViewAsType(view, R.id.first_name_input_layout,
                "field 'firstNameInputLayout'", TextInputLayout.class);
        target.lastNameInputLayout = Utils.findRequiredViewAsType(view, R.id.last_name_input_layout,
                "field 'lastNameInputLayout'", TextInputLayout.class);
        target.reviewEdit = Utils.findRequiredViewAsType(view, R.id.review_edit, "field 'reviewEdit'",
                EditText.class);
        target.reviewTxt = Utils.findRequiredViewAsType(view, R.id.review_txt, "field 'reviewTxt'",
                TextView.class);
        // One lookup serves both the postReview field and the click handler, and the view is also
        // kept in postReviewView for unbind.
        View view1 = Utils.findRequiredView(view, R.id.post_review, "field 'postReview' and method " +
                "'onReviewPostClick'");
        target.postReview = Utils.castView(view1, R.id.post_review, "field 'postReview'",
                RobotoButton.class);
        postReviewView = view1;
        // The debouncing listener filters rapid repeat taps before onReviewPostClick sees them.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReviewPostClick(v);
            }
        });
        // The focus listener is attached to the first-name and last-name views. It compares against
        // the activity's fields when the event fires, not when it is attached.
        View view2 = Utils.findRequiredView(view, R.id.first_name_edit, "field 'firstNameEdit' and method " +
                "'onFocusChange'");
        target.firstNameEdit = Utils.castView(view2, R.id.first_name_edit, "field 'firstNameEdit'",
                EditText.class);
        firstNameFocusView = view2;
        view2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AddReviewActivity activity = target;
                // Identity comparison picks which layout to clear, and a view matching neither
                // field is ignored; any focus change, gained or lost, clears the error.
                if (v == activity.firstNameEdit) {
                    activity.firstNameInputLayout.setErrorEnabled(false);
                } else if (v == activity.lastNameEdit) {
                    activity.lastNameInputLayout.setErrorEnabled(false);
                }
            }
        });
        target.lastNameEdit = Utils.findRequiredViewAsType(view, R.id.last_name_edit, "field 'lastNameEdit'",
                EditText.class);
        // Reuses the listener instance set on the first-name view, so both inputs share one
        // handler.
        target.lastNameEdit.setOnFocusChangeListener(view2.getOnFocusChangeListener());
        target.emailEdit = Utils.findRequiredViewAsType(view, R.id.email_edit, "field 'emailEdit'",
                EditText.class);
        target.emailInputLayout = Utils.findRequiredViewAsType(view, R.id.email_input_layout,
                "field 'emailInputLayout'", TextInputLayout.class);
        View view3 = Utils.findRequiredView(view, R.id.review_edit_wrapper, "method 'onBackToWriteReviewClick'");
        reviewEditWrapperView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackToWriteReviewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target and then nulling the field makes a second unbind call throw instead of
        // clearing twice.
        AddReviewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.reviewScore = null;
            target.firstNameTxt = null;
            target.lastNameTxt = null;
            target.reviewerWrapper = null;
            target.firstNameInputLayout = null;
            target.lastNameInputLayout = null;
            target.reviewEdit = null;
            target.reviewTxt = null;
            target.postReview = null;
            target.firstNameEdit = null;
            // Listeners are removed before references are dropped so the views stop calling into
            // the activity; the first-name listener is cleared through firstNameFocusView below.
            target.lastNameEdit.setOnFocusChangeListener(null);
            target.lastNameEdit = null;
            target.emailEdit = null;
            target.emailInputLayout = null;
            this.postReviewView.setOnClickListener(null);
            this.postReviewView = null;
            this.firstNameFocusView.setOnFocusChangeListener(null);
            this.firstNameFocusView = null;
            this.reviewEditWrapperView.setOnClickListener(null);
            this.reviewEditWrapperView = null;
        }
    }
}
