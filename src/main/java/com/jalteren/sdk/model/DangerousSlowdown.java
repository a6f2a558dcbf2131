/*
 * Models a dangerous slowdown event, with an id, version, severity, speeds, and nested location,
 * schedule and description objects that Gson fills from JSON. It extends Bearing and supplies that
 * class's location through getLocation. Every type here is a Parcelable: each writes its fields in
 * a fixed order and reads them back in the same order. ScheduleInformation and
 * DescriptionInformation keep transient caches, a parsed Date and a Direction enum, which are
 * derived on first access from the raw values Gson sets. The Direction enum maps integer codes to
 * directions, and any unmatched code maps to UNKNOWN.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.json.GeometryJsonAdapter;
import com.jalteren.sdk.utils.ModelUtils;

import common.util.QueryStringHelper;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

/**
 * Represents information about a dangerous slowdown.
 */
public class DangerousSlowdown extends Bearing implements Parcelable {

    /**
     * Gets unique identifier of the dangerous slowdown.
     */
    @SerializedName("id")
    public String slowdownId;

    /**
     * Gets the dangerous slowdown version.
     */
    @SerializedName("version")
    public int version;

    /**
     * Gets the dangerous slowdown severity.
     */
    @SerializedName("severity")
    public int severity;

    /**
     * Gets the speed before the dangerous slowdown.
     */
    @SerializedName("speedBefore")
    public int speedBefore;

    /**
     * Gets the speed at the dangerous slowdown.
     */
    @SerializedName("speedAt")
    public int speedAt;

    /**
     * Gets the speed delta of the dangerous slowdown.
     */
    @SerializedName("speedDelta")
    public int speedDelta;

    /**
     * Gets the location of the dangerous slowdown.
     */
    @SerializedName("location")
    public LocationInformation locationInformation;

    /**
     * Gets the schedule of the dangerous slowdown.
     */
    @SerializedName("schedule")
    public ScheduleInformation scheduleInformation;

    /**
     * Gets the description of the dangerous slowdown.
     */
    @SerializedName("description")
    public DescriptionInformation descriptionInformation;

    /**
     * Compares slowdownId without a null check, so this side's id must be set before equals is
     * called. The int fields are compared directly, and the three nested objects are compared
     * null-safely through their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || DangerousSlowdown.class != o.getClass()) {
            return false;
        }

        DangerousSlowdown that = (DangerousSlowdown) o;

        if (!slowdownId.equals(that.slowdownId)) {
            return false;
        }

        if (version != that.version) {
            return false;
        }

        if (severity != that.severity) {
            return false;
        }

        if (speedBefore != that.speedBefore) {
            return false;
        }

        if (speedAt != that.speedAt) {
            return false;
        }

        if (speedDelta != that.speedDelta) {
            return false;
        }

        if (locationInformation != null
                ? !locationInformation.equals(that.locationInformation)
                : that.locationInformation != null) {
            return false;
        }

        if (scheduleInformation != null
                ? !scheduleInformation.equals(that.scheduleInformation)
                : that.scheduleInformation != null) {
            return false;
        }


        return descriptionInformation != null
                ? descriptionInformation.equals(that.descriptionInformation)
                : that.descriptionInformation == null;
    }

    /**
     * Supplies the location that Bearing asks for: the position from the nested location data, or
     * null when Gson filled no location object.
     */
    @Override
    public GeoPoint getLocation() {
        return locationInformation == null ? null : locationInformation.position;
    }

    @Override
    public int hashCode() {
        // Like equals, this dereferences slowdownId directly. The five int fields are then added
        // unchanged at each multiply-by-31 step.
        int result = slowdownId.hashCode();

        result = 31 * result + version;
        result = 31 * result + severity;
        result = 31 * result + speedBefore;
        result = 31 * result + speedAt;
        result = 31 * result + speedDelta;
        result = 31 * result + (locationInformation != null ? locationInformation.hashCode() : 0);
        result = 31 * result + (scheduleInformation != null ? scheduleInformation.hashCode() : 0);
        result = 31 * result + (descriptionInformation != null ? descriptionInformation.hashCode()
                : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The class-name prefix from QueryStringHelper ends with " = {id=", so the id value
        // follows it directly.
        QueryStringHelper.appendClassName(DangerousSlowdown.class, builder, " = {id=");
        return builder
                .append(slowdownId)
                .append(", version=").append(version)
                // the severity value itself is printed
                .append(", severity=").append(severity)
                .append(", speedBefore=").append(speedBefore)
                .append(", speedAt=").append(speedAt)
                .append(", speedDelta=").append(speedDelta)
                .append(", locationInformation=").append(locationInformation)
                .append(", scheduleInformation=").append(scheduleInformation)
                .append(", descriptionInformation=").append(descriptionInformation)
                .append('}')
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly: the id,
        // then the five ints, then the location, schedule and description objects.
        dest.writeString(this.slowdownId);
        dest.writeInt(this.version);
        dest.writeInt(this.severity);
        dest.writeInt(this.speedBefore);
        dest.writeInt(this.speedAt);
        dest.writeInt(this.speedDelta);
        dest.writeParcelable(this.locationInformation, flags);
        dest.writeParcelable(this.scheduleInformation, flags);
        dest.writeParcelable(this.descriptionInformation, flags);
    }

    public DangerousSlowdown(Parcel in) {
        this.slowdownId = in.readString();
        this.version = in.readInt();
        this.severity = in.readInt();
        this.speedBefore = in.readInt();
        this.speedAt = in.readInt();
        this.speedDelta = in.readInt();

        // Nested objects are read with their own class loaders so readParcelable can find each
        // CREATOR; a null that was written comes back as null.
        this.locationInformation = in.readParcelable(LocationInformation.class.getClassLoader());
        this.scheduleInformation = in.readParcelable(ScheduleInformation.class.getClassLoader());
        this.descriptionInformation
                = in.readParcelable(DescriptionInformation.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild a DangerousSlowdown from a Parcel.
     */
    public static final Parcelable.Creator<DangerousSlowdown> CREATOR
            = new Parcelable.Creator<DangerousSlowdown>() {
        @Override
        public DangerousSlowdown createFromParcel(Parcel source) {
            return new DangerousSlowdown(source);
        }

        @Override
        public DangerousSlowdown[] newArray(int size) {
            return new DangerousSlowdown[size];
        }
    };

    /**
     * Represents the schedule information of the dangerous slowdown.
     */
    public static final class ScheduleInformation implements Parcelable {

        /**
         * Gets the start date and time of the dangerous slowdown in UTC.
         */
        @SerializedName("occurrenceStartTimeUTC")
        public String occurrenceStartTimeUtc;
        /**
         * Caches the parsed form of occurrenceStartTimeUtc. Being transient, it is skipped by
         * Gson's default handling, so it starts null after JSON parsing and is filled by
         * getOccurrenceStartTimeUtc.
         */
        public transient Date occurrenceStartDate;

        /**
         * Gets the start date and time of the dangerous slowdown in UTC.
         */
        public Date getOccurrenceStartTimeUtc() {
            // Parses only while the cache is empty. An empty or null string returns null, and a
            // string that fails to parse also returns null without caching, so the next call tries
            // to parse again.
            if (occurrenceStartDate == null) {
                if (TextUtils.isEmpty(occurrenceStartTimeUtc)) {
                    return null;
                } else {
                    try {
                        occurrenceStartDate = ModelUtils
                                .getDateFromString(occurrenceStartTimeUtc);
                    } catch (ParseException e) {
                        return null;
                    }
                }
            }

            return occurrenceStartDate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || ScheduleInformation.class != o.getClass()) {
                return false;
            }

            ScheduleInformation that = (ScheduleInformation) o;

            // Equality uses only the raw string, so whether the Date cache has been filled does
            // not affect the result.
            return occurrenceStartTimeUtc != null
                    ? occurrenceStartTimeUtc.equals(that.occurrenceStartTimeUtc)
                    : that.occurrenceStartTimeUtc == null;
        }

        @Override
        public int hashCode() {
            return occurrenceStartTimeUtc != null ? occurrenceStartTimeUtc.hashCode() : 0;
        }

        @Override
        public String toString() {
            // Prints the parsed Date rather than the raw string, so a value that fails to parse
            // prints as null.
            return new StringBuilder().append("{occurrenceStartTimeUTC=")
                    .append(getOccurrenceStartTimeUtc()).append('}').toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Uses ModelUtils.writeString, which must be paired with ModelUtils.readString in the
            // constructor.
            ModelUtils.writeString(dest, occurrenceStartTimeUtc);
        }

        public ScheduleInformation(Parcel in) {
            this.occurrenceStartTimeUtc = ModelUtils.readString(in);
            // Parses the date right after reading, so an unparcelled object already has its Date
            // cache filled when the string is valid.
            getOccurrenceStartTimeUtc();
        }

        public static final Parcelable.Creator<ScheduleInformation> CREATOR
                = new Parcelable.Creator<ScheduleInformation>() {
            @Override
            public ScheduleInformation createFromParcel(Parcel source) {
                return new ScheduleInformation(source);
            }

            @Override
            public ScheduleInformation[] newArray(int size) {
                return new ScheduleInformation[size];
            }
        };
    }

    /**
     * Represents the segment information of a dangerous slowdown event.
     */
    public static final class SegmentInformation implements Parcelable {

        /**
         * Gets the type of the segment.
         */
        @SerializedName("type")
        public String type;

        /**
         * Gets associated segment code.
         */
        @SerializedName("code")
        public String code;

        /**
         * Gets the offset of this occurrence.
         */
        @SerializedName("offset")
        public int offset;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || SegmentInformation.class != o.getClass()) {
                return false;
            }

            SegmentInformation segment = (SegmentInformation) o;

            // The int offset is checked first, and then type and code are compared null-safely.
            if (offset != segment.offset) {
                return false;
            }

            return (type != null
                    ? type.equals(segment.type)
                    : segment.type == null)
                    && (code != null
                    ? code.equals(segment.code)
                    : segment.code == null);
        }

        @Override
        public int hashCode() {
            // Combines type, code and offset in that order; a null string adds 0.
            int result = type != null ? type.hashCode() : 0;

            result = 31 * result + (code != null ? code.hashCode() : 0);
            result = 31 * result + offset;

            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder
            .append("{")
            .append("type='").append(type).append('\'')
            .append(", code='").append(code).append('\'')
            .append(", offset=").append(offset)
            .append('}');

            return builder.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes type, then code, then offset. The constructor reads them into locals in this
            // same order before assigning the fields.
            ModelUtils.writeString(dest, type);
            ModelUtils.writeString(dest, code);
            dest.writeInt(offset);
        }

        public SegmentInformation(Parcel in) {
            String readType = ModelUtils.readString(in);
            String readCode = ModelUtils.readString(in);
            int readOffset = in.readInt();

            type = readType;
            code = readCode;
            offset = readOffset;
        }

        public static final Parcelable.Creator<SegmentInformation> CREATOR
                = new Parcelable.Creator<SegmentInformation>() {
            @Override
            public SegmentInformation createFromParcel(Parcel source) {
                return new SegmentInformation(source);
            }

            @Override
            public SegmentInformation[] newArray(int size) {
                return new SegmentInformation[size];
            }
        };
    }

    /**
     * Represents the location information of a dangerous slowdown.
     */
    public static final class LocationInformation implements Parcelable {

        /**
         * Gets the geographical location of the dangerous slowdown.
         */
        @SerializedName("geometry")
        @JsonAdapter(GeometryJsonAdapter.class)
        public GeoPoint position;

        /**
         * Gets the geo identifiers associated with the road segment this
         * dangerous slowdown event occurred.
         */
        @SerializedName("geoIds")
        public int[] geoIds;

        /**
         * Gets the segment information of the dangerous slowdown.
         */
        @SerializedName("segment")
        public SegmentInformation segment;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || LocationInformation.class != o.getClass()) {
                return false;
            }

            LocationInformation that = (LocationInformation) o;

            // The position is compared null-safely, and geoIds is compared by content through
            // Arrays.equals, where two null arrays are equal.
            if (position != null ? !position.equals(that.position) : that.position != null) {
                return false;
            }

            if (!Arrays.equals(geoIds, that.geoIds)) {
                return false;
            }

            return segment != null ? segment.equals(that.segment) : that.segment == null;

        }

        @Override
        public int hashCode() {
            // Hashes position, segment and geoIds; Arrays.hashCode uses the array's contents,
            // matching Arrays.equals in equals.
            int result = position != null ? position.hashCode() : 0;

            result = 31 * result + (segment != null ? segment.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(geoIds);

            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder
                    .append("{")
                    .append("position=").append(position)
                    .append(", segmentInformation=").append(segment)
                    .append(", geoId=").append(Arrays.toString(geoIds))
                    .append('}');

            return builder.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the position and segment first, and the constructor reads them back in this
            // same order.
            dest.writeParcelable(this.position, flags);
            dest.writeParcelable(this.segment, flags);

            // the reader skips the array when the length is zero
            if (geoIds == null || geoIds.length == 0) {
                // Writes a zero length for both a null array and an empty array, so after a round
                // trip a null geoIds comes back as an empty array.
                dest.writeInt(0);
            } else {
                // The explicit length comes before the array so the reader can allocate an array
                // of the right size before readIntArray fills it.
                dest.writeInt(geoIds.length);
                dest.writeIntArray(geoIds);
            }
        }

        public LocationInformation(Parcel in) {
            this.position = in.readParcelable(GeoPoint.class.getClassLoader());
            this.segment = in.readParcelable(SegmentInformation.class.getClassLoader());

            // Reads the length written by writeToParcel; zero means no array data follows.
            int length = in.readInt();

            // Always allocates an array, so geoIds is never null after unparcelling; a length of 0
            // gives an empty array.
            this.geoIds = new int[length];

            if (length > 0) {
                in.readIntArray(this.geoIds);
            }
        }

        public static final Parcelable.Creator<LocationInformation> CREATOR
                = new Parcelable.Creator<LocationInformation>() {
            @Override
            public LocationInformation createFromParcel(Parcel source) {
                return new LocationInformation(source);
            }

            @Override
            public LocationInformation[] newArray(int size) {
                return new LocationInformation[size];
            }
        };
    }

    /**
     * Represents the description information of a dangerous slowdown.
     */
    public static final class DescriptionInformation implements Parcelable {
        /**
         * Gets the roadname associated with the dangerous slowdown.
         */
        @SerializedName("roadName")
        public String roadName;

        /**
         * Caches the enum form of the direction code. Being transient, it is skipped by Gson's
         * default handling, so it is null after JSON parsing until getDirection fills it.
         */
        public transient Direction cachedDirection;
        /**
         * Gets the direction code associated with the dangerous slowdown.
         */
        @SerializedName("direction")
        public int direction;

        /**
         * Gets the mile marker of the dangerous slowdown.
         */
        @SerializedName("mileMarker")
        public String mileMarker;

        /**
         * Gets the direction associated with the dangerous slowdown.
         */
        public Direction getDirection() {
            // Converts the code at most once per object. An unmatched code such as 9 becomes
            // UNKNOWN, and later calls return the cached value even if direction changes
            // afterwards.
            if (cachedDirection == null) {
                cachedDirection = Direction.fromCode(direction);
            }

            return cachedDirection;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || DescriptionInformation.class != o.getClass()) {
                return false;
            }

            DescriptionInformation that = (DescriptionInformation) o;

            // Compares resolved Direction values rather than raw codes, so the codes 9 and 0
            // compare equal because both resolve to UNKNOWN.
            if (getDirection() != that.getDirection()) {
                return false;
            }

            if (mileMarker != null
                    ? !mileMarker.equals(that.mileMarker)
                    : that.mileMarker != null) {
                return false;
            }

            return roadName != null ? roadName.equals(that.roadName) : that.roadName == null;

        }

        @Override
        public int hashCode() {
            int result = roadName != null ? roadName.hashCode() : 0;

            // Uses the resolved direction's code, matching equals. For example, a raw code of 9
            // hashes as 0.
            result = 31 * result + getDirection().code;
            result = 31 * result + (mileMarker != null ? mileMarker.hashCode() : 0);

            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder
                    .append("{")
                    .append("roadName='").append(roadName).append('\'')
                    .append(", direction=").append(getDirection())
                    .append(", mileMarker='").append(mileMarker).append("'").append('}');

            return builder.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ModelUtils.writeString(dest, this.roadName);
            // Writes the resolved code rather than the raw field, so an unmatched code such as 9
            // is written as 0.
            dest.writeInt(getDirection().code);
            ModelUtils.writeString(dest, this.mileMarker);
        }

        public static final Parcelable.Creator<DescriptionInformation> CREATOR
                = new Parcelable.Creator<DescriptionInformation>() {
            @Override
            public DescriptionInformation createFromParcel(Parcel source) {
                return new DescriptionInformation(source);
            }

            @Override
            public DescriptionInformation[] newArray(int size) {
                return new DescriptionInformation[size];
            }
        };

        public DescriptionInformation(Parcel in) {
            String readRoadName = ModelUtils.readString(in);
            // Reads the three values in write order: road name, direction code, then mile marker.
            Direction readDirection = Direction.fromCode(in.readInt());
            String mileMarker = ModelUtils.readString(in);

            this.roadName = readRoadName;
            cachedDirection = readDirection;
            // Sets the raw code from the resolved enum, so the cache and the int field agree after
            // unparcelling.
            direction = cachedDirection.code;
            this.mileMarker = mileMarker;
        }
    }

    /**
     * Represents reported direction of travel for a dangerous slow down.
     */
    public enum Direction {
        /**
         * Indicates the direction is either unknown or not defined for the
         * current resource.
         */
        UNKNOWN(0),

        /**
         * Indicates northbound direction of travel on a road or detector.
         */
        NORTHBOUND(1),

        /**
         * Indicates southbound direction of travel on a road or detector.
         */
        SOUTHBOUND(2),

        /**
         * Indicates eastbound direction of travel on a road or detector.
         */
        EASTBOUND(3),

        /**
         * Indicates westbound direction of travel on a road or detector.
         */
        WESTBOUND(4),

        /**
         * Indicates clockwise direction of travel on a road or detector.
         */
        CLOCKWISE(5),

        /**
         * Indicates counter-clockwise bound direction of travel on a road or
         * detector.
         */
        COUNTERCLOCKWISE(6);
        /**
         * Get the underlying numeric direction.
         */
        public final int code;

        /**
         * Each constant's code is the integer that Gson sets in the direction field and that is
         * written to the Parcel.
         */
        Direction(int code) {
            this.code = code;
        }

        /**
         * Convert integer direction code to {@link Direction}.
         */
        public static Direction fromCode(int code) {
            // Scans all constants in declaration order and returns the first whose code matches.
            // Codes outside 0 to 6, including negative ones, fall through to UNKNOWN.
            for (Direction d : values()) {
                if (d.code == code) {
                    return d;
                }
            }

            return UNKNOWN;
        }
    }
}
