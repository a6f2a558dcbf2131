// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public class FetchPlaceRequest {

    private final String placeId;

    private FetchPlaceRequest(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public static Builder builder(String placeId, List<Place.Field> fields) {
        return new Builder(placeId);
    }

    public static class Builder {
        private final String placeId;

        private Builder(String placeId) {
            this.placeId = placeId;
        }

        public Builder setCancellationToken(CancellationToken token) {
            return this;
        }

        public FetchPlaceRequest build() {
            return new FetchPlaceRequest(placeId);
        }
    }
}
