package app.location;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melnerio.consumer.MelnerioApplication;

/**
 * Shows the app's toasts. A new toast replaces the one still showing, and a call from any thread
 * shows it on the main thread.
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
}
