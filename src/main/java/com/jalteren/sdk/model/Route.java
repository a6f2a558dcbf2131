/*
 * Defines the abstract shape of a route: points, segment ids, speed buckets, a bounding box, and
 * setters for incidents and waypoints, plus nested abstract Summary, Road and Bucket types. None
 * of these base classes reads or writes parcel data, so each concrete subclass owns its whole
 * parcel layout. The static decodePoints turns an encoded polyline string into GeoPoint values and
 * needs no instance.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Route implements Parcelable {

    private static final Logger LOGGER = LoggerFactory.getLogger(Route.class);

    public Route(){}

    /**
     * Reads nothing, so a subclass that calls super(in) starts reading its own fields at the
     * parcel's current position.
     */
    public Route(Parcel in) {}

    @Override public int describeContents() {
        return 0;
    }

    //---------------------------------------------------------------------------------------------
    // Abstract methods
    //---------------------------------------------------------------------------------------------
    public abstract List<GeoPoint> getPoints();
    public abstract List<Long> getSegmentIds();
    public abstract void refresh();
    public abstract List<Bucket> getSpeedBuckets();
    public abstract BoundingBox getBoundingBox();
    public abstract void setIncidents(final List<? extends Incident> incidents);
    public abstract void setWaypoints(final List<GeoPoint> wayPoints);

    //----------------------------------------------------------------------------------------------
    // Innerclasses
    //----------------------------------------------------------------------------------------------

    public static abstract class Summary implements Parcelable {

        public Summary() {}

        public Summary(Parcel in) {

        }

        @Override public int describeContents() {
            return 0;
        }
    }

    public static abstract class Road implements Parcelable {

        @Override public int describeContents() {
            return 0;
        }

    }

    /**
     * Declares the accessors a concrete bucket must supply, including start and end offsets that
     * can be both read and set; like Route, it parcels nothing itself.
     */
    public static abstract class Bucket implements Parcelable {

        public Bucket() {
        }

        public Bucket(Parcel in) {

        }

        @Override public int describeContents() {
            return 0;
        }

        public abstract int getSpeedBucketID();

        public abstract float getBucketStart();

        public abstract List<GeoPoint> getSpeedBucketPoints();

        public abstract double getStartOffset();

        public abstract void setStartOffset(final double startOffset);

        public abstract double getEndOffset();

        public abstract void setEndOffset(final double endOffset);
    }

    // Decodes an encoded polyline; on malformed input the points decoded so far are returned.
    public static List<GeoPoint> decodePoints(String encoded) {
        List<GeoPoint> points = new ArrayList<>();
        try {
            int index = 0;
            int len = encoded.length();
            int lat = 0;
            int lng = 0;
            // Each point is two variable-length numbers, latitude then longitude, and each number
            // is a delta added to the running lat and lng totals.
            while (index < len) {
                int shift = 0;
                int result = 0;
                int tmpResult = 0;
                while (true) {
                    // Subtracting 63 from a character gives a chunk whose low five bits are data
                    // placed at the current shift; a chunk of 0x20 or more means another chunk
                    // follows. For example, 'A' gives 2 and ends the number, while the character
                    // with code 96 gives 0x21, adding 1 and continuing.
                    int b = encoded.charAt(index++) - 63;
                    tmpResult |= (b & 0x1f) << shift;
                    shift += 5;
                    if (b < 0x20) {
                        result = tmpResult;
                        break;
                    }
                }
                // The lowest bit carries the sign: a result of 2 decodes to +1, and a result of 1
                // decodes to ~0, which is -1.
                lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                shift = 0;
                result = 0;
                tmpResult = 0;
                while (true) {
                    int b = encoded.charAt(index++) - 63;
                    tmpResult |= (b & 0x1f) << shift;
                    shift += 5;
                    if (b < 0x20) {
                        result = tmpResult;
                        break;
                    }
                }
                lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                // Totals are integers scaled by 100000, so the string "A@" yields a single point
                // at 0.00001 latitude and -0.00001 longitude.
                GeoPoint p = new GeoPoint(lat / 100000d, lng / 100000d);
                points.add(p);
            }

        } catch (Exception e) {
            // keep the points decoded so far
        }
        // A string that ends mid-number throws StringIndexOutOfBoundsException, and a null string
        // throws NullPointerException at length(); both are caught, so a trailing latitude without
        // its longitude is dropped, and a null input gives an empty list.
        return points;
    }
}
