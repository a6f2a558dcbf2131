/*
 * Forwards each broadcast to the main activity's time bucket refresh, passing the intent's recount
 * flag, which defaults to false when the extra is absent.
 */
package app.ui.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnerio.consumer.activity.MainActivity;

public class RecountReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public RecountReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean recount = intent.getBooleanExtra("recount", false);
        MainActivity.refreshTimeBucketOf(activity, recount);
    }
}
