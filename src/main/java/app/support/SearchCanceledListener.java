/*
 * Wakes whoever waits on a place-details task when the place lookup is cancelled.
 */
package app.support;

import com.google.android.gms.tasks.OnCanceledListener;
import com.melnerio.consumer.MapSearchProvider;

public class SearchCanceledListener implements OnCanceledListener {

    public final MapSearchProvider.PlaceDetailsTask waiter;

    public SearchCanceledListener(MapSearchProvider.PlaceDetailsTask waiter) {
        this.waiter = waiter;
    }

    @Override
    public void onCanceled() {
        // Setting done under the waiter's own monitor lets a waiting thread see it once notify
        // wakes it.
        synchronized (waiter) {
            waiter.done = true;
            waiter.notify();
        }
    }
}
