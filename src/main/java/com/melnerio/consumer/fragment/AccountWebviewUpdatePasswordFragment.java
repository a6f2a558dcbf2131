/*
 * Shows the account password-change page in a WebView sized to fill the screen below the status
 * bar and action bar. onCreateView inflates and binds the layout, then, if initialized is not yet
 * set, applies the WebView's settings, size and clients. It then loads the page from AppConfig's
 * host with the default headers from ConnectivityUtils. While the page loads, chromeClient keeps
 * the progress bar visible until progress reaches 75 and hides it from then on. onDestroyView
 * clears initialized so the next view gets the same setup.
 */
package com.melnerio.consumer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.AccountActivity;

import app.support.AppConfig;
import app.location.ConnectivityUtils;
import app.ui.listeners.PasswordChangeWebViewClient;

@SuppressLint("LongLogTag") public class AccountWebviewUpdatePasswordFragment extends Fragment {

    @BindView(R.id.progress_bar) public ProgressBar progressBar;

    @BindView(R.id.webview) public WebView webview;

    public AccountActivity activity;

    public boolean initialized;

    public PasswordChangeWebViewClient webViewClient;

    /**
     * The if unboxes the Boolean, so passing null throws NullPointerException; the fragment's
     * progressBar must already be bound.
     */
    public static void setProgressVisible(AccountWebviewUpdatePasswordFragment fragment, Boolean setVisible){
        if(setVisible){
            fragment.progressBar.setVisibility(View.VISIBLE);
            // Show progress
        }else{
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Created with the fragment, so every WebView this instance inflates reuses the same client.
     */
    public final WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int progress){
            // WebView reports progress from 0 to 100; at 40 the bar stays visible and at 80 it is
            // hidden, so the bar disappears before loading reaches 100.
            if(progress >= 75){
                setProgressVisible(AccountWebviewUpdatePasswordFragment.this, false);
                view.refreshDrawableState();

            }else if(progress < 75){
                setProgressVisible(AccountWebviewUpdatePasswordFragment.this, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        activity = (AccountActivity)getActivity();
        // Built with this fragment, and rebuilt for each new view.
        webViewClient = new PasswordChangeWebViewClient(this);

        View v = inflater.inflate(R.layout.fragment_webview_account_password_update, container, false);
        ButterKnife.bind(this, v);

        // Settings, size and clients are applied to each newly inflated WebView of this fragment
        // instance. initialized is reset when the view is destroyed.
        if(!initialized){
            //initialize webview and settings
            WebSettings webkitSettings = webview.getSettings();

            webkitSettings.setLoadsImagesAutomatically(true);
            webkitSettings.setAllowFileAccess(true);
            webkitSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webkitSettings.setJavaScriptEnabled(true);
            webkitSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webkitSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webkitSettings.setDatabaseEnabled(true);
            webkitSettings.setDomStorageEnabled(true);
            webkitSettings.setAppCacheEnabled(true);
            webkitSettings.setUseWideViewPort(true);
            webview.setInitialScale(100);

            webkitSettings.setUserAgentString(ConnectivityUtils.getUserAgent());

            // result holds the status bar height in pixels; it stays 0 when the platform dimen is
            // not found, because getIdentifier then returns 0.
            int result = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }

            int appBarHeight = 0;
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);

            // Taken from the default display's size, in pixels.
            int screenHeight = size.y;

            TypedValue tv = new TypedValue();
            //if the activity's theme defines an action bar size, subtract it from the available height
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                // complexToDimensionPixelSize converts the theme dimension to pixels using the
                // current display metrics.
                appBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            // The cast assumes the layout places the WebView inside a RelativeLayout; any other
            // parent type throws ClassCastException here.
            RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams)webview.getLayoutParams();
            // Example: a 1920-pixel screen with a 168-pixel action bar and a 63-pixel status bar
            // gives a 1689-pixel-high WebView, as wide as the screen.
            int webViewHeight = screenHeight - appBarHeight - result;
            webViewParams.height = webViewHeight;
            webViewParams.width = size.x;
            webview.setLayoutParams(webViewParams);

            webview.setWebViewClient(webViewClient);
            webview.setWebChromeClient(chromeClient);
        }

        initialized = true;

        AppConfig.getWwwHost();
        // Blanks the view and clears its cache, disk files included, before the real request, so
        // nothing from an earlier page shows while the new one loads.
        webview.loadUrl("about:blank");
        webview.clearCache(true);
        // The URL is the host string followed directly by /accounts/password_change, sent with the
        // headers from ConnectivityUtils.getDefaultHeaders().
        webview.loadUrl(AppConfig.getWwwHost() + "/accounts/password_change", ConnectivityUtils.getDefaultHeaders());

        return v;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Reset because the next onCreateView inflates a new WebView that has none of the
        // settings, size or clients applied.
        initialized = false;
    }
}
