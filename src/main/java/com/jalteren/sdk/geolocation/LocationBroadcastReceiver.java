/*
 * Base receiver for relayed geofence broadcasts: onReceive reads the Location stored under
 * "_location" and passes it, null when absent, to handleLocation.
 */
package com.jalteren.sdk.geolocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

public abstract class LocationBroadcastReceiver extends BroadcastReceiver {

    public abstract void handleLocation(Location location);

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra("_location");
        handleLocation(location);
    }
}
