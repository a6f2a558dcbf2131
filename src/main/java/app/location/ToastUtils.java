package app.location;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.MelnerioError;
import com.melnerio.consumer.fragment.MelnerioChooser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the app's toasts, and sets up the screens' bars. A new toast replaces the one still
 * showing, and a call from any thread shows it on the main thread.
 */
public final class ToastUtils {

    /** Unit words of formatDuration: days, hours, minutes. */
    public static final String DEFAULT_FORMAT = "days|hours|min";
    public static final String DURATION_FORMAT = "d|h|m";

    public static Toast toast;

    private ToastUtils() {
    }

    public static void showToast(int textId, int duration) {
        showToast(MelnerioApplication.instance.getString(textId), duration);
    }

    public static void showToast(final CharSequence text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(MelnerioApplication.instance, text, duration);
                toast.show();
            }
        });
    }

    /**
     * The toast at the given gravity, for instance Gravity.RIGHT.
     */
    public static void showToast(final int textId, final int duration, final int gravity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(MelnerioApplication.instance, textId, duration);
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }

    public static void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void cancelToast() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }

    public static void setupActionBar(ActionBar actionBar, int titleId, boolean homeAsUp) {
        setupActionBar(actionBar, MelnerioApplication.instance.getString(titleId), homeAsUp);
    }

    public static void setupActionBar(ActionBar actionBar, String title, boolean homeAsUp) {
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        }
    }

    /**
     * Colours the status bar; a light bar gets dark icons.
     */
    public static void setStatusBarColor(Activity activity, int colorId, boolean light) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Days, hours and minutes of a duration in seconds.
     */
    public static int[] splitDuration(int seconds) {
        return new int[] {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60};
    }

    /**
     * A duration in seconds as days, hours and minutes with the format's unit words; parts that
     * are zero are left out. For example 9000 s in DEFAULT_FORMAT gives "2 hours 30 min".
     */
    public static String formatDuration(int seconds, String format) {
        String[] units = format.split("\\|");
        int[] parts = {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != 0) {
                text.append(text.length() == 0 ? "" : " ").append(parts[i]).append(' ').append(units[i]);
            }
        }
        return text.length() == 0 ? "0 " + units[2] : text.toString();
    }

    /**
     * Today at the time of day that the given seconds make, for example 5400 s gives 01:30.
     */
    public static Calendar toCalendar(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, seconds / 3600);
        calendar.set(Calendar.MINUTE, seconds % 3600 / 60);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * An address or name as lines: no null, Windows line ends made plain, each line trimmed.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder lines = new StringBuilder();
        for (String line : text.replace("\r\n", "\n").split("\n")) {
            lines.append(lines.length() == 0 ? "" : "\n").append(line.trim());
        }
        return lines.toString();
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The server's {"Error":{"ErrorCode":..,"ErrorDescription":..}}, or null when the reply holds
     * none.
     */
    public static MelnerioError parseError(JsonObject reply) {
        if (reply == null || !reply.has("Error")) {
            return null;
        }
        JsonObject error = reply.getAsJsonObject("Error");
        return new MelnerioError(error.get("ErrorCode").getAsInt(),
                error.has("ErrorDescription") ? error.get("ErrorDescription").getAsString() : "");
    }

    /**
     * Directions in a maps app to a position, offered through the screen's chooser.
     */
    public static void openDirections(Activity activity, LatLng position, MelnerioChooser chooser) {
        openDirections(activity, position.latitude + "," + position.longitude, chooser);
    }

    public static void openDirections(Activity activity, String address, MelnerioChooser chooser) {
        chooser.showChooser(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://maps.google.com/maps?daddr=" + Uri.encode(address))));
    }

    /**
     * Turn-by-turn navigation to a position, offered through the screen's chooser.
     */
    public static void openNavigation(Activity activity, LatLng position, MelnerioChooser chooser) {
        chooser.showChooser(new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + position.latitude + "," + position.longitude)));
    }
}
