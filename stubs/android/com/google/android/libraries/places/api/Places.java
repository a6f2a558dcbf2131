// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose): places are
// looked up through the platform's Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static Context context;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.context = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context.getApplicationContext());
    }
}
