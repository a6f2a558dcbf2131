/*
 * Fills the fragment's progressBar and webview from the inflated view, throwing
 * IllegalStateException if either id is missing or has the wrong type. unbind sets both back to
 * null once and fails on a second call.
 */
package com.melnerio.consumer.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.Utils;

public class AccountWebviewUpdatePasswordFragment_ViewBinding implements Unbinder {
  public AccountWebviewUpdatePasswordFragment target;

  public AccountWebviewUpdatePasswordFragment_ViewBinding(
      AccountWebviewUpdatePasswordFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // Both must be set before onCreateView configures the WebView, since it reads them right after
    // ButterKnife.bind.
    target.webview = Utils.findRequiredViewAsType(source, com.melnerio.abm.R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    AccountWebviewUpdatePasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.webview = null;
  }
}
