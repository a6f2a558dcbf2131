package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.processbutton.iml.ActionProcessButton;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;

/**
 * Binds CreateAccountActivity's views to its fields and connects its click and focus handlers.
 * unbind() reverses both.
 */
public class CreateAccountActivity_ViewBinding implements Unbinder {
  private CreateAccountActivity target;

  private View firstNameEdtView;

  private View lastNameEdtView;

  private View emailEdtView;

  private View passwordEdtView;

  private View passwordConfirmationView;

  private View createAccountBtnView;

  public CreateAccountActivity_ViewBinding(final CreateAccountActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.first_name, "field 'firstNameEdt' and method 'onFocusChange'");
    target.firstNameEdt = Utils.castView(view, R.id.first_name, "field 'firstNameEdt'", AppCompatEditText.class);
    firstNameEdtView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.last_name, "field 'lastNameEdt' and method 'onFocusChange'");
    target.lastNameEdt = Utils.castView(view, R.id.last_name, "field 'lastNameEdt'", AppCompatEditText.class);
    lastNameEdtView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'emailEdt' and method 'onFocusChange'");
    target.emailEdt = Utils.castView(view, R.id.email, "field 'emailEdt'", AppCompatEditText.class);
    emailEdtView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordEdt' and method 'onFocusChange'");
    target.passwordEdt = Utils.castView(view, R.id.password, "field 'passwordEdt'", AppCompatEditText.class);
    passwordEdtView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.password_confirmation, "field 'passwordConfirmation' and method 'onFocusChange'");
    target.passwordConfirmation = Utils.castView(view, R.id.password_confirmation, "field 'passwordConfirmation'", AppCompatEditText.class);
    passwordConfirmationView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    target.inputLayoutFirstName = Utils.findRequiredViewAsType(source, R.id.input_layout_first_name, "field 'inputLayoutFirstName'", TextInputLayout.class);
    target.inputLayoutLastName = Utils.findRequiredViewAsType(source, R.id.input_layout_last_name, "field 'inputLayoutLastName'", TextInputLayout.class);
    target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'inputLayoutEmail'", TextInputLayout.class);
    target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'inputLayoutPassword'", TextInputLayout.class);
    target.inputLayoutPasswordConfirmation = Utils.findRequiredViewAsType(source, R.id.input_layout_password_confirmation, "field 'inputLayoutPasswordConfirmation'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.create_account_button, "field 'createAccountBtn' and method 'onAccountCreateClick'");
    target.createAccountBtn = Utils.castView(view, R.id.create_account_button, "field 'createAccountBtn'", ActionProcessButton.class);
    createAccountBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountCreateClick(p0);
      }
    });
    target.facebookSignupButton = Utils.findRequiredViewAsType(source, R.id.facebook_signup_button, "field 'facebookSignupButton'", LoginButton.class);
    target.facebookDividerTxt = Utils.findRequiredViewAsType(source, R.id.divider_txt, "field 'facebookDividerTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    CreateAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameEdt = null;
    target.lastNameEdt = null;
    target.emailEdt = null;
    target.passwordEdt = null;
    target.passwordConfirmation = null;
    target.inputLayoutFirstName = null;
    target.inputLayoutLastName = null;
    target.inputLayoutEmail = null;
    target.inputLayoutPassword = null;
    target.inputLayoutPasswordConfirmation = null;
    target.createAccountBtn = null;
    target.facebookSignupButton = null;
    target.facebookDividerTxt = null;

    firstNameEdtView.setOnFocusChangeListener(null);
    firstNameEdtView = null;
    lastNameEdtView.setOnFocusChangeListener(null);
    lastNameEdtView = null;
    emailEdtView.setOnFocusChangeListener(null);
    emailEdtView = null;
    passwordEdtView.setOnFocusChangeListener(null);
    passwordEdtView = null;
    passwordConfirmationView.setOnFocusChangeListener(null);
    passwordConfirmationView = null;
    createAccountBtnView.setOnClickListener(null);
    createAccountBtnView = null;
  }
}
