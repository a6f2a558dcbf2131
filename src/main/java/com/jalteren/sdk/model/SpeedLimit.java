/*
 * Holds a speed limit record that Gson fills from JSON: a snap precision, an optional posted limit
 * with its unit, and optional road details. Each of the three classes defines value equality and a
 * matching hash over all its own fields, with the outer class's equality delegating to the two
 * nested objects. Each class also implements Parcelable. The outer class writes its int itself,
 * hands both nested objects to ModelUtils helpers, and its Parcel constructor reads them back in
 * the same order.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Stores speed limit data and optional information about the road.
 */
public class SpeedLimit implements Parcelable {
    @SerializedName("snapPrecision")
    public int snapPrecision;
    @SerializedName("speed")
    public SpeedLimitInfo speedLimitInfo;
    @SerializedName("roadinfo")
    public RoadInfo roadInfo;

    /**
     * Plain constructor for Gson and callers; fields start at Java defaults (0 and null).
     */
    public SpeedLimit() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a SpeedLimit.
        if (o == null || SpeedLimit.class != o.getClass())
            return false;

        SpeedLimit that = (SpeedLimit) o;

        if (snapPrecision != that.snapPrecision)
            return false;
        // Null-safe comparison: two null infos count as equal, while null against non-null does
        // not.
        if (speedLimitInfo != null ? !speedLimitInfo.equals(that.speedLimitInfo) : that.speedLimitInfo != null)
            return false;
        return roadInfo != null ? roadInfo.equals(that.roadInfo) : that.roadInfo == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equality checks, so equal objects get equal hashes; for
        // example, snapPrecision 5 with both nested objects null gives 5, then 155, then 4805.
        int result = snapPrecision;
        result = 31 * result + (speedLimitInfo != null ? speedLimitInfo.hashCode() : 0);
        result = 31 * result + (roadInfo != null ? roadInfo.hashCode() : 0);
        return result;
    }

    //region Inner: SpeedLimitInfo

    /**
     * Stores data about speed limit and what units it uses
     */
    public static class SpeedLimitInfo implements Parcelable {
        @SerializedName("postedSpeedLimit")
        public int postedSpeedLimit = -1;
        @SerializedName("unit")
        public String speedUnit;

        /**
         * Gson uses a no-arg constructor when one exists, so postedSpeedLimit keeps -1 when the
         * JSON lacks that key.
         */
        public SpeedLimitInfo() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || SpeedLimitInfo.class != o.getClass())
                return false;

            SpeedLimitInfo that = (SpeedLimitInfo) o;

            if (postedSpeedLimit != that.postedSpeedLimit)
                return false;
            // Equal only when both units are null or the strings match exactly, so unit text
            // differing only in case counts as different.
            return speedUnit != null ? speedUnit.equals(that.speedUnit) : that.speedUnit == null;
        }

        @Override
        public int hashCode() {
            // Example: postedSpeedLimit 50 with a null unit hashes to 50 * 31 + 0 = 1550.
            int result = postedSpeedLimit;
            result = 31 * result + (speedUnit != null ? speedUnit.hashCode() : 0);
            return result;
        }

        //region Implementation of Parcelable

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The int goes first and the string second; the Parcel constructor must read in this
            // same order.
            dest.writeInt(postedSpeedLimit);
            dest.writeString(speedUnit);
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them; reordering either side
         * corrupts both values.
         */
        public SpeedLimitInfo(Parcel in) {
            postedSpeedLimit = in.readInt();
            speedUnit = in.readString();
        }

        /**
         * Parcel uses this factory to rebuild instances and typed arrays when unparceling.
         */
        public static final Creator<SpeedLimitInfo> CREATOR = new Creator<SpeedLimitInfo>() {
            @Override
            public SpeedLimitInfo createFromParcel(Parcel in) {
                return new SpeedLimitInfo(in);
            }

            @Override
            public SpeedLimitInfo[] newArray(int size) {
                return new SpeedLimitInfo[size];
            }
        };

        //endregion
    }

    //endregion

    //region Inner: RoadInfo

    /**
     * Stores info about road name, type, code, etc.
     */
    public static class RoadInfo implements Parcelable {
        @SerializedName("code")
        public String roadCode;
        @SerializedName("name")
        public String roadName;
        @SerializedName("type")
        public String roadType;
        @SerializedName("frcLevel")
        public int frcLevel;

        public RoadInfo() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || RoadInfo.class != o.getClass())
                return false;

            RoadInfo roadInfo = (RoadInfo) o;

            // Checks the int before the three string comparisons; all four fields must match.
            if (frcLevel != roadInfo.frcLevel)
                return false;
            if (roadCode != null ? !roadCode.equals(roadInfo.roadCode) : roadInfo.roadCode != null)
                return false;
            if (roadName != null ? !roadName.equals(roadInfo.roadName) : roadInfo.roadName != null)
                return false;
            return roadType != null ? roadType.equals(roadInfo.roadType) : roadInfo.roadType == null;
        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equality, seeded with roadCode rather than frcLevel, so
            // either null or empty text contributes 0 or its string hash.
            int result = roadCode != null ? roadCode.hashCode() : 0;
            result = 31 * result + (roadName != null ? roadName.hashCode() : 0);
            result = 31 * result + (roadType != null ? roadType.hashCode() : 0);
            result = 31 * result + frcLevel;
            return result;
        }

        //region Implementation of Parcelable

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three strings and then the int; the Parcel constructor at the next block mirrors
            // this sequence.
            dest.writeString(roadCode);
            dest.writeString(roadName);
            dest.writeString(roadType);
            dest.writeInt(frcLevel);
        }

        /**
         * Rebuilds from a parcel in the order writeToParcel used: code, name, type, then frcLevel.
         */
        public RoadInfo(Parcel in) {
            roadCode = in.readString();
            roadName = in.readString();
            roadType = in.readString();
            frcLevel = in.readInt();
        }

        public static final Creator<RoadInfo> CREATOR = new Creator<RoadInfo>() {
            @Override
            public RoadInfo createFromParcel(Parcel in) {
                return new RoadInfo(in);
            }

            @Override
            public RoadInfo[] newArray(int size) {
                return new RoadInfo[size];
            }
        };

        //endregion
    }

    //endregion

    //region Implementation of Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, then the limit info, then the road info; the Parcel constructor
        // reads in this same order.
        dest.writeInt(snapPrecision);
        //noinspection ConstantConditions
        ModelUtils.writeParcelable(dest, flags, speedLimitInfo);
        //noinspection ConstantConditions
        ModelUtils.writeParcelable(dest, flags, roadInfo);
    }

    public SpeedLimit(Parcel in) {
        snapPrecision = in.readInt();
        // Passes each nested class's own class loader to the helper, keeping the same
        // info-then-road order used when writing.
        speedLimitInfo = ModelUtils.readParcelable(in, SpeedLimitInfo.class.getClassLoader());
        roadInfo = ModelUtils.readParcelable(in, RoadInfo.class.getClassLoader());
    }

    /**
     * Factory Parcel calls to recreate SpeedLimit objects from the stream written by
     * writeToParcel.
     */
    public static final Creator<SpeedLimit> CREATOR = new Creator<SpeedLimit>() {
        @Override
        public SpeedLimit createFromParcel(Parcel in) {
            return new SpeedLimit(in);
        }

        @Override
        public SpeedLimit[] newArray(int size) {
            return new SpeedLimit[size];
        }
    };

    //endregion
}
