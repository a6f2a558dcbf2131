package com.melnerio.consumer.beans.facility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A review of a facility as the server lists it; travels with the facility's bundle.
 */
public class FacilityReview implements Parcelable {

    public int stars;
    public String description;
    public String date;
    public String author;

    public FacilityReview() {
    }

    public FacilityReview(Parcel in) {
        stars = in.readInt();
        description = in.readString();
        date = in.readString();
        author = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stars);
        dest.writeString(description);
        dest.writeString(date);
        dest.writeString(author);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FacilityReview> CREATOR = new Creator<FacilityReview>() {
        @Override
        public FacilityReview createFromParcel(Parcel in) {
            return new FacilityReview(in);
        }

        @Override
        public FacilityReview[] newArray(int size) {
            return new FacilityReview[size];
        }
    };
}
