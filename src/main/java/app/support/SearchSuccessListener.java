/*
 * Stores the fetched place's coordinates in a place-details task, then marks the task done and
 * wakes a thread waiting on it.
 */
package app.support;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.melnerio.consumer.MapSearchProvider;

public class SearchSuccessListener implements OnSuccessListener<FetchPlaceResponse> {

    public final MapSearchProvider.PlaceDetailsTask waiter;

    public SearchSuccessListener(MapSearchProvider.PlaceDetailsTask waiter) {
        this.waiter = waiter;
    }

    @Override
    public void onSuccess(FetchPlaceResponse response) {
        Place place = response.getPlace();
        // Without a place, location keeps its previous value, yet done is still set.
        if (place != null) {
            waiter.location = place.getLatLng();
        }
        synchronized (waiter) {
            waiter.done = true;
            waiter.notify();
        }
    }
}
