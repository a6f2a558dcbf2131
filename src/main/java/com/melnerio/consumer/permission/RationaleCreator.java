/*
 * Rebuilds Rationale objects through Rationale's Parcel constructor and allocates typed arrays for
 * Android's parcelling.
 */
package com.melnerio.consumer.permission;

import android.os.Parcel;
import android.os.Parcelable;

public final class RationaleCreator implements Parcelable.Creator<Rationale> {
    @Override
    public Rationale createFromParcel(Parcel source) {
        return new Rationale(source);
    }

    @Override
    public Rationale[] newArray(int size) {
        return new Rationale[size];
    }
}
