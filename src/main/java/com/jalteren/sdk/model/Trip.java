package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A trip and the routes found for it.
 */
public class Trip implements Parcelable {

    @SerializedName("routes")
    public List<UpdatedRoute> routes = new ArrayList<UpdatedRoute>();

    public Trip() {
    }

    protected Trip(Parcel in) {
        routes = ModelUtils.readTypedListIntoArrayList(in, UpdatedRoute.CREATOR);
    }

    public List<Route> getRoutes() {
        return routes == null ? Collections.<Route>emptyList() : Collections.<Route>unmodifiableList(routes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelUtils.writeTypedList(dest, routes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass() && Objects.equals(routes, ((Trip) o).routes);
    }

    @Override
    public int hashCode() {
        return routes != null ? routes.hashCode() : 0;
    }
}
