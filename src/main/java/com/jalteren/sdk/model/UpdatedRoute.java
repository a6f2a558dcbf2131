/*
 * Holds one route that Gson fills from JSON and that moves between Android components as a Parcel.
 * Gson skips the transient points and incidentList fields. points is rebuilt from the encoded
 * polyline by refresh, either directly or on the first getPoints call that finds it empty.
 * incidentList is filled through setIncidents or the parcel constructor. The parcel constructor
 * and writeToParcel must handle the same fields in the same order, and each nested type (Bucket,
 * BoundingBox, Road, Summary) keeps that pairing for its own fields. equals and hashCode cover
 * route values, lists and nested objects.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.jalteren.sdk.model.json.GeometryJsonAdapter;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Its accessors override Route's and return this class's own fields, so callers typed as Route see
 * the data parsed here.
 */
public class UpdatedRoute extends Route {
    @SerializedName("abnormalityMinutes")
    public int abnormalityMinutes;

    @SerializedName("averageSpeed")
    public double averageSpeed;

    @SerializedName("boundingBox")
    public BoundingBox boundingBox;

    @SerializedName("hasClosures")
    public boolean hasClosures;
    @SerializedName("incidents")
    public List<Long> incidentIds;

    /**
     * Final and never null, so incidents are replaced by clearing and refilling this list; Gson
     * ignores it because it is transient.
     */
    public final transient List<Incident> incidentList = new ArrayList<Incident>();

    @SerializedName("id")
    public String routeId;

    /**
     * Decoded geometry; being transient, it stays empty after JSON parsing until refresh or
     * getPoints decodes polyline into it.
     */
    public transient final List<GeoPoint> points;

    /**
     * Encoded geometry that Route.decodePoints turns into the points list; it is the only source
     * refresh uses.
     */
    @SerializedName("polyline")
    public String polyline;

    @SerializedName("statusId")
    public int statusId;

    @SerializedName("routeSpeedBuckets")
    public List<Bucket> speedBuckets;

    @SerializedName("summary")
    public Summary summary;

    @SerializedName("totalDistance")
    public double totalDistance;

    @SerializedName("travelTimeMinutes")
    public int travelTimeMinutes;

    @SerializedName("uncongestedTravelTimeMinutes")
    public int uncongestedTravelTimeMinutes;

    @SerializedName("trafficConsidered")
    public boolean trafficConsidered;

    @SerializedName("routeQuality")
    public int routeQuality;

    @SerializedName("routeWaypoints")
    public List<GeoPoint> waypoints;

    /**
     * Gson uses this no-arg constructor when it is present, so points and waypoints start as empty
     * lists; Gson may then overwrite waypoints from the JSON.
     */
    public UpdatedRoute(){
        new ArrayList<Incident>();
        points = new ArrayList<GeoPoint>();
        waypoints = new ArrayList<GeoPoint>();
    }

    @Override
    public List<Long> getSegmentIds(){
        return incidentIds;
    }

    // Decodes the polyline into the point list.
    @Override
    public void refresh(){
        // A null or empty polyline leaves the current points untouched; a non-empty one replaces
        // them, and clearing first keeps repeated calls from appending duplicates.
        if(!TextUtils.isEmpty(polyline)){
            points.clear();
            points.addAll(Route.decodePoints(polyline));
        }
    }

    /**
     * super(in) reads the base part first; then each field is read in exactly the order
     * writeToParcel writes it, so adding or moving a field needs the same change in both places.
     */
    public UpdatedRoute(Parcel in) {
        super(in);
        new ArrayList<Incident>();
        this.points = new ArrayList<GeoPoint>();
        this.waypoints = new ArrayList<GeoPoint>();
        this.routeId = ModelUtils.readString(in);
        this.uncongestedTravelTimeMinutes = in.readInt();
        this.routeQuality = in.readInt();
        this.hasClosures = ModelUtils.readBoolean(in);
        this.travelTimeMinutes = in.readInt();
        this.abnormalityMinutes = in.readInt();
        this.averageSpeed = in.readDouble();
        this.trafficConsidered = ModelUtils.readBoolean(in);
        this.statusId = in.readInt();
        this.totalDistance = in.readDouble();
        this.polyline = ModelUtils.readString(in);
        this.incidentIds = ModelUtils.readListIntoArrayList(in, null);
        this.incidentList.clear();
        // Each incident is rebuilt through EnhancedIncident.CREATOR, so it comes back as that type
        // whatever Incident subtype was written.
        this.incidentList.addAll(ModelUtils.readTypedListIntoArrayList(in, EnhancedIncident.CREATOR));
        this.points.clear();
        this.points.addAll(ModelUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR));
        this.waypoints.clear();
        this.waypoints.addAll(ModelUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR));
        this.summary = ModelUtils.readParcelable(in, Summary.class.getClassLoader());
        this.boundingBox = ModelUtils.readParcelable(in, BoundingBox.class.getClassLoader());
        this.speedBuckets = ModelUtils.readTypedListIntoArrayList(in, Bucket.CREATOR);

    }

    public static final Creator<UpdatedRoute> CREATOR = new Creator<UpdatedRoute>() {
        @Override
        public UpdatedRoute createFromParcel(Parcel in) {
            return new UpdatedRoute(in);
        }

        @Override
        public UpdatedRoute[] newArray(int size) {
            return new UpdatedRoute[size];
        }
    };

    @Override
    public com.jalteren.sdk.model.BoundingBox getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<GeoPoint> getPoints() {
        // Lazy decode: an empty list triggers refresh, and with no polyline the list stays empty.
        // The returned list is the field itself, so a caller's edits change this route.
        if (this.points == null || this.points.isEmpty()) {
            refresh();
        }
        return points;
    }

    @Override
    public List<Route.Bucket> getSpeedBuckets() {

        // Returns a copy of the list, so adding or removing through it leaves the stored buckets
        // alone, though the Bucket objects are shared; with no buckets an immutable empty list
        // comes back.
        if (speedBuckets != null) {
            return new ArrayList<Route.Bucket>(speedBuckets);
        }

        return Collections.emptyList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so an instance of a subclass is never equal to an UpdatedRoute.
        if (o == null || UpdatedRoute.class != o.getClass()) return false;

        UpdatedRoute that = (UpdatedRoute) o;

        // Primitives are compared first. Doubles go through Double.compare, so NaN equals NaN and
        // 0.0 differs from -0.0. incidentIds take no part in the comparison.
        if (uncongestedTravelTimeMinutes != that.uncongestedTravelTimeMinutes) return false;
        if (routeQuality != that.routeQuality) return false;
        if (hasClosures != that.hasClosures) return false;
        if (travelTimeMinutes != that.travelTimeMinutes) return false;
        if (abnormalityMinutes != that.abnormalityMinutes) return false;
        if (Double.compare(that.averageSpeed, averageSpeed) != 0) return false;
        if (trafficConsidered != that.trafficConsidered) return false;
        if (statusId != that.statusId) return false;
        if (Double.compare(that.totalDistance, totalDistance) != 0) return false;
        if (routeId != null ? !routeId.equals(that.routeId) : that.routeId != null) return false;
        if (polyline != null ? !polyline.equals(that.polyline) : that.polyline != null)
            return false;
        if (incidentList != null ? !incidentList.equals(that.incidentList) : that.incidentList != null)
            return false;
        if (points != null ? !points.equals(that.points) : that.points != null) return false;
        if (waypoints != null ? !waypoints.equals(that.waypoints) : that.waypoints != null)
            return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (boundingBox != null ? !boundingBox.equals(that.boundingBox) : that.boundingBox != null)
            return false;
        return !(speedBuckets != null ? !speedBuckets.equals(that.speedBuckets) : that.speedBuckets != null);

    }

    @Override
    public void setIncidents(List<? extends Incident> incidents) {
        // Replaces the contents of the final list, not the list itself; a null argument makes
        // ArrayList.addAll throw NullPointerException.
        incidentList.clear();
        incidentList.addAll(incidents);
    }

    @Override
    public synchronized void setWaypoints(List<GeoPoint> wayPoints) {
        // The field is recreated if null and then cleared, so a null argument leaves an empty
        // list, never null; synchronized keeps concurrent setWaypoints calls on one route from
        // interleaving.
        if (this.waypoints == null) {
            this.waypoints = new ArrayList<GeoPoint>();
        }
        this.waypoints.clear();
        if (wayPoints != null) {
            this.waypoints.addAll(wayPoints);
        }
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares with the 31-multiplier pattern, so equal routes
        // get equal hashes. Each double is folded to 32 bits by XORing the halves of its
        // doubleToLongBits; for example an averageSpeed of 0.0 has bits 0 and adds 0.
        int result = routeId != null ? routeId.hashCode() : 0;
        result = 31 * result + uncongestedTravelTimeMinutes;
        result = 31 * result + routeQuality;
        result = 31 * result + (hasClosures ? 1 : 0);
        result = 31 * result + travelTimeMinutes;
        result = 31 * result + abnormalityMinutes;
        long temp;
        temp = Double.doubleToLongBits(averageSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (trafficConsidered ? 1 : 0);
        result = 31 * result + statusId;
        temp = Double.doubleToLongBits(totalDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (polyline != null ? polyline.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (boundingBox != null ? boundingBox.hashCode() : 0);
        result = 31 * result + (speedBuckets != null ? speedBuckets.hashCode() : 0);
        result = 31 * result + (incidentList != null ? incidentList.hashCode() : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        result = 31 * result + (waypoints != null ? waypoints.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel layout that UpdatedRoute(Parcel) reads back field by field.
        ModelUtils.writeString(dest, this.routeId);
        dest.writeInt(this.uncongestedTravelTimeMinutes);
        dest.writeInt(this.routeQuality);
        ModelUtils.writeBoolean(dest, this.hasClosures);
        dest.writeInt(this.travelTimeMinutes);
        dest.writeInt(this.abnormalityMinutes);
        dest.writeDouble(this.averageSpeed);
        ModelUtils.writeBoolean(dest, this.trafficConsidered);
        dest.writeInt(this.statusId);
        dest.writeDouble(this.totalDistance);
        ModelUtils.writeString(dest, this.polyline);
        ModelUtils.writeList(dest, this.incidentIds);
        ModelUtils.writeTypedList(dest, this.incidentList);
        ModelUtils.writeTypedList(dest, this.points);
        ModelUtils.writeTypedList(dest, this.waypoints);
        ModelUtils.writeParcelable(dest, flags, this.summary);
        ModelUtils.writeParcelable(dest, flags, this.boundingBox);
        ModelUtils.writeTypedList(dest, this.speedBuckets);
    }

    /**
     * One stretch of the route, with a speed bucket id, start and end offsets and its own encoded
     * polyline.
     */
    public static class Bucket extends Route.Bucket {
        @SerializedName("speedBucket")
        public int speedBucketId;

        @SerializedName("startOffset")
        public double startOffset;
        @SerializedName("endOffset")
        public double endOffset;

        @SerializedName("polyline")
        public String polyline;

        public float bucketStart;



        @Override
        public int getSpeedBucketID() {
            return speedBucketId;
        }

        @Override
        public double getStartOffset() {
            return startOffset;
        }

        @Override
        public double getEndOffset() {
            return endOffset;
        }

        @Override
        public void setStartOffset(double startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void setEndOffset(double endOffset) {
            this.endOffset = endOffset;
        }

        @Override
        public List<GeoPoint> getSpeedBucketPoints() {

            List<GeoPoint> bucketPoints = null;

            if (!TextUtils.isEmpty(polyline)) {
                // Decoded again on every call with no caching; an empty or null polyline gives an
                // immutable empty list instead.
                bucketPoints = Route.decodePoints(polyline);
            } else {
                bucketPoints = Collections.emptyList();
            }

            return bucketPoints;
        }

        @Override
        public float getBucketStart() {
            return bucketStart;
        }


        public Bucket() {
            speedBucketId = 0;
            startOffset = 0;
            endOffset = 0;
            polyline = null;

            bucketStart = 0;
        }

        /**
         * After super(in), the own fields are read in the same order this class's writeToParcel
         * writes them.
         */
        public Bucket(Parcel in){
            super(in);
            speedBucketId = in.readInt();
            startOffset = in.readDouble();
            endOffset = in.readDouble();
            polyline = ModelUtils.readString(in);
            bucketStart = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(speedBucketId);
            dest.writeDouble(startOffset);
            dest.writeDouble(endOffset);
            ModelUtils.writeString(dest, polyline);
            dest.writeFloat(bucketStart);
        }

        public static final Creator<Bucket> CREATOR = new Creator<Bucket>() {
            @Override
            public Bucket createFromParcel(Parcel in) {
                return new Bucket(in);
            }

            @Override
            public Bucket[] newArray(int size) {
                return new Bucket[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Bucket.class != o.getClass()) return false;

            Bucket bucket = (Bucket) o;

            if (speedBucketId != bucket.speedBucketId) return false;
            if (Double.compare(bucket.startOffset, startOffset) != 0) return false;
            if (Double.compare(bucket.endOffset, endOffset) != 0) return false;
            // Float.compare tells 0.0f from -0.0f and treats NaN as equal to itself.
            if (Float.compare(bucket.bucketStart, bucketStart) != 0) return false;
            return !(polyline != null ? !polyline.equals(bucket.polyline) : bucket.polyline != null);

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            result = speedBucketId;
            temp = Double.doubleToLongBits(startOffset);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(endOffset);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (polyline != null ? polyline.hashCode() : 0);
            // Both +0.0f and -0.0f compare == to +0.0f, so either one hashes to 0; other values
            // use their raw float bits.
            result = 31 * result + (bucketStart != +0.0f ? Float.floatToIntBits(bucketStart) : 0);
            return result;
        }
    }

    /**
     * Keeps its corners in its own fields, which GeometryJsonAdapter parses from JSON geometry,
     * and passes null corners to the base constructor; the overridden getters are what expose
     * them.
     */
    public static class BoundingBox extends com.jalteren.sdk.model.BoundingBox {
        @SerializedName("corner1")
        @JsonAdapter(GeometryJsonAdapter.class)
        public GeoPoint corner1;
        @SerializedName("corner2")
        @JsonAdapter(GeometryJsonAdapter.class)
        public GeoPoint corner2;

        public BoundingBox() {
            super(null, null);
        }

        @Override
        public GeoPoint getCorner1() {
            return corner1;
        }

        @Override
        public GeoPoint getCorner2() {
            return corner2;
        }

        public BoundingBox(Parcel in) {
            super(null, null);
            // corner1 is read before corner2, the same order writeToParcel uses.
            corner1 = ModelUtils.readParcelable(in, GeoPoint.class.getClassLoader());
            corner2 = ModelUtils.readParcelable(in, GeoPoint.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ModelUtils.writeParcelable(dest, flags, this.corner1);
            ModelUtils.writeParcelable(dest, flags, this.corner2);
        }

        public static final Creator<BoundingBox> CREATOR = new Creator<BoundingBox>() {
            @Override
            public BoundingBox createFromParcel(Parcel in) {
                return new BoundingBox(in);
            }

            @Override
            public BoundingBox[] newArray(int size) {
                return new BoundingBox[size];
            }
        };
    }

    public static class Road extends Route.Road {
        @SerializedName("roadClass")
        public String roadClass;
        @SerializedName("name")
        public String name;

        public Road() {
        }

        public Road(Parcel in) {
            // roadClass is read before name, matching writeToParcel.
            roadClass = ModelUtils.readString(in);
            name = ModelUtils.readString(in);

        }

        public static final Creator<Road> CREATOR = new Creator<Road>() {
            @Override
            public Road createFromParcel(Parcel in) {
                return new Road(in);
            }

            @Override
            public Road[] newArray(int size) {
                return new Road[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Road.class != o.getClass()) return false;

            Road road = (Road) o;

            if (roadClass != null ? !roadClass.equals(road.roadClass) : road.roadClass != null)
                return false;
            return !(name != null ? !name.equals(road.name) : road.name != null);

        }

        @Override
        public int hashCode() {
            int result = roadClass != null ? roadClass.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ModelUtils.writeString(dest, roadClass);
            ModelUtils.writeString(dest, name);
        }
    }

    public static class Summary extends Route.Summary {
        @SerializedName("roads")
        public List<Road> roads;

        @SerializedName("text")
        public String text;

        public Summary() {
        }

        public Summary(Parcel in) {
            super(in);
            // After the base part, roads are rebuilt through Road.CREATOR before text, the order
            // writeToParcel writes them.
            roads = ModelUtils.readTypedListIntoArrayList(in, Road.CREATOR);
            text = ModelUtils.readString(in);
        }

        public static final Creator<Summary> CREATOR = new Creator<Summary>() {
            @Override
            public Summary createFromParcel(Parcel in) {
                return new Summary(in);
            }

            @Override
            public Summary[] newArray(int size) {
                return new Summary[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Summary.class != o.getClass()) return false;

            Summary summary = (Summary) o;

            if (roads != null ? !roads.equals(summary.roads) : summary.roads != null) return false;
            return !(text != null ? !text.equals(summary.text) : summary.text != null);

        }

        @Override
        public int hashCode() {
            int result = roads != null ? roads.hashCode() : 0;
            result = 31 * result + (text != null ? text.hashCode() : 0);
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ModelUtils.writeTypedList(dest, this.roads);
            ModelUtils.writeString(dest, this.text);
        }
    }
}
