/*
 * Describes one point of a trip, which Gson maps from JSON: location id, coordinates, name,
 * duration, a deleted flag, a time zone id and a string property map. clone copies every field
 * into a new instance and gives the copy its own map. equals and hashCode cover all eight fields,
 * and toString renders the object as JSON through Gson. The Parcel write and read sides use one
 * fixed field order and store the map as a count followed by key/value pairs.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a trip point.
 */
public class TripPoint implements Parcelable, Cloneable {
    @SerializedName("locationId")
    public String locationId = null;

    @SerializedName("latitude")
    public double latitude = 0;

    @SerializedName("longitude")
    public double longitude = 0;

    @SerializedName("name")
    public String name = null;

    @SerializedName("durationMinutes")
    public int durationMinutes = 0;

    @SerializedName("locationIsDeleted")
    public boolean locationIsDeleted = false;

    @SerializedName("olsonTimeZoneId")
    public String olsonTimeZoneId = null;

    @SerializedName("properties")
    public Map<String, String> properties = new HashMap<>();

    public TripPoint() {
    }

    /**
     * Clones object instance. Properties are cloned with shallow copy.
     *
     * @return cloned object instance
     */
    public final Object clone() {
        // Builds the copy by field assignment through the constructor; the map is a new HashMap
        // with the same key and value references, so adding or removing entries on the clone
        // leaves the original's map untouched.
        TripPoint clone = new TripPoint();
        clone.locationId = locationId;
        clone.latitude = latitude;
        clone.longitude = longitude;
        clone.name = name;
        clone.durationMinutes = durationMinutes;
        clone.locationIsDeleted = locationIsDeleted;
        clone.olsonTimeZoneId = olsonTimeZoneId;
        // A null map stays null in the clone instead of becoming empty.
        clone.properties = properties != null ? new HashMap<>(properties) : null;
        return clone;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || TripPoint.class != o.getClass())
            return false;

        TripPoint that = (TripPoint) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits hashing below.
        if (Double.compare(that.latitude, latitude) != 0)
            return false;
        if (Double.compare(that.longitude, longitude) != 0)
            return false;
        if (durationMinutes != that.durationMinutes)
            return false;
        if (locationIsDeleted != that.locationIsDeleted)
            return false;
        if (locationId != null ? !locationId.equals(that.locationId) : that.locationId != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (olsonTimeZoneId != null ? !olsonTimeZoneId.equals(that.olsonTimeZoneId) :
                that.olsonTimeZoneId != null)
            return false;
        return properties != null ? properties.equals(that.properties) : that.properties == null;
    }

    @Override
    public final int hashCode() {
        int result;
        long temp;
        result = locationId != null ? locationId.hashCode() : 0;
        temp = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern into an int by XOR-ing its high and low halves before
        // combining.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + durationMinutes;
        result = 31 * result + (locationIsDeleted ? 1 : 0);
        result = 31 * result + (olsonTimeZoneId != null ? olsonTimeZoneId.hashCode() : 0);
        // A map's hash is the sum of its entry hashes, so insertion order does not change this
        // value.
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }

    /**
     * Serializes object instance to JSON format and returns serialized string. If the instance
     * cannot be serialized for some reason, then description of error is returned.
     *
     * @return string containing object instance in JSON format
     */
    @Override
    public final String toString() {
        try {
            // Gson writes fields under their SerializedName keys; any exception is caught and
            // turned into a message string.
            return new GsonBuilder().create().toJson(this);
        } catch (Exception e) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.",
                    TripPoint.class.getSimpleName(),
                    e.toString());
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeInt(durationMinutes);
        // Stored as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (locationIsDeleted ? 1 : 0));
        dest.writeString(olsonTimeZoneId);
        // Map.
        dest.writeInt(properties != null ? properties.size() : 0);
        if (properties != null) {
            // Entries go out in the map's iteration order, each as key then value, matching the
            // reader's pairwise loop.
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    public TripPoint(Parcel in) {
        locationId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
        durationMinutes = in.readInt();
        locationIsDeleted = in.readByte() != 0;
        olsonTimeZoneId = in.readString();
        // Map.
        properties = new HashMap<>();
        int propertiesCount = in.readInt();
        // A count of 0 or less skips the loop; a repeated key keeps the last value read.
        for (int index = 0; index < propertiesCount; index++) {
            String key = in.readString();
            String value = in.readString();
            properties.put(key, value);
        }
    }

    /**
     * Factory Parcel uses to rebuild TripPoint objects and arrays from the stream writeToParcel
     * produced.
     */
    public static final Parcelable.Creator<TripPoint> CREATOR = new Parcelable.Creator<TripPoint>() {
        public TripPoint createFromParcel(Parcel in) {
            return new TripPoint(in);
        }

        public TripPoint[] newArray(int size) {
            return new TripPoint[size];
        }
    };
}
