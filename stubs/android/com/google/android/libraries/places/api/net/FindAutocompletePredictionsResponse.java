// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

public class FindAutocompletePredictionsResponse {

    private final List<AutocompletePrediction> predictions;

    public FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    public List<AutocompletePrediction> getAutocompletePredictions() {
        return predictions;
    }
}
