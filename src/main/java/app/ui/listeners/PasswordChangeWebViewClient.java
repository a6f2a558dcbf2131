/*
 * Watches the password change page of an account fragment: when navigation reaches the change-done
 * address, it shows a confirmation toast and goes back from the hosting activity instead of
 * loading that page. Certificate errors are handled as in the parking web client, but against one
 * host value.
 */
package app.ui.listeners;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.AccountWebviewUpdatePasswordFragment;

import app.support.AppConfig;
import app.location.ToastUtils;

public class PasswordChangeWebViewClient extends WebViewClient {
    public AccountWebviewUpdatePasswordFragment fragment;

    public PasswordChangeWebViewClient(final AccountWebviewUpdatePasswordFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Overrides the default with an empty body, so nothing runs after a load finishes.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedSslError(final WebView view, SslErrorHandler handler, final SslError error) {
        // Accept a host mismatch only for the service's own host and issuer
        String certificateDomain = "lotfinder.example";
        String www = AppConfig.getWwwHost();
        // Only URLs starting with the main host value can proceed; the http host variant checked
        // by the parking client is not consulted here.
        if (null == error.getCertificate() ||
                !error.getUrl().startsWith(www) ||
                error.getPrimaryError() != SslError.SSL_IDMISMATCH ||
                !error.getCertificate().getIssuedBy().getCName().equals(certificateDomain)) {
            handler.cancel();
        } else {
            handler.proceed();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Once the activity is finishing, a matching redirect falls through and returns false, so
        // the back press and toast are not repeated.
        if (!this.fragment.getActivity().isFinishing() && url.contains("/accounts/password_change/done")) {
            ToastUtils.showToast(R.string.password_changed, Toast.LENGTH_LONG);
            this.fragment.getActivity().onBackPressed();
            return true;
        }
        return false;
    }
}
