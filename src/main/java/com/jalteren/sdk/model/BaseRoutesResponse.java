package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A routes answer: its status, and the trip with the incidents along it.
 */
public abstract class BaseRoutesResponse implements IEntity, Parcelable {

    @SerializedName("statusId")
    public int statusId;

    @SerializedName("statusText")
    public String statusText;

    public BaseRoutesResponse() {
    }

    public BaseRoutesResponse(Parcel in) {
        statusId = in.readInt();
        statusText = in.readString();
    }

    public abstract RoutesResponse getRoutesResponse();

    public List<Route> getRoutes() {
        RoutesResponse response = getRoutesResponse();
        return response == null ? Collections.<Route>emptyList() : response.getRoutes();
    }

    @Override
    public int getStatusId() {
        return statusId;
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    @Override
    public boolean isValid() {
        return getRoutesResponse() != null;
    }

    @Override
    public void postParse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseRoutesResponse that = (BaseRoutesResponse) o;
        return statusId == that.statusId && Objects.equals(statusText, that.statusText)
                && Objects.equals(getRoutesResponse(), that.getRoutesResponse());
    }

    @Override
    public int hashCode() {
        return Objects.hash(statusId, statusText, getRoutesResponse());
    }

    public static class RoutesResponse implements Parcelable {

        @SerializedName("trip")
        public Trip trip;

        @SerializedName("incidents")
        public List<EnhancedIncident> incidents = new ArrayList<EnhancedIncident>();

        public RoutesResponse() {
        }

        public RoutesResponse(Parcel in) {
            trip = in.readParcelable(Trip.class.getClassLoader());
            incidents = in.createTypedArrayList(EnhancedIncident.CREATOR);
        }

        public List<Route> getRoutes() {
            return trip == null ? Collections.<Route>emptyList() : trip.getRoutes();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(trip, flags);
            dest.writeTypedList(incidents);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof RoutesResponse)) return false;
            RoutesResponse that = (RoutesResponse) o;
            return Objects.equals(trip, that.trip) && Objects.equals(incidents, that.incidents);
        }

        @Override
        public int hashCode() {
            return Objects.hash(trip, incidents);
        }
    }
}
