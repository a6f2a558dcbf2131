/*
 * Connects AccountDetailsFragment to its inflated layout. The constructor looks up each view by
 * id, stores the TextViews in the fragment's fields and attaches click handlers to the edit button
 * and the password row; unbind later reverses this. Each handler builds a new User on every click
 * and forwards to the fragment's listener only if allowedEdit() is true, so edit permission is
 * checked at click time, not at bind time.
 */
package com.melnerio.consumer.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.User;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccountDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings have already been released.
   */
  public AccountDetailsFragment target;

  /**
   * Kept only so unbind can remove the click listener attached to it.
   */
  public View editDetailsView;

  public View passwordLayoutView;

  public AccountDetailsFragment_ViewBinding(final AccountDetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is absent or the view is not a
    // TextView; the quoted text names the field in that message.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.first_name_label, "field 'nameLabel'", TextView.class);
    target.nameTxt = Utils.findRequiredViewAsType(source, R.id.first_name_text, "field 'nameTxt'", TextView.class);
    target.emailLabel = Utils.findRequiredViewAsType(source, R.id.email_label, "field 'emailLabel'", TextView.class);
    target.emailTxt = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'emailTxt'", TextView.class);
    // Only checks that a password label exists as a TextView; nothing is stored because the
    // fragment has no field for it.
    Utils.findRequiredViewAsType(source, R.id.password_label, "field 'passwordLabel'", TextView.class);
    target.passwordTxt = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'passwordTxt'", TextView.class);
    target.creditCardLabel = Utils.findRequiredViewAsType(source, R.id.credit_card_label, "field 'creditCardLabel'", TextView.class);
    target.creditCardTxt = Utils.findRequiredViewAsType(source, R.id.credit_card_text, "field 'creditCardTxt'", TextView.class);
    target.phoneNumberLabel = Utils.findRequiredViewAsType(source, R.id.phone_number_label, "field 'phoneNumberLabel'", TextView.class);
    target.phoneNumTxt = Utils.findRequiredViewAsType(source, R.id.phone_number_text, "field 'phoneNumTxt'", TextView.class);
    target.postalCodeLabel = Utils.findRequiredViewAsType(source, R.id.postal_code_label, "field 'postalCodeLabel'", TextView.class);
    target.postalCodeTxt = Utils.findRequiredViewAsType(source, R.id.postal_code_text, "field 'postalCodeTxt'", TextView.class);
    target.vehicleLabel = Utils.findRequiredViewAsType(source, R.id.vehicle_label, "field 'vehicleLabel'", TextView.class);
    target.vehicleTxt = Utils.findRequiredViewAsType(source, R.id.vehicle_text, "field 'vehicleTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_details_btn, "field 'editDetails' and method 'onDetailsEditClicked'");
    // The cast only checks the type, and its result is discarded; the uncast view is the one that
    // receives the click handler.
    Utils.castView(view, R.id.edit_details_btn, "field 'editDetails'", TextView.class);
    editDetailsView = view;
    // DebouncingOnClickListener drops further clicks until the first has been handled, so a quick
    // double tap reaches the listener at most once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        if (new User().allowedEdit()) {
          target.listener.onEditClicked();
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.user_password_layout, "method 'onChangePasswordClicked'");
    passwordLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        if (new User().allowedEdit()) {
          target.listener.onChangePasswordClicked();
        }
      }
    });
  }

  @Override
  public void unbind() {
    AccountDetailsFragment target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.nameTxt = null;
    target.emailLabel = null;
    target.emailTxt = null;
    target.passwordTxt = null;
    target.creditCardLabel = null;
    target.creditCardTxt = null;
    target.phoneNumberLabel = null;
    target.phoneNumTxt = null;
    target.postalCodeLabel = null;
    target.postalCodeTxt = null;
    target.vehicleLabel = null;
    target.vehicleTxt = null;

    // Removing the handlers means the views no longer reference the fragment through the anonymous
    // listeners.
    editDetailsView.setOnClickListener(null);
    editDetailsView = null;
    passwordLayoutView.setOnClickListener(null);
    passwordLayoutView = null;
  }
}
