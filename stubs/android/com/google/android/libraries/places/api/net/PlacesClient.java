// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose): queries run
// through the platform's Geocoder off the main thread. A prediction's id is its position,
// "latitude,longitude", which fetchPlace resolves back to the address.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PlacesClient {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Address address : new Geocoder(context).getFromLocationName(request.getQuery(), 5)) {
                String full = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
                String primary = address.getFeatureName() != null ? address.getFeatureName() : full;
                predictions.add(new AutocompletePrediction(address.getLatitude() + "," + address.getLongitude(), primary, full));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            String[] position = request.getPlaceId().split(",");
            LatLng latLng = new LatLng(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
            List<Address> found = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
            Address address = found.isEmpty() ? null : found.get(0);
            String line = address != null && address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            return new FetchPlaceResponse(new Place(request.getPlaceId(),
                    address != null ? address.getFeatureName() : null, line, latLng));
        });
    }
}
