// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public class FindAutocompletePredictionsRequest {

    private String query;

    public String getQuery() {
        return query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        public Builder setQuery(String query) {
            request.query = query;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public Builder setCancellationToken(CancellationToken token) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return request;
        }
    }
}
