/*
 * Applies a visibility flag from each broadcast to the main activity's time bucket, treating a
 * missing extra as hidden.
 */
package app.ui.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnerio.consumer.activity.MainActivity;

public class VisibilityReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public VisibilityReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean visibility = intent.getBooleanExtra("visibility", false);
        MainActivity.setTimeBucketVisibilityOf(activity, visibility);
        // force update of time bucket
        if (visibility) {
            // Only showing triggers the refresh; hiding just updates visibility and leaves the
            // bucket's contents as they were.
            activity.refreshTimeBucket(true);
        }
    }
}
