/*
 * Butter Knife binding that fills WebViewActivity's progress bar and WebView fields from the given
 * view; it fails if either id is missing or has the wrong type. unbind clears both fields and
 * throws if called again.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    public WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View view) {
        this.target = target;
        target.webViewProgress = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'webViewProgress'", ProgressBar.class);
        target.webView = Utils.findRequiredViewAsType(view, com.melnerio.abm.R.id.webview, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.webViewProgress = null;
        target.webView = null;
    }
}
