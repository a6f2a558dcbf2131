/*
 * Connects LoginActivity's views to its fields and handlers. The constructor finds seven views and
 * stores them on the activity, then attaches listeners. The login button gets a click listener and
 * a focus listener, the email and password fields get only focus listeners, and the
 * forgot-password and create-account views get only click listeners without becoming activity
 * fields. unbind nulls those seven fields, detaches all listeners and throws if called a second
 * time.
 */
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

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Views with listeners are kept here so unbind can detach them; views bound only as fields have
   * no entry.
   */
  private View loginButtonView;

  private View passwordEditView;

  private View emailEditView;

  private View forgotPasswordView;

  private View createAccountView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts, throwing if the id is missing or the view has
    // another type.
    target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'inputLayoutPassword'", TextInputLayout.class);
    target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'inputLayoutEmail'", TextInputLayout.class);
    target.faceBookDivider = Utils.findRequiredViewAsType(source, R.id.divider_txt, "field 'faceBookDivider'", TextView.class);
    // One lookup serves the field, the click handler and the focus handler, and the quoted text
    // names all three in any error.
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton', method 'onLoginBtnClick', and method 'onFocusChange'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", ActionProcessButton.class);
    loginButtonView = view;
    // Debouncing drops further taps until the re-enable posted to the main thread runs, so one
    // double tap starts one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginBtnClick(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // The gained-or-lost flag is dropped, so the activity's handler runs on both transitions.
        target.onFocusChange(p0);
      }
    });
    target.facebookLoginButton = Utils.findRequiredViewAsType(source, R.id.facebook_login_button, "field 'facebookLoginButton'", LoginButton.class);
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordEdit' and method 'onFocusChange'");
    target.passwordEdit = Utils.castView(view, R.id.password, "field 'passwordEdit'", AppCompatEditText.class);
    passwordEditView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'emailEdit' and method 'onFocusChange'");
    target.emailEdit = Utils.castView(view, R.id.email, "field 'emailEdit'", AppCompatEditText.class);
    emailEditView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    // This view has no activity field; this reference is the only one the binding keeps.
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'onForgotPasClick'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.create_account, "method 'onCreateAccountClick'");
    createAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateAccountClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The target is nulled before cleanup, so a second call hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputLayoutPassword = null;
    target.inputLayoutEmail = null;
    target.faceBookDivider = null;
    target.loginButton = null;
    target.facebookLoginButton = null;
    target.passwordEdit = null;
    target.emailEdit = null;

    // The login button carries two listeners, and both are removed.
    loginButtonView.setOnClickListener(null);
    loginButtonView.setOnFocusChangeListener(null);
    loginButtonView = null;
    passwordEditView.setOnFocusChangeListener(null);
    passwordEditView = null;
    emailEditView.setOnFocusChangeListener(null);
    emailEditView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    createAccountView.setOnClickListener(null);
    createAccountView = null;
  }
}
