package app.location;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnerio.consumer.MelnerioApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The network's state, the headers the app's pages are loaded with, e-mail checks, the soft
 * keyboard and the files of reports waiting for Wi-Fi.
 */
public final class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getUserAgent() {
        return HttpRequest.getUserAgent();
    }

    /**
     * The headers the service's pages are requested with: the signed-in user's token and the
     * device's language.
     */
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance)
                .getString("token", null);
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Token " + token);
        }
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return headers;
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            showKeyboard(activity, focused);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void requestFocus(Activity activity, View view) {
        if (view.requestFocus()) {
            showKeyboard(activity, view);
        }
    }

    /**
     * The folder that keeps the waiting reports of one kind, made when missing; null without
     * external storage.
     */
    public static File getDirectory(Class<?> type) {
        File storage = MelnerioApplication.instance.getExternalFilesDir(null);
        if (storage == null) {
            return null;
        }
        File dir = new File(storage, type.getSimpleName());
        dir.mkdirs();
        return dir;
    }

    public static String newFileName() {
        return System.currentTimeMillis() + ".lot";
    }

    /**
     * The text of a cursor's column, or null when the column is missing (-1) or can't be read.
     */
    public static String getStringColumn(Cursor cursor, int column) {
        if (column == -1) {
            return null;
        }
        try {
            return cursor.getString(column);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * An EXIF position, "degrees/1,minutes/1,seconds/100" as rationals, in decimal degrees.
     */
    public static Double parseCoordinate(String dms) {
        String[] parts = dms.split(",");
        double value = 0;
        double unit = 1;
        for (String part : parts) {
            String[] rational = part.trim().split("/");
            double number = Double.parseDouble(rational[0]);
            if (rational.length > 1) {
                number /= Double.parseDouble(rational[1]);
            }
            value += number / unit;
            unit *= 60;
        }
        return value;
    }

    /**
     * A new id for a lot that is reported from this device.
     */
    public static String generateLotId() {
        return UUID.randomUUID().toString();
    }

    /**
     * At most length characters of text, from the given start: shorten("Visa Debit", 4, 0) gives "Visa".
     */
    public static String shorten(String text, int length, int start) {
        return text.substring(start, Math.min(text.length(), start + length));
    }
}
