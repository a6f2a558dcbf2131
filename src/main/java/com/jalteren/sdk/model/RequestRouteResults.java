/*
 * Carries a routes response through Android Parcels as a status id, a status text and a nested
 * RequestRoutesResponse read from the result JSON key. The parcel layout is the inherited status
 * fields followed by the result. getRoutesResponse hands that result to callers through the parent
 * RoutesResponse type.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class RequestRouteResults extends BaseRoutesResponse {

    @SerializedName("result")
    public RequestRoutesResponse result;

    public RequestRouteResults(Parcel in) {
        super(in);
        // readParcelable uses RequestRoutesResponse's class loader to find its CREATOR, and it
        // returns null when writeParcelable was given a null result.
        result = in.readParcelable(RequestRoutesResponse.class.getClassLoader());
    }

    @Override
    public RoutesResponse getRoutesResponse() {
        return result;
    }

    public static final Creator<RequestRouteResults> CREATOR = new Creator<RequestRouteResults>() {
        @Override
        public RequestRouteResults createFromParcel(Parcel in) {
            return new RequestRouteResults(in);
        }

        @Override
        public RequestRouteResults[] newArray(int size) {
            return new RequestRouteResults[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay statusId, statusText, result, because the constructor reads result
        // only after super(in).
        dest.writeInt(statusId);
        dest.writeString(statusText);
        dest.writeParcelable(result, flags);
    }

    /**
     * Declares no fields of its own; its CREATOR lets readParcelable above rebuild this concrete
     * type instead of its parent.
     */
    public static final class RequestRoutesResponse extends RoutesResponse {

        public RequestRoutesResponse() {
        }

        public RequestRoutesResponse(Parcel in) {
            super(in);
        }

        public static final Creator<RequestRoutesResponse> CREATOR = new
                Creator<RequestRoutesResponse>() {
            @Override
            public RequestRoutesResponse createFromParcel(Parcel in) {
                return new RequestRoutesResponse(in);
            }

            @Override
            public RequestRoutesResponse[] newArray(int size) {
                return new RequestRoutesResponse[size];
            }
        };
    }
}
