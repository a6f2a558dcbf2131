/*
 * Bundles a list of parking lots and a list of parking blocks and moves them across Android
 * Parcels. writeToParcel sends the lots and then the blocks through ModelUtils. The Parcel
 * constructor reads them back in the same order using each element type's CREATOR, then wraps each
 * list as unmodifiable. Equality and hashing delegate to the two lists.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;

import java.util.Collections;
import java.util.List;

/**
 * Object representing parking information.
 */
public class ParkingInfo implements Parcelable {

    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------

    public List<ParkingLot> parkingLots;
    public List<ParkingBlock> parkingBlocks;

    //----------------------------------------------------------------------------------------------
    // Parcelable
    //----------------------------------------------------------------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelUtils.writeTypedList(dest, parkingLots);
        ModelUtils.writeTypedList(dest, parkingBlocks);
    }

    public ParkingInfo(Parcel in) {
        // Lots are read before blocks to match writeToParcel; after unparcelling, calling add or
        // remove through either field throws UnsupportedOperationException.
        parkingLots = Collections.unmodifiableList(ModelUtils.readTypedListIntoArrayList(in, ParkingLot.CREATOR));
        parkingBlocks = Collections.unmodifiableList(ModelUtils.readTypedListIntoArrayList(in, ParkingBlock.CREATOR));
    }

    public static final Creator<ParkingInfo> CREATOR = new Creator<ParkingInfo>() {
        @Override
        public ParkingInfo createFromParcel(Parcel in) {
            return new ParkingInfo(in);
        }

        @Override
        public ParkingInfo[] newArray(int size) {
            return new ParkingInfo[size];
        }
    };


    //----------------------------------------------------------------------------------------------
    // Equals/hashcode/toString
    //----------------------------------------------------------------------------------------------
    /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || ParkingInfo.class != o.getClass()) return false;

        ParkingInfo that = (ParkingInfo) o;

        // List.equals compares elements in order, so the same lots held in a different order make
        // two objects unequal.
        if (parkingLots != null ? !parkingLots.equals(that.parkingLots) : that.parkingLots != null)
            return false;
        return parkingBlocks != null ? parkingBlocks.equals(that.parkingBlocks) : that.parkingBlocks == null;
    }

    @Override
    public int hashCode() {
        int result = parkingLots != null ? parkingLots.hashCode() : 0;
        result = 31 * result + (parkingBlocks != null ? parkingBlocks.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {

        return ParkingInfo.class.getSimpleName() + " = {"
                + "parkingLots=" + parkingLots
                + ", parkingBlocks=" + parkingBlocks
                + '}';
    }
}
