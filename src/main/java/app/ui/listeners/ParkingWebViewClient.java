/*
 * Drives the web view of the in-app browser screen: it runs a bundled script after each page
 * loads, decides which navigations leave the page, and adds user and location query parameters to
 * links on the service's own host when the parkable is a meter. Phone and mail links go to the
 * activity's intent chooser, quote and meter pages close the screen, and other pages load in place
 * with the progress indicator shown until onPageFinished hides it. Certificate errors are accepted
 * in one narrow case only.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnerio.consumer.activity.WebViewActivity;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.meter.Meter;

import app.support.AppConfig;

public class ParkingWebViewClient extends WebViewClient {
    public WebViewActivity activity;

    public ParkingWebViewClient(final WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        // Passes the text of a bundled script to the view after every finished page, including
        // pages loaded by the URL rewriting below.
        view.loadUrl(activity.readAssetFile("scripts/getImg.js"));
        activity.webViewProgress.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(final WebView view, SslErrorHandler handler, final SslError error) {
        // Accept a host mismatch only for the service's own hosts and issuer
        String certificateDomain = "lotfinder.example";
        String www = AppConfig.getWwwHost();
        String wwwHttp = AppConfig.getWwwHostHttp();
        // Proceeds only when all four checks hold: a certificate is present, the URL starts with
        // one of the two host values, the error is a host mismatch, and the issuer's common name
        // equals the fixed domain; anything else, such as an expired certificate on the right
        // host, cancels the load.
        if (null == error.getCertificate() || (
                !error.getUrl().startsWith(www) &&
                        !error.getUrl().startsWith(wwwHttp)) ||
                error.getPrimaryError() != SslError.SSL_IDMISMATCH ||
                !error.getCertificate().getIssuedBy().getCName().equals(certificateDomain)) {
            handler.cancel();
        } else {
            handler.proceed();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            // Start activity to call phone number
            Intent callIntent =
                    new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.intentChooser.launch(callIntent);
            return true;
        } else if (MailTo.isMailTo(url)) {
            // Start activity to send e-mail
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse(url));
            activity.intentChooser.launch(mailIntent);
            return true;
        } else if (url.startsWith(AppConfig.getWwwHost() + "/reservations/quote?f_id=")
                || url.startsWith(AppConfig.getWwwHost() + "/meter/")) {
            // Close this screen for quote and meter pages
            activity.supportFinishAfterTransition();
            return true;
        } else if (isServiceHost(url) && activity.parkable instanceof Meter) {
            StringBuilder newUrl = new StringBuilder();
            // Picks the joiner before the new parameters: no query adds '?', a trailing '?' or '&'
            // adds nothing, and any other query adds '&', so 'a?x=1' gets '&' while 'a?' gets
            // none.
            if (!url.contains("?")) {
                newUrl.append("?");
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                newUrl.append("&");
            }

            // A new User is built here rather than passed in; only when it reports loggedIn are
            // first name, last name and email added, each URL-encoded.
            User user = new User();
            if (user.loggedIn) {
                newUrl.append("first_name=");
                newUrl.append(Uri.encode(user.firstName)).append("&").append("last_name=");
                newUrl.append(Uri.encode(user.lastName)).append("&").append("emailEdt=");
                newUrl.append(Uri.encode(user.email)).append("&");
            }

            // The client id, meter block id and coordinates are appended without encoding, and lat
            // and lng come last with no trailing '&'.
            newUrl.append("clientID=").append(AppConfig.androidId).append("&");
            // The device id is added only when the address contains Brazil; a SecurityException
            // from a missing phone permission is swallowed and the parameter is left out.
            if (activity.parkable.address.contains("Brazil")) {
                try {
                    TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telManager.getDeviceId() != null) {
                        newUrl.append("imei=").append(telManager.getDeviceId()).append("&");
                    }
                } catch (SecurityException ignored) {
                }
            }
            if (((Meter) activity.parkable).blockId != null) {
                newUrl.append("meter_id=").append(((Meter) activity.parkable).blockId).append("&");
            }
            newUrl.append("lat=").append(activity.parkable.pos.latitude).append("&")
                    .append("lng=").append(activity.parkable.pos.longitude);
            // The parameters are built first and the original URL is prefixed last, so a page 'p'
            // becomes 'p?clientID=…&lat=…&lng=…'.
            newUrl.insert(0, url);
            view.loadUrl(newUrl.toString());
            return true;
        }

        // Returning false lets the view load the page itself, and the indicator shown here is
        // hidden again in onPageFinished.
        activity.webViewProgress.setVisibility(View.VISIBLE);
        // Load all other pages normally
        return false;
    }

    /**
     * Matches the bare domain or any subdomain, ignoring case; opaque URIs with no host give
     * false.
     */
    private static boolean isServiceHost(final String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase("lotfinder.example")
                || host.toLowerCase().endsWith(".lotfinder.example"));
    }
}
