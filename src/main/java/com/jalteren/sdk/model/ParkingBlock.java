package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking place of ParkingInfo; it carries nothing of its own yet.
 */
public class ParkingBlock implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParkingBlock> CREATOR = new Creator<ParkingBlock>() {
        @Override
        public ParkingBlock createFromParcel(Parcel in) {
            return new ParkingBlock();
        }

        @Override
        public ParkingBlock[] newArray(int size) {
            return new ParkingBlock[size];
        }
    };
}
