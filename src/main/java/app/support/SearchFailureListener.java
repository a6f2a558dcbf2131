/*
 * Wakes whoever waits on a place-details task when the lookup fails; the exception itself is
 * ignored.
 */
package app.support;

import com.google.android.gms.tasks.OnFailureListener;
import com.melnerio.consumer.MapSearchProvider;

public class SearchFailureListener  implements OnFailureListener {

    public final MapSearchProvider.PlaceDetailsTask waiter;

    public SearchFailureListener(MapSearchProvider.PlaceDetailsTask waiter) {
        this.waiter = waiter;
    }

    @Override
    public void onFailure(Exception e) {
        // notify wakes only one thread waiting on the waiter.
        synchronized (waiter) {
            waiter.done = true;
            waiter.notify();
        }
    }
}
