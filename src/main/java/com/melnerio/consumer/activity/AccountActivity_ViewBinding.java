/*
 * Binds the account screen's progress bar from the given root view and clears it on unbind.
 * Because the target is nulled on the first unbind, a second call throws.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.Utils;

public class AccountActivity_ViewBinding implements Unbinder {
  public AccountActivity target;

  public AccountActivity_ViewBinding(AccountActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
