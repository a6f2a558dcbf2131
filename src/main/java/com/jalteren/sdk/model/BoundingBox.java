package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The box between two opposite corners.
 */
public class BoundingBox implements Parcelable {

    private final GeoPoint corner1;
    private final GeoPoint corner2;

    public BoundingBox(GeoPoint corner1, GeoPoint corner2) {
        this.corner1 = corner1;
        this.corner2 = corner2;
    }

    public GeoPoint getCorner1() {
        return corner1;
    }

    public GeoPoint getCorner2() {
        return corner2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getCorner1(), flags);
        dest.writeParcelable(getCorner2(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoundingBox> CREATOR = new Creator<BoundingBox>() {
        @Override
        public BoundingBox createFromParcel(Parcel in) {
            return new BoundingBox(in.readParcelable(GeoPoint.class.getClassLoader()),
                    in.readParcelable(GeoPoint.class.getClassLoader()));
        }

        @Override
        public BoundingBox[] newArray(int size) {
            return new BoundingBox[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BoundingBox)) return false;
        BoundingBox that = (BoundingBox) o;
        return Objects.equals(getCorner1(), that.getCorner1()) && Objects.equals(getCorner2(), that.getCorner2());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getCorner1(), getCorner2());
    }

    @Override
    public String toString() {
        return "BoundingBox = {" + getCorner1() + " - " + getCorner2() + '}';
    }
}
