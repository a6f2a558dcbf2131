package app.support;

import com.melnerio.consumer.MapSearchProvider;

public class SearchFailureListener  implements g.i.a.b.t.f_2 {

    public final MapSearchProvider.PlaceDetailsTask waiter;

    public SearchFailureListener(MapSearchProvider.PlaceDetailsTask waiter) {
        this.waiter = waiter;
    }

    @Override
    public void onFailure(Exception e) {
        // Failure only wakes a waiting thread. The exception is dropped and location stays
        // unchanged.
        synchronized (waiter) {
            waiter.notify();
        }
    }
}
