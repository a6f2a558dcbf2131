package com.jalteren.sdk.geolocation;

import android.location.Location;

/**
 * Told of each new position.
 */
public interface IOnGeolocationChangeListener {
    void onGeolocationChange(Location location);
}
