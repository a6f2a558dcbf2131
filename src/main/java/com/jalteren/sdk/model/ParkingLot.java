package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking place of ParkingInfo; it carries nothing of its own yet.
 */
public class ParkingLot implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParkingLot> CREATOR = new Creator<ParkingLot>() {
        @Override
        public ParkingLot createFromParcel(Parcel in) {
            return new ParkingLot();
        }

        @Override
        public ParkingLot[] newArray(int size) {
            return new ParkingLot[size];
        }
    };
}
