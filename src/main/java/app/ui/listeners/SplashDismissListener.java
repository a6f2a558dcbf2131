/*
 * Ties a dismissal action on the splash screen to the integer code fixed at construction; every
 * other code makes dismissal a no-op, so the splash screen keeps running.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.melnerio.consumer.activity.SplashScreenActivity;

public class SplashDismissListener implements DialogInterface.OnDismissListener {
    public final SplashScreenActivity activity;
    public final int code;

    public SplashDismissListener(final SplashScreenActivity activity, final int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // dialog code 9 closes the splash screen when dismissed
        if (9 == code) {
            activity.finish();
        }
    }
}
