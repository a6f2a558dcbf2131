/*
 * Saved location model that adds an id, a HOME/WORK/OTHER type, a custom data string, a string
 * property map and an optional alert Schedule to the inherited Location fields. Gson maps the
 * fields by their serialized names, and LocationTypeAdapter writes the type as its integer value.
 * writeToParcel writes the inherited fields first, then the own fields through ModelUtils, and the
 * Parcel constructor reads them back in that order. clone goes through that same parcel round
 * trip, so the writer and the reader must stay in step for both parcelling and cloning.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import com.jalteren.sdk.utils.ModelUtils;

public class SavedLocation extends Location implements Parcelable,
        Cloneable {

    @SerializedName(value = "locationId")
    public String locationId;

    @SerializedName(value = "type")
    @JsonAdapter(LocationTypeAdapter.class)
    public LocationType locationType;

    @SerializedName(value = "customData")
    public String customData;

    @SerializedName(value = "properties")
    public Map<String, String> properties;


    @SerializedName(value = "alert")
    public Schedule alert;

    public SavedLocation() {
        super();

        this.locationId = null;
        // OTHER is also what a null type becomes when parcelled or written to JSON, so it is the
        // one fallback type everywhere.
        this.locationType = LocationType.OTHER;
        this.customData = null;
        // A new instance starts with an empty map, but the parcel format still keeps null apart
        // from empty.
        this.properties = new HashMap<String, String>();
    }

    @Override
    public Object clone() {
        // Deep copy through a parcel round trip.
        Parcel p = Parcel.obtain();
        // The parcel must be rewound to position 0 before createFromParcel, or reading would start
        // after the written data; recycle returns it to the pool only once the copy has been read.
        writeToParcel(p, 0);
        p.setDataPosition(0);
        SavedLocation clone = SavedLocation.CREATOR
                .createFromParcel(p);
        p.recycle();

        return clone;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        // An exact class match is required, so a subclass instance never equals a SavedLocation
        // even with the same fields.
        if (object == null || SavedLocation.class != object.getClass()) {
            return false;
        }

        if (!super.equals(object)) {
            return false;
        }

        final SavedLocation l = (SavedLocation) object;

        // The enum type is compared by identity; the other fields are null-safe and treat two
        // nulls as equal.
        return (this.locationType == l.locationType
                && ((this.locationId != null) ? this.locationId
                .equals(l.locationId) : l.locationId == null)
                && ((this.customData != null) ? this.customData
                .equals(l.customData) : l.customData == null)
                && ((this.properties != null) ? this.properties
                .equals(l.properties) : l.properties == null) && ((this.alert == null) ? l.alert == null : this.alert
                .equals(l.alert)));
    }

    @Override
    public int hashCode() {
        // Starts from the Location hash and folds in the same own fields that equals compares, so
        // equal objects hash alike.
        int result = super.hashCode();
        result = 31 * result + ((this.locationId != null) ? this.locationId
                .hashCode() : 0);
        result = 31 * result
                + ((this.locationType != null) ? this.locationType.hashCode()
                : 0);
        result = 31 * result + ((this.customData != null) ?this.customData.hashCode() : 0);
        result = 31 * result + ((this.properties != null) ? this.properties.hashCode() : 0);
        result = 31 * result + ((this.alert != null) ? this.alert.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SavedLocation{");
        sb.append("locationId='").append(this.locationId).append('\'');
        sb.append(", locationType=").append(this.locationType);
        sb.append(", customData='").append(this.customData).append('\'');
        sb.append(", properties=").append(this.properties);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The inherited fields are written with plain Parcel calls; the Parcel constructor hands
        // them to super(src), which has to read them in this same order.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.olsonTimeZoneId);

        ModelUtils.writeString(dest, this.locationId);
        // A null type is written as OTHER's value 0, so after a round trip it reads back as OTHER,
        // not null.
        ModelUtils.writeInteger(dest,
                (this.locationType == null ? LocationType.OTHER : this.locationType).value);
        ModelUtils.writeString(dest, this.customData);
        // The leading flag keeps a null map apart from an empty one: false leaves properties null
        // on read, while true with a count of 0 gives an empty map.
        if(this.properties == null){
            ModelUtils.writeBoolean(dest, false);
        } else {
            ModelUtils.writeBoolean(dest, true);
            ModelUtils.writeInteger(dest, properties.size());
            for (Map.Entry<String, String> entry : this.properties.entrySet()) {
                ModelUtils.writeString(dest, entry.getKey());
                ModelUtils.writeString(dest, entry.getValue());
            }
        }
        ModelUtils.writeParcelable(dest, flags, this.alert);
    }

    public static final Parcelable.Creator<SavedLocation> CREATOR = new Parcelable.Creator<SavedLocation>() {
        @Override
        public SavedLocation createFromParcel(final Parcel src) {
            return new SavedLocation(src);
        }

        @Override
        public SavedLocation[] newArray(final int size) {
            return new SavedLocation[size];
        }
    };

    public SavedLocation(final Parcel src) {
        super(src);
        this.locationId = ModelUtils.readString(src);
        // parseByValue maps any unknown number to OTHER instead of failing.
        this.locationType = LocationType.parseByValue(ModelUtils.readInteger(src));
        this.customData = ModelUtils.readString(src);
        if (ModelUtils.readBoolean(src)) {
            int n = ModelUtils.readInteger(src);
            this.properties = new HashMap<String, String>();
            for (int i = 0; i < n; i++) {
                String key = ModelUtils.readString(src);
                String str1 = ModelUtils.readString(src);
                this.properties.put(key, str1);
            }
        }
        this.alert = ModelUtils.readParcelable(src, Schedule.class.getClassLoader());
    }

    /**
     * The wire value is the explicit number, not the ordinal: OTHER is 0 but third in declaration
     * order, so constants can be reordered but their values must not change.
     */
    public enum LocationType {
        HOME(1), WORK(2), OTHER(0);

        public final int value;

        private LocationType(final int value) {
            this.value = value;
        }

        /**
         * Linear scan over the three constants, for example 2 gives WORK and 5 matches nothing and
         * gives OTHER.
         */
        public static LocationType parseByValue(int val) {
            for (LocationType lt : LocationType.values()) {
                if (lt.value == val) {
                    return lt;
                }
            }
            return LocationType.OTHER;
        }
    }


    public static final class LocationTypeAdapter extends TypeAdapter<LocationType> {
        @Override
        public LocationType read(JsonReader in) throws IOException {
            // The type is expected as a bare JSON number, and an unrecognised number maps to
            // OTHER.
            return LocationType.parseByValue(in.nextInt());
        }

        @Override
        public void write(JsonWriter out, LocationType value) throws IOException {
            // A null type is written as 0, the value of OTHER.
            if (value == null) {
                out.value(LocationType.OTHER.value);
            } else {
            out.value(value.value);
            }
        }
    }


}
