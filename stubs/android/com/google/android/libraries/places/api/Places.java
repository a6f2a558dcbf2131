// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose): clients ask
// Google's Places service with the key given here.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(apiKey);
    }
}
