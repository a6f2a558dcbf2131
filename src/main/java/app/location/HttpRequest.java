/*
 * Performs one HTTPS call and returns the response body stream. The URL is built from a base URL,
 * a path and a query map, with optional Basic or Token authorization and an optional form-encoded
 * body. A caller constructs it and then calls execute with the verb. execute stores responseCode
 * and responseMessage on the instance, persists selected cookies when Basic credentials were sent,
 * and follows 302 and 307 redirects by rewriting url and calling itself. Failures show only as a
 * null return, so callers read responseCode to learn what happened.
 */
package app.location;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.User;

import app.support.AppConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * using optional parameter constructor we deals with https call
 */
public class HttpRequest {
    /**
     * A process-wide cache filled by the first getUserAgent call. Nothing synchronizes it, so two
     * threads may both build it, each getting the same string.
     */
    public static String userAgent;
    public final Logger log = LoggerFactory.getLogger(HttpRequest.class);
    public String url;
    public String username;
    public String password;
    public String token;
    public Map<String, String> params;
    public HttpsURLConnection connection;
    /**
     * Stays -1 until getResponseCode succeeds. If the connection fails before a status arrives it
     * remains -1, which ApiRequest reports as no network connection.
     */
    public int responseCode = -1;
    public String responseMessage;
    /**
     * Counts the redirects followed across recursive execute calls on this instance and is never
     * reset.
     */
    public int redirectCount = 0;

    /**
     * The parameters map is appended to the URL as query parameters, and params is kept for the
     * request body. For example, path "user/" with parameters {pub_id=7} gives the base URL with
     * path "/user/" and query "pub_id=7", because a non-null path replaces the base URL's path.
     */
    public HttpRequest(final String path, final String baseUrl, String username, String password,
            Map<String, String> parameters, final Map<String, String> params) {
        final Uri.Builder b = Uri.parse(baseUrl).buildUpon();
        if (path != null) b.path("/" + path);
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            b.appendQueryParameter(param.getKey(), param.getValue());
        }
        this.url = b.build().toString();
        this.username = username;
        this.password = password;
        this.params = params;
    }

    /**
     * Token variant: username and password stay null, so execute sends "Token <token>" when the
     * token is non-empty, and otherwise sends no Authorization header.
     */
    public HttpRequest(final String path, final String baseUrl, String token, Map<String, String> parameters,
            final Map<String, String> params) {
        final Uri.Builder b = Uri.parse(baseUrl).buildUpon();
        if (path != null) b.path("/" + path);
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            b.appendQueryParameter(param.getKey(), param.getValue());
        }
        this.url = b.build().toString();
        this.token = token;
        this.params = params;
    }

    /**
     * Builds the system http.agent value followed by "/package/versionName" once and then returns
     * the cached string.
     */
    public static String getUserAgent() {
        if (userAgent != null) return userAgent;

        Context context = MelnerioApplication.instance;
        String packageName = context.getPackageName();
        String versionName = "";
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = manager.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // The package name is this app's own, so missing package info is treated as impossible
            // rather than handled.
            throw new AssertionError(e.getCause());
        }
        return userAgent = System.getProperty("http.agent") + "/" + packageName + "/" + versionName;
    }

    /**
     * Sends the request with the given verb and returns a buffered stream of the body. It returns
     * null on any exception and after the fifth redirect.
     */
    public BufferedInputStream execute(String method) throws IOException {
        try {
            if (!(url.startsWith("https"))) {

                url = url.replace("http://", "https://");

            }
            log.trace("URL requesting " + url);

            // An SSL context is initialised with the provider's trust managers, and its socket
            // factory is applied below only to URLs on the app's server host.
            // setDefaultHostnameVerifier is a static setting, so it applies to every
            // HttpsURLConnection opened later in the process.
            SslSocketFactoryProvider socketFactoryProvider = new SslSocketFactoryProvider();
            TrustManager[] trustAllCerts = socketFactoryProvider.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, null);

            URL u = new URL(url);
            HttpsURLConnection.setFollowRedirects(true);
            HttpsURLConnection.setDefaultHostnameVerifier(
                    socketFactoryProvider.new ProviderHostnameVerifier(socketFactoryProvider.getX509TrustManager(trustAllCerts)));
            connection = (HttpsURLConnection) u.openConnection();

            // The connect and read timeouts are each 60 seconds.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod(method);

            if (this.url
                    .startsWith(AppConfig.getServerHost())) {
                SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
                connection.setSSLSocketFactory(sslSocketFactory);
            }

            // Append basic or token authentication if available
            if (username != null && password != null) {
                String authorization = username + ":" + password;
                // NO_WRAP keeps the Base64 text on one line, which a single header value needs.
                String base64EncodedAuthorization = Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + base64EncodedAuthorization);
            } else if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Token " + token);
            }

            log.trace("Authorization " + (connection.getRequestProperty("Authorization") != null ? "present" : "absent"));
            connection.setRequestProperty("User-Agent", getUserAgent());

            // Each key and value is URL-encoded as UTF-8 and the pairs are joined with "&", so
            // {b=x y} becomes "b=x+y". Fixed-length streaming sends the UTF-8 byte count as the
            // body length.
            if (params.size() > 0) {

                StringBuilder urlParams = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (urlParams.length() > 0) {
                        urlParams.append("&");
                    }
                    urlParams.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    urlParams.append("=");
                    urlParams.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                log.trace("Post params " + urlParams.toString());
                byte[] postData = urlParams.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(postData.length);
                OutputStream os = connection.getOutputStream();
                os.write(postData);
            }

            // getResponseCode sends the request if needed and reads the status line.
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();

            // A new CookieManager per call means only this response's cookies are examined.
            final CookieManager cookieManager = new CookieManager();

            final Map<String, List<String>> headerFields = connection.getHeaderFields();
            final List<String> cookiesHeader = headerFields.get("Set-Cookie");

            if (cookiesHeader != null) {
                for (String cookie : cookiesHeader) {
                    // Only the first ".0" in a cookie string is deleted before parsing, for
                    // example "Max-Age=3600.0" becomes "Max-Age=3600". Only the first cookie
                    // parsed from each header is stored.
                    if (cookie.indexOf(".0") != -1) {
                        int indLength = cookie.indexOf(".0");
                        cookie = new StringBuilder(cookie).delete(indLength,
                                indLength + 2).toString();
                    }
                    cookieManager.getCookieStore()
                            .add(null, HttpCookie.parse(cookie).get(0));
                }
            }
            // Cookies are persisted only after a Basic-credential request, such as the "user/"
            // login from ApiRequest.
            if (username != null && password != null) {
                for (final HttpCookie cookie : cookieManager.getCookieStore()
                        .getCookies()) {
                    if (cookie.getName().equals("csrftoken")) {
                        User.persistToken("csrf_token", cookie.getValue());

                    } else if (cookie.getName().contains("melnerio")) {

                        User.persistToken("beta_melnerio", cookie.getValue());
                    }

                    log.trace(cookie.getName() + " received");
                }
            }
            // Handle redirects
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || (responseCode == 307)) {
                String redirectUrl = connection.getHeaderField("Location");
                // Location is resolved against the current URL only to compare hosts. When the
                // host changes, all credentials are cleared so the next request carries no
                // Authorization header.
                if (!u.getHost().equalsIgnoreCase(new URL(u, redirectUrl).getHost())) {
                    username = null;
                    password = null;
                    token = null;
                }

                // url receives the raw Location value, and the recursive call rebuilds everything
                // from it.
                url = redirectUrl;
                log.trace("Redirect to: " + redirectUrl);

                // The redirect count becomes 1 to 4 on the first four redirects and recurses each
                // time. The fifth redirect makes it 5 and returns null, so at most five requests
                // are sent.
                if (++redirectCount < 5) {
                    return this.execute(method);
                } else {
                    log.trace("Too many redirects! Aborting HTTP request.");
                    return null;
                }
            } else {
                log.trace("HTTP response: " + responseMessage);
                // For 4xx and 5xx statuses HttpURLConnection.getInputStream throws, which the
                // catch below turns into null while responseCode keeps the status.
                return new BufferedInputStream(connection.getInputStream());
            }

        } catch (MalformedURLException | NoSuchAlgorithmException | KeyManagementException e) {
            log.trace("Malformed URL: " + e);
        } catch (Exception e) {
            log.trace(e.getMessage());
        }

        return null;
    }

    /**
     * Returns the current URL, which may already have been rewritten to https or to a redirect
     * target.
     */
    @Override
    public String toString() {
        return this.url;
    }
}
