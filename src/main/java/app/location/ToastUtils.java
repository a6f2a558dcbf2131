package app.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.melnerio.consumer.MelnerioApplication;

/**
 * Shows the app's toasts, and sets up the screens' bars. A new toast replaces the one still
 * showing, and a call from any thread shows it on the main thread.
 */
public final class ToastUtils {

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
     * Hours and minutes of a duration in seconds.
     */
    public static int[] splitDuration(int seconds) {
        return new int[] {seconds / 3600, seconds % 3600 / 60};
    }
}
