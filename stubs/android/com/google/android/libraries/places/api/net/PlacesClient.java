// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose): it asks Google's
// Places service over its web API (places.googleapis.com, v1 autocomplete and place details) off
// the main thread, with the key given to Places.initialize; a refusal or a lost connection fails
// the task with an ApiException, as the SDK does.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PlacesClient {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            JSONArray found = ask("places:autocomplete", new JSONObject().put("input", request.getQuery()))
                    .optJSONArray("suggestions");
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (int i = 0; found != null && i < found.length(); i++) {
                JSONObject prediction = found.getJSONObject(i).getJSONObject("placePrediction");
                predictions.add(new AutocompletePrediction(prediction.getString("placeId"),
                        prediction.getJSONObject("structuredFormat").getJSONObject("mainText").getString("text"),
                        prediction.getJSONObject("text").getString("text")));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            JSONObject place = ask("places/" + request.getPlaceId(), null);
            JSONObject location = place.getJSONObject("location");
            return new FetchPlaceResponse(new Place(place.getString("id"), place.getJSONObject("displayName").getString("text"),
                    place.getString("formattedAddress"), new LatLng(location.getDouble("latitude"), location.getDouble("longitude"))));
        });
    }

    /** A GET, or a POST of the body, to the service's v1 API. */
    private JSONObject ask(String path, JSONObject body) throws ApiException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://places.googleapis.com/v1/" + path).openConnection();
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
            connection.setRequestProperty("X-Goog-FieldMask", "*");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] chunk = new byte[4096];
                for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                    text.write(chunk, 0, n);
                }
            }
            if (code != 200) {
                throw new ApiException(new Status(CommonStatusCodes.ERROR, "Places service answered " + code));
            }
            return new JSONObject(text.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()));
        }
    }
}
