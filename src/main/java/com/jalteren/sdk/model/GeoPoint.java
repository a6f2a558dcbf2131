package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position in degrees, latitude first. {@link #NAN} stands for "no position".
 */
public class GeoPoint implements Parcelable {

    public static final GeoPoint NAN = new GeoPoint(Double.NaN, Double.NaN);

    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected GeoPoint(Parcel in) {
        this(in.readDouble(), in.readDouble());
    }

    /**
     * True for a point whose latitude and longitude are numbers within their ranges.
     */
    public static boolean isValid(GeoPoint point) {
        return point != null && Math.abs(point.latitude) <= 90 && Math.abs(point.longitude) <= 180;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel in) {
            return new GeoPoint(in);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GeoPoint.class != o.getClass()) return false;
        GeoPoint that = (GeoPoint) o;
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
