/*
 * Wraps a route-update reply. Gson maps the JSON "result" object into UpdatedRouteResponse, which
 * adds a better trip and an alternate trip to the base response's current trip. getRoutes merges
 * the first route of the current trip with the better trip's routes into one list. Both classes
 * travel through Parcel, and each parcel constructor reads its own fields after super(in).
 */
package com.jalteren.sdk.model;

import android.os.Parcel;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdatedRouteResults extends BaseRoutesResponse {
    @SerializedName("result")
    public UpdatedRouteResponse response;


    public UpdatedRouteResults(Parcel in) {
        super(in);
        // The response is read last, after super(in), so writeToParcel must put it after the
        // status fields.
        this.response = in.readParcelable(UpdatedRouteResponse.class.getClassLoader());
    }

    public static final Creator<UpdatedRouteResults> CREATOR = new Creator<UpdatedRouteResults>() {
        @Override
        public UpdatedRouteResults createFromParcel(Parcel in) {
            return new UpdatedRouteResults(in);
        }

        @Override
        public UpdatedRouteResults[] newArray(int size) {
            return new UpdatedRouteResults[size];
        }
    };

    @Override
    public RoutesResponse getRoutesResponse() {
        return response;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // statusId and statusText go first and the response last, the order the parcel constructor
        // relies on.
        dest.writeInt(statusId);
        dest.writeString(statusText);
        dest.writeParcelable(this.response, flags);
    }

    public static class UpdatedRouteResponse extends BaseRoutesResponse.RoutesResponse {
        @SerializedName("betterTrip")
        public Trip betterTrip;

        @SerializedName("alternateTrip")
        public Trip alternateTrip;

        public UpdatedRouteResponse() {
        }

        public UpdatedRouteResponse(Parcel in) {
            super(in);
            this.betterTrip = in.readParcelable(Trip.class.getClassLoader());
            this.alternateTrip = in.readParcelable(Trip.class.getClassLoader());
        }

        public static final Creator<UpdatedRouteResponse> CREATOR = new Creator<UpdatedRouteResponse>() {
            @Override
            public UpdatedRouteResponse createFromParcel(Parcel in) {
                return new UpdatedRouteResponse(in);
            }

            @Override
            public UpdatedRouteResponse[] newArray(int size) {
                return new UpdatedRouteResponse[size];
            }
        };


        // The first route of the current trip, followed by the routes of the better trip.
        @Override
        public List<Route> getRoutes() {
            ArrayList<Route> routes = new ArrayList<Route>();
            Route currentRoute = null;

            // A null trip, or one with no routes, adds no current route. For example, current
            // routes [A, B] and better routes [C, D] give [A, C, D].
            if (trip != null) {
                List<Route> currentTrip = trip.getRoutes();

                if (currentTrip.size() > 0) {
                    currentRoute = currentTrip.get(0);
                }
            }

            if (currentRoute != null) {
                routes.add(currentRoute);
            }

            // With no better trip an empty list is appended; alternateTrip never enters this
            // result.
            List<Route> betterRoutes = (betterTrip != null) ? ModelUtils.asReadOnlyList(betterTrip.getRoutes())
                    : Collections.<Route>emptyList();
            routes.addAll(betterRoutes);

            return ModelUtils.asReadOnlyList(routes);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses instanceof rather than an exact-class check, and the base fields must also
            // match through super.equals.
            if (!(o instanceof UpdatedRouteResponse)) return false;
            if (!super.equals(o)) return false;

            UpdatedRouteResponse that = (UpdatedRouteResponse) o;

            if (betterTrip != null ? !betterTrip.equals(that.betterTrip) : that.betterTrip != null)
                return false;
            return !(alternateTrip != null ? !alternateTrip.equals(that.alternateTrip) : that.alternateTrip != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (betterTrip != null ? betterTrip.hashCode() : 0);
            result = 31 * result + (alternateTrip != null ? alternateTrip.hashCode() : 0);
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // trip and incidents come first, then betterTrip and alternateTrip in the order the
            // parcel constructor reads them after super(in).
            dest.writeParcelable(trip, flags);
            dest.writeTypedList(incidents);
            dest.writeParcelable(this.betterTrip, flags);
            dest.writeParcelable(this.alternateTrip, flags);
        }
    }
}
