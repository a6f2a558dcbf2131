// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public class FetchPlaceResponse {

    private final Place place;

    public FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
