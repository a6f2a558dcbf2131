/*
 * The constructor uses findRequiredViewAsType, which throws IllegalStateException when no view has
 * that id or the view is not a TextInputLayout.
 */
package com.melnerio.consumer.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;

import butterknife.internal.Utils;

/**
 * Binds AccountUpdatePasswordFragment. The old-password layout is looked up and assigned to its
 * field.
 */
public class AccountUpdatePasswordFragment_ViewBinding implements Unbinder {
  public AccountUpdatePasswordFragment target;

  public AccountUpdatePasswordFragment_ViewBinding(AccountUpdatePasswordFragment target, View source) {
    this.target = target;

    target.inputLayoutOldPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_old_password, "field 'inputLayoutOldPassword'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
