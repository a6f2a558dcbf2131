/*
 * Saved trip model that extends Trip with start and end TripPoints, waypoints, saved locations, a
 * regular and a today alert Schedule, string properties, an owner id, a version, and route
 * preference and criteria. Gson maps the fields by their serialized names. Parcelling writes only
 * the fields declared here, in a fixed order that the Parcel constructor reads back. clone builds
 * an independent copy by cloning each nested point, location and schedule and copying the property
 * map. equals and hashCode cover the same own fields and take nothing from Trip.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.JalterenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SavedTrip extends Trip implements Parcelable, Cloneable {

    /**
     * Used by both constructors, and in place of a null preference when parcelling.
     */
    public static final RoutePreference defaultRoutePreference = RoutePreference.FASTEST;

    @SerializedName(value = "id")
    public String id;

    /**
     * Gets or sets custom properties of the saved trip.
     */
    @SerializedName(value = "properties")
    public Map<String, String> properties;

    @SerializedName(value = "userId")
    public String userId;

    @SerializedName(value = "version")
    public long version;

    @SerializedName(value = "start")
    public TripPoint start;

    @SerializedName(value = "end")
    public TripPoint end;

    @SerializedName(value = "waypoints")
    public List<TripPoint> waypoints;

    @SerializedName(value = "alert")
    public Schedule alert;

    @SerializedName(value = "todayAlert")
    public Schedule todayAlert;

    @SerializedName(value = "locations")
    public List<SavedLocation> locations;

    /**
     * Gets or sets preferred route type.
     * <p>
     * You can choose between {@link RoutePreference#FASTEST FASTEST} route and {@link RoutePreference#SHORTEST SHORTEST}
     * route. The default value is {@link RoutePreference#FASTEST FASTEST}.
     * <p>
     * The RoutePreference must be a member of the {@link RoutePreference} enumeration.
     * <p>
     * This is just an example of setting {@linkplain SavedTrip#routePreference route preference} to
     * {@linkplain RoutePreference#SHORTEST}.
     * <pre>
     * SavedTrip trip = ...;
     * // Set route preference
     * trip.routePreference = RoutePreference.SHORTEST;
     * </pre>
     */
    @SerializedName(value = "routePreference")
    public RoutePreference routePreference;

    /**
     * Gets or sets the route criteria.
     * <p>
     * The default value is 0.
     */
    @SerializedName(value = "routeCriteria")
    public int routeCriteria;


    /**
     * The collections start empty rather than null, and routeCriteria starts at 0.
     */
    public SavedTrip() {
        super();

        this.start = null;
        this.end = null;
        this.alert = null;
        this.id = null;
        this.version = 0;
        this.userId = null;
        this.waypoints = new ArrayList<TripPoint>();
        this.todayAlert = null;
        this.properties = new HashMap<String, String>();
        this.locations = new ArrayList<SavedLocation>();
        this.routePreference = defaultRoutePreference;
        this.routeCriteria = 0;

    }

    @Override
    public Object clone() {
        // Each nested object is cloned rather than shared, so changes to the copy's points,
        // locations or alerts do not reach this trip.
        final TripPoint tripPointStart =
                this.start != null ? (TripPoint) this.start.clone() : null;
        final TripPoint tripPointEnd =
                this.end != null ? (TripPoint) this.end.clone() : null;
        // A null waypoints list stays null here, but the constructor below replaces null with an
        // empty list, so a clone always has a waypoints list.
        List<TripPoint> tripPointWaypoints = null;
        if (this.waypoints != null) {
            tripPointWaypoints = new ArrayList<TripPoint>();
        }
        if (tripPointWaypoints != null) {
            for (TripPoint tp : this.waypoints) {
                tripPointWaypoints.add((TripPoint) tp.clone());
            }
        }

        // Unlike waypoints, a null locations list is assigned directly and stays null in the
        // clone.
        List<SavedLocation> locations = null;
        if (this.locations != null) {
            locations = new ArrayList<SavedLocation>();
        }
        if (locations != null) {
            for (SavedLocation l : this.locations) {
                locations.add((SavedLocation) l.clone());
            }
        }

        final Schedule clonedAlert =
                this.alert != null ? (Schedule) this.alert.clone() : null;
        final Schedule clonedTodayAlert =
                this.todayAlert != null ? (Schedule) this.todayAlert.clone() : null;

        // The constructor resets id, userId, version, todayAlert, properties and locations to
        // defaults, so every one of them is overwritten below.
        SavedTrip clone = new SavedTrip(tripPointStart, tripPointEnd, tripPointWaypoints,
                clonedAlert);

        // We don't need to clone all string class members because string in Java is immutable object.
        clone.id = this.id;
        clone.userId = this.userId;
        clone.version = this.version;
        clone.todayAlert = clonedTodayAlert;
        clone.locations = locations;
        // The map itself is copied; its keys and values are Strings and are shared.
        clone.properties =
                this.properties != null ? new HashMap<String, String>(this.properties) : null;

        clone.routePreference = this.routePreference;
        clone.routeCriteria = this.routeCriteria;

        return clone;
    }

    /**
     * The given waypoints list is kept as-is, not copied, so the caller and this trip share it;
     * only null is swapped for a new empty list.
     */
    public SavedTrip(TripPoint tripPointStart, TripPoint tripPointEnd, List<TripPoint> tripPointWaypoints,
                      Schedule alert) {

        this.start = tripPointStart;
        this.end = tripPointEnd;
        // assign waypoints
        if (tripPointWaypoints != null) {
            this.waypoints = tripPointWaypoints;
        } else {
            this.waypoints = new ArrayList<TripPoint>();
        }
        this.alert = alert;

        this.id = null;
        this.userId = null;
        this.version = 0;

        this.todayAlert = null;
        this.properties = new HashMap<String, String>();

        this.locations = new ArrayList<SavedLocation>();
        this.routePreference = defaultRoutePreference;
        this.routeCriteria = 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        // Requires the same runtime class; inherited Trip state plays no part in the result.
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }

        final SavedTrip savedTrip = (SavedTrip) object;

        // The primitives and the enum are compared directly; each object field is null-safe, so
        // two nulls count as equal.
        return (this.version == savedTrip.version
                && this.routeCriteria == savedTrip.routeCriteria
                && ((this.alert == null) ? savedTrip.alert == null : this.alert
                .equals(savedTrip.alert)) && ((this.todayAlert == null) ? savedTrip.todayAlert == null
                : this.todayAlert.equals(savedTrip.todayAlert))
                && ((this.properties == null) ? savedTrip.properties == null
                : this.properties.equals(savedTrip.properties))
                && ((this.id == null) ? savedTrip.id == null : this.id.equals(savedTrip.id))
                && ((this.start == null) ? savedTrip.start == null : this.start
                .equals(savedTrip.start)) && ((this.end == null) ? savedTrip.end == null
                : this.end.equals(savedTrip.end)) && ((this.waypoints == null) ? savedTrip.waypoints == null
                : this.waypoints.equals(savedTrip.waypoints))
                && ((this.userId == null) ? savedTrip.userId == null : this.userId
                .equals(savedTrip.userId))
                && ((this.locations == null) ? savedTrip.locations == null
                : this.locations.equals(savedTrip.locations))
                && this.routePreference == savedTrip.routePreference);
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, so equal trips hash alike.
        int result = ((this.alert != null) ? this.alert.hashCode() : 0);
        result = 31 * result + ((this.todayAlert != null) ? this.todayAlert.hashCode() : 0);
        result = 31 * result + ((this.properties != null) ? this.properties.hashCode() : 0);
        result = 31 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 31 * result + ((this.start != null) ? this.start.hashCode() : 0);
        result = 31 * result + ((this.end != null) ? this.end.hashCode() : 0);
        result = 31 * result + ((this.waypoints != null) ? this.waypoints.hashCode() : 0);
        result = 31 * result + ((this.userId != null) ? this.userId.hashCode() : 0);
        // Folds the long into an int by XOR-ing its high and low halves, for example version
        // 1L<<32 contributes 1.
        result = 31 * result + (int) (this.version ^ (this.version >>> 32));
        result = 31 * result + ((this.locations != null) ? this.locations.hashCode() : 0);
        result = 31 * result
                + ((this.routePreference != null) ? this.routePreference.hashCode() : 0);
        result = 31 * result + this.routeCriteria;
        result = 31 * result + 0;
        return result;
    }

    @Override
    public String toString() {
        try {
            // A new Gson is built on each call, and a serialization failure gives a message string
            // instead of an exception.
            return new GsonBuilder().create().toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", SavedTrip.class.getSimpleName(), ex.toString());
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The order written here is the exact order the Parcel constructor reads; adding a field
        // means changing both at the same point.
        dest.writeString(this.id);
        dest.writeParcelable(this.start, flags);
        dest.writeParcelable(this.end, flags);
        dest.writeString(this.userId);
        dest.writeParcelable(this.alert, flags);
        dest.writeParcelable(this.todayAlert, flags);

        // A null map is written as a count of 0 and reads back as an empty map, so null properties
        // do not survive a round trip.
        dest.writeInt(this.properties == null ? 0 : this.properties.size());
        for (Map.Entry<String, String> entry : (this.properties == null
                ? new HashMap<String, String>() : this.properties).entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeTypedList(waypoints);
        dest.writeLong(this.version);
        dest.writeTypedList(locations);
        // The preference is written as its ordinal and read back by indexing allValues, for
        // example SHORTEST writes 1 and reads allValues[1]; reordering the constants changes what
        // stored parcels mean.
        dest.writeInt((this.routePreference == null ? defaultRoutePreference : this.routePreference).ordinal());
        dest.writeInt(this.routeCriteria);
    }

    public static final Parcelable.Creator<SavedTrip> CREATOR = new Parcelable.Creator<SavedTrip>() {
        @Override
        public SavedTrip createFromParcel(final Parcel src) {
            return new SavedTrip(src);
        }

        @Override
        public SavedTrip[] newArray(final int size) {
            return new SavedTrip[size];
        }
    };

    public SavedTrip(final Parcel src) {
        this.id = src.readString();
        this.start = src.readParcelable(TripPoint.class.getClassLoader());
        this.end = src.readParcelable(TripPoint.class.getClassLoader());
        this.userId = src.readString();
        this.alert = src.readParcelable(Schedule.class.getClassLoader());
        this.todayAlert = src.readParcelable(Schedule.class.getClassLoader());

        // After reading, properties is never null, whatever was written.
        this.properties = new HashMap<String, String>();
        int nCnt = src.readInt();
        for (int i = 0; i < nCnt; i++) {
            String sKey = src.readString();
            String sValue = src.readString();
            this.properties.put(sKey, sValue);
        }
        // readTypedList fills a list that is passed in, so each list has to be created before it
        // is read.
        this.waypoints = new ArrayList<TripPoint>();
        src.readTypedList(this.waypoints, TripPoint.CREATOR);
        this.version = src.readLong();
        this.locations = new ArrayList<SavedLocation>();
        src.readTypedList(this.locations, SavedLocation.CREATOR);
        // An int outside 0..allValues.length-1 throws ArrayIndexOutOfBoundsException here.
        this.routePreference = RoutePreference.allValues[src.readInt()];
        this.routeCriteria = src.readInt();
    }

    /**
     * Exception thrown when unable to perform some {@link SavedTrip} operation
     */
    public final static class SavedTripException extends JalterenException {

        public static final long serialVersionUID = 1L;

        static {
            // This runs once, when the class is initialised, so the text for code 25004 is only in
            // MESSAGES after SavedTripException has been loaded.
            JalterenException.MESSAGES.append(25004,
                    "Too many waypoints added to the saved trips.");
        }

        /**
         * SavedTripException
         *
         * @param errorCode The error code
         */
        public SavedTripException(int errorCode) {
            super(errorCode);
        }

        /**
         * SavedTripException
         *
         * @param errorMessage The error message
         * @param errorCode    The error code
         */
        public SavedTripException(final String errorMessage, int errorCode) {
            super(errorMessage, errorCode);
        }
    }

    /**
     * Contains members that describe the preference when a route is calculated.
     */
    public static enum RoutePreference {
        /**
         * The fastest route.
         */
        @SerializedName(value = "0")
        FASTEST,
        /**
         * The shortest route.
         */
        @SerializedName(value = "1")
        SHORTEST;

        /**
         * The values() array is cached once so the parcel reader can index it without copying the
         * array on each read.
         */
        public static final RoutePreference[] allValues = values();

    }


}
