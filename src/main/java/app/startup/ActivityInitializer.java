package app.startup;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Puts a screen's window in its starting state: full screen or with the status bar.
 */
public final class ActivityInitializer {

    private ActivityInitializer() {
    }

    public static void initialize(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
