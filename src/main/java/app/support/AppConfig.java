/*
 * Gathers app-wide settings: sizes converted from dp, values read from string resources, contact
 * and store strings, and getters for server and web addresses. Field initializers run once, in
 * declaration order, when the class loads, so later changes to resources or settings do not reach
 * them. Host getters read the beta-server choice from ParkingPrefs on each call. The asset and web
 * hosts are derived from that host by text replacement, and the version string is built on first
 * request and then cached.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;

import app.parkings.ParkingPrefs;

/**
 * Holds static configuration. Fields that call MelnerioApplication.instance are set when the class
 * loads, so the application instance must exist before this class is first used.
 */
public class AppConfig
{
    /**
     * General
     */

    public static final int thumbnailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().getDisplayMetrics());
    /**
     * Pixels per dp from the system display metrics: at density 2.0 this is 2.0, and thumbnailSize
     * above is 200 once the int cast drops any fraction.
     */
    public static final float onePixelDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().getDisplayMetrics());
    /**
     * Read once at class load; googleBrowserKey can be reassigned later, but the two final strings
     * below cannot.
     */
    public static String googleBrowserKey = MelnerioApplication.instance.getString(R.string.google_browser_key);
    public static final String publisherId = MelnerioApplication.instance.getString(R.string.publisher_id);
    public static final String secretKey = MelnerioApplication.instance.getString(R.string.secret_key);
    public static String feedbackEmail = "feedback@vendor.example";
    public static String supportEmail = "support@vendor.example";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=" + MelnerioApplication.instance.getPackageName();
    public static String appVersion = "";
    public static String androidId = Settings.Secure.getString(MelnerioApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    public static String getAppVersion()
    {
        // An empty string means the version is not built yet; after NameNotFoundException it stays
        // empty, so the empty string is returned and the next call retries.
        if (appVersion.equals("")) {
            try {
                Context context = MelnerioApplication.instance;
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = context.getString(R.string.melnerio_app_name) + " " + pInfo.versionName + " (" + pInfo.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return appVersion;
    }
    /**
     * The client the app's analytics events name, such as "Android Melnerio 1.0 (1)".
     */
    public static String getAppClient()
    {
        return "Android " + getAppVersion();
    }

    public static String getAssetUrl()
    {
        // String.replace changes every "https" in the host to "http" before "/asset" is appended.
        return getServerHost().replace("https", "http") + "/asset";
    }

    public static String getServerHost()
    {
        Context context = MelnerioApplication.instance;

        // Prefs are initialized on every call before useBetaServer is read, so the host follows
        // the flag's current value.
        ParkingPrefs.initialize(context);
        if (ParkingPrefs.useBetaServer) {
            return context.getString(R.string.beta_server_host_name);
        } else {
            return context.getString(R.string.server_host_name);
        }
    }
    public static String getWwwHostHttp() {
        // After https becomes http, every "api" and "mobi" substring in the host turns into "www",
        // wherever it appears.
        return getServerHost().replace("https", "http").replace("api", "www").replace("mobi", "www");
    }
    public static String getWwwHost() {
        return getServerHost().replace("api", "www").replace("mobi", "www");
    }

    /**
     * These URL getters return fixed strings that ignore the server host and the beta setting.
     */
    public static String getParkmobileUrl()
    {
        return "http://www.parkmobile.com/";
    }

    public static String getPaymentUrl()
    {
        return "https://prodpci.etimspayments.com/pbw/include/dallas/input.jsp";
    }

    public static String getUsageHelpUrl()
    {
        return "https://help.vendor.example/hc/en-us/sections/360000067046-Using-the-App?mobile_site=true";
    }

    public static String getPrivacyUrl()
    {
        return "http://www.vendor.example/privacy";
    }

    public static String getZipcarUrl()
    {
        return "https://www.zipcar.com/";
    }

    public static String getTermsUrl()
    {
        return "http://www.vendor.example/terms-of-use";
    }

}
