/*
 * Packs a user's position and time into the shape Gson writes as JSON: a GeoPoint becomes a
 * latitude/longitude Coordinates pair, and a Date becomes a UTC string through ModelUtils. The
 * outer class and Coordinates both implement Parcelable, writing and reading their fields in
 * matching order. Both define value equality over all of their fields.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserLocationInformation implements Parcelable {
    @SerializedName("location")
    public Coordinates location;

    @SerializedName("dateTime")
    public String dateTime;

    public UserLocationInformation(GeoPoint location, Date lastUpdatedTs){
        // A null GeoPoint leaves location null; equals, hashCode, toString and writeToParcel all
        // accept that.
        if (location != null) {
            this.location = new Coordinates(location.latitude, location.longitude);
        }

        this.dateTime = ModelUtils.getStringFromDateUtc(lastUpdatedTs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserLocationInformation.class != o.getClass()) return false;

        UserLocationInformation that = (UserLocationInformation) o;

        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        return !(dateTime != null ? !dateTime.equals(that.dateTime) : that.dateTime != null);

    }

    @Override
    public int hashCode() {
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + (dateTime != null ? dateTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Produces text like "UserLocationInformation = {coordinates=Coordinates = {latitude=1.5,
        // longitude=2.0}, updateDateString='…'}"; a null location prints as null.
        final StringBuilder sb = new StringBuilder(UserLocationInformation.class.getSimpleName()).append(" = {coordinates=");
        sb.append(location);
        sb.append(", updateDateString='").append(dateTime).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Immutable latitude/longitude pair; its fields are final and set only by the constructors.
     */
    public static class Coordinates implements Parcelable {
        @SerializedName("latitude")
        public final double latitude;

        @SerializedName("longitude")
        public final double longitude;

        public Coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }


        public Coordinates(Parcel in) {
            latitude = in.readDouble();
            longitude = in.readDouble();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Coordinates.class != o.getClass()) return false;

            Coordinates that = (Coordinates) o;

            // Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, consistent with
            // the bit-based hashCode below.
            if (Double.compare(that.latitude, latitude) != 0) return false;
            return Double.compare(that.longitude, longitude) == 0;

        }

        @Override
        public int hashCode() {
            // Each double's 64 bits are folded to 32 by XORing the upper and lower halves; for
            // example a latitude of 0.0 has bits 0 and contributes 0 before the multiply by 31.
            int result = 0;
            long temp;
            temp = Double.doubleToLongBits(latitude);
            result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder(Coordinates.class.getSimpleName()).append(" = {latitude=");
            sb.append(latitude).append(", longitude=").append(longitude).append('}');
            return sb.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // latitude is written before longitude, the order the parcel constructor reads them.
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        }

        public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
            @Override
            public Coordinates createFromParcel(Parcel in) {
                return new Coordinates(in);
            }

            @Override
            public Coordinates[] newArray(int size) {
                return new Coordinates[size];
            }
        };


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null and records the value's class with it, which is why the
        // read side passes the Coordinates class loader.
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.dateTime);
    }

    public UserLocationInformation(Parcel in) {
        // Reads location, then dateTime, in the order writeToParcel wrote them.
        this.location = in.readParcelable(Coordinates.class.getClassLoader());
        this.dateTime = in.readString();
    }

    public static final Creator<UserLocationInformation> CREATOR = new Creator<UserLocationInformation>() {
        @Override
        public UserLocationInformation createFromParcel(Parcel in) {
            return new UserLocationInformation(in);
        }

        @Override
        public UserLocationInformation[] newArray(int size) {
            return new UserLocationInformation[size];
        }
    };
}
