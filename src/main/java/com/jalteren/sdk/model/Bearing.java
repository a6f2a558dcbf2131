package com.jalteren.sdk.model;

/**
 * Something that stands at a position on the map.
 */
public abstract class Bearing {

    public abstract GeoPoint getLocation();

    public double getLatitude() {
        GeoPoint location = getLocation();
        return location == null ? Double.NaN : location.latitude;
    }

    public double getLongitude() {
        GeoPoint location = getLocation();
        return location == null ? Double.NaN : location.longitude;
    }
}
