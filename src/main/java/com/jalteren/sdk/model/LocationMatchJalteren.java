/*
 * Holds one place result mapped from JSON through Gson key names (an id, a formatted address, a
 * name, a geometry wrapping a latitude and longitude pair, and an array of address components) and
 * carries it across Android Parcels. Writing and reading mirror each other positionally:
 * writeToParcel emits the three strings, the geometry, then a presence flag and the component
 * array, and the Parcel constructor consumes them in the same order, so a change to one side must
 * be matched on the other. Each nested type follows the same pattern with its own CREATOR, and
 * Geometry nests a GeoLocation, so a parcelled match carries its coordinates inside it. Equality
 * is value-based over every field declared here.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * writeToParcel calls no superclass method and the Parcel constructor makes no super(in) call, so
 * only the five fields declared below travel through a parcel.
 */
public class LocationMatchJalteren extends LocationMatch  {

    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------
    @SerializedName("place_id")
    public String placeId;

    @SerializedName("formatted_address")
    public String formattedAddress;

    @SerializedName("name")
    public String name;

    @SerializedName("geometry")
    public Geometry geometry;

    /**
     * Null when the JSON lacks the address_components key; the parcel format keeps null apart from
     * an empty array, because an empty array is still written with a TRUE flag and a zero length.
     */
    @SerializedName("address_components")
    public AddressComponent[] addressComponents;

    //----------------------------------------------------------------------------------------------
    // Parcelable
    //----------------------------------------------------------------------------------------------
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel carries no field names, so these strings must stay in exactly this order for
        // the constructor to read each back into the right field.
        dest.writeString(placeId);
        dest.writeString(formattedAddress);
        dest.writeString(name);
        // Written through ModelUtils rather than directly on the Parcel, so the constructor must
        // read it with the matching ModelUtils.readParcelable call, or every later read lands at
        // the wrong position.
        ModelUtils.writeParcelable(dest, flags, geometry);
        // a flag tells the reader whether the array follows
        if (addressComponents != null) {
            ModelUtils.writeBoolean(dest, Boolean.TRUE);
            // writeTypedArray records the length and then each component through its own
            // writeToParcel, which createTypedArray with AddressComponent.CREATOR reverses.
            dest.writeTypedArray(addressComponents, flags);
        } else {
            ModelUtils.writeBoolean(dest, Boolean.FALSE);
        }
    }

    public LocationMatchJalteren(Parcel in) {
        placeId = in.readString();
        formattedAddress = in.readString();
        name = in.readString();
        geometry = ModelUtils.readParcelable(in, Geometry.class.getClassLoader());
        // The flag decides whether an array follows; reading an array after a FALSE flag would
        // consume bytes belonging to whatever the parcel holds next.
        addressComponents = ModelUtils.readBoolean(in).booleanValue()
            ? in.createTypedArray(AddressComponent.CREATOR) : null;
    }

    /**
     * Android locates this public static field by the name CREATOR to rebuild instances, so it
     * must keep that name; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<LocationMatchJalteren> CREATOR = new Creator<LocationMatchJalteren>() {
        @Override
        public LocationMatchJalteren createFromParcel(Parcel in) {
            return new LocationMatchJalteren(in);
        }

        @Override
        public LocationMatchJalteren[] newArray(int size) {
            return new LocationMatchJalteren[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    //----------------------------------------------------------------------------------------------
    // Equals/Hashcode/toString
    //----------------------------------------------------------------------------------------------
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes instead of using instanceof means a subclass instance is never
        // equal to this class, which keeps equals symmetric.
        if (o == null || LocationMatchJalteren.class != o.getClass()) return false;

        LocationMatchJalteren that = (LocationMatchJalteren) o;

        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) return false;
        if (formattedAddress != null ? !formattedAddress.equals(that
            .formattedAddress) : that.formattedAddress != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (geometry != null ? !geometry.equals(that.geometry) : that.geometry != null)
            return false;

        // Arrays.equals compares element by element using AddressComponent.equals, and treats two
        // null arrays as equal.
        return Arrays.equals(addressComponents, that.addressComponents);
    }

    @Override
    public int hashCode() {
        int result = placeId != null ? placeId.hashCode() : 0;
        result = 31 * result + (formattedAddress != null ? formattedAddress.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (geometry != null ? geometry.hashCode() : 0);
        // Only the first component's hash is used. This stays consistent with Arrays.equals,
        // because equal arrays always share their first element, but arrays that differ only after
        // index 0 hash alike.
        result = 31 * result + (addressComponents != null && addressComponents.length > 0
            ? addressComponents[0].hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {

        return LocationMatchJalteren.class.getSimpleName() + "= {"
            + "placeId='" + placeId + '\''
            + ", formattedAddress='" + formattedAddress + '\''
            + ", name=" + name
            + ", point=" + geometry
            + ", addressComponents=" + addressComponents
            + '}';
    }


    //----------------------------------------------------------------------------------------------
    // Innerclasses
    //----------------------------------------------------------------------------------------------

    public LocationMatchJalteren() {
        // empty
    }

    /**
     * Wraps the location that the JSON nests under the geometry key; its parcel form is that
     * location alone, written through ModelUtils and read back by the Parcel constructor the same
     * way.
     */
    public static class Geometry implements Parcelable {

        @SerializedName("location")
        public GeoLocation location;

        public Geometry() {}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ModelUtils.writeParcelable(dest, flags, location);
        }

        public Geometry(Parcel in) {
            location = ModelUtils.readParcelable(in, GeoLocation.class.getClassLoader());
        }

        public static final Creator<Geometry> CREATOR = new Creator<Geometry>() {
            @Override
            public Geometry createFromParcel(Parcel in) {
                return new Geometry(in);
            }

            @Override
            public Geometry[] newArray(int size) {
                return new Geometry[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Geometry.class != o.getClass()) return false;

            Geometry geometry = (Geometry) o;

            // The double negation yields true when both locations are null, or when
            // location.equals accepts the other's location.
            return !(location != null ? !location.equals(geometry.location) : geometry.location
                != null);
        }

        @Override
        public int hashCode() {
            return location != null ? location.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "{"
                + "location='" + location + '\''
                + '}';
        }
    }

    /**
     * One entry of the address_components array, holding a long name, a short name and its type
     * strings; the Parcelable and equality methods are final, so a subclass cannot change its
     * parcel layout or how it compares.
     */
    public static class AddressComponent implements Parcelable {

        @SerializedName("long_name")
        public String longName;

        @SerializedName("short_name")
        public String shortName;

        @SerializedName("types")
        public String[] types;

        public AddressComponent() {}

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(longName);
            dest.writeString(shortName);
            // writeStringArray records a null array differently from an empty one, so
            // createStringArray on the read side gives back null or an array of the written
            // length.
            dest.writeStringArray(types);
        }

        public AddressComponent(Parcel in) {
            longName = in.readString();
            shortName = in.readString();
            types = in.createStringArray();
        }

        public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
            @Override
            public AddressComponent createFromParcel(Parcel in) {
                return new AddressComponent(in);
            }

            @Override
            public AddressComponent[] newArray(int size) {
                return new AddressComponent[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || AddressComponent.class != o.getClass()) return false;

            AddressComponent that = (AddressComponent) o;

            if (longName != null ? !longName.equals(that.longName) : that.longName != null)
                return false;
            if (shortName != null ? !shortName.equals(that.shortName) : that.shortName != null)
                return false;

            return Arrays.equals(types, that.types);
        }

        @Override
        public final int hashCode() {
            int result = longName != null ? longName.hashCode() : 0;
            result = 31 * result + (shortName != null ? shortName.hashCode() : 0);
            // Only types[0] is hashed, which agrees with Arrays.equals in equals; for example,
            // types {"a","b"} and {"a","c"} hash the same even though they are not equal.
            result = 31 * result + (types != null && types.length > 0 ? types[0].hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "{"
                + "addressLine1='" + longName + '\''
                + ", addressLine2='" + shortName
                + '\'' + ", city='"
                + types
                + '\'' + '}';
        }
    }

    /**
     * Five optional administrative level names. All five fields are final, and this code assigns
     * them only in the Parcel constructor, so an instance built that way is fixed.
     */
    public static class AdministrativeAreas implements Parcelable {

        @SerializedName("administrativeAreaLevel1")
        public final String administrativeAreaLevel1;

        @SerializedName("administrativeAreaLevel2")
        public final String administrativeAreaLevel2;

        @SerializedName("administrativeAreaLevel3")
        public final String administrativeAreaLevel3;

        @SerializedName("administrativeAreaLevel4")
        public final String administrativeAreaLevel4;

        @SerializedName("administrativeAreaLevel5")
        public final String administrativeAreaLevel5;

        /**
         * Reads levels one to five in the order writeToParcel writes them; writeString and
         * readString carry null, so a missing level comes back as null.
         */
        public AdministrativeAreas(Parcel in) {
            administrativeAreaLevel1 = in.readString();
            administrativeAreaLevel2 = in.readString();
            administrativeAreaLevel3 = in.readString();
            administrativeAreaLevel4 = in.readString();
            administrativeAreaLevel5 = in.readString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || AdministrativeAreas.class != o.getClass()) return false;

            AdministrativeAreas that = (AdministrativeAreas) o;

            if (administrativeAreaLevel1 != null ? !administrativeAreaLevel1.equals(that
                .administrativeAreaLevel1) : that.administrativeAreaLevel1 != null)
                return false;
            if (administrativeAreaLevel2 != null ? !administrativeAreaLevel2.equals(that
                .administrativeAreaLevel2) : that.administrativeAreaLevel2 != null)
                return false;
            if (administrativeAreaLevel3 != null ? !administrativeAreaLevel3.equals(that
                .administrativeAreaLevel3) : that.administrativeAreaLevel3 != null)
                return false;
            if (administrativeAreaLevel4 != null ? !administrativeAreaLevel4.equals(that
                .administrativeAreaLevel4) : that.administrativeAreaLevel4 != null)
                return false;

            // Uses the same double negation as Geometry.equals: the result is true when level 5
            // matches or both values are null.
            return !(administrativeAreaLevel5 != null ? !administrativeAreaLevel5.equals(that
                .administrativeAreaLevel5) : that
                .administrativeAreaLevel5 != null);

        }

        @Override
        public int hashCode() {
            int result = administrativeAreaLevel1 != null ? administrativeAreaLevel1.hashCode() :
                0;
            result = 31 * result + (administrativeAreaLevel2 != null ? administrativeAreaLevel2
                .hashCode() : 0);
            result = 31 * result + (administrativeAreaLevel3 != null ? administrativeAreaLevel3
                .hashCode() : 0);
            result = 31 * result + (administrativeAreaLevel4 != null ? administrativeAreaLevel4
                .hashCode() : 0);
            result = 31 * result + (administrativeAreaLevel5 != null ? administrativeAreaLevel5
                .hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "{"
                + "level1='" + administrativeAreaLevel1 + '\''
                + ", level2='" + administrativeAreaLevel2 + '\''
                + ", level3='" + administrativeAreaLevel3 + '\''
                + ", level4='" + administrativeAreaLevel4 + '\''
                + ", level5='" + administrativeAreaLevel5 + '\''
                + '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(administrativeAreaLevel1);
            dest.writeString(administrativeAreaLevel2);
            dest.writeString(administrativeAreaLevel3);
            dest.writeString(administrativeAreaLevel4);
            dest.writeString(administrativeAreaLevel5);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AdministrativeAreas> CREATOR = new Creator<AdministrativeAreas>() {
            @Override public AdministrativeAreas createFromParcel(Parcel in) {
                return new AdministrativeAreas(in);
            }

            @Override public AdministrativeAreas[] newArray(int size) {
                return new AdministrativeAreas[size];
            }
        };
    }

    /**
     * Coordinates are primitive doubles, so a coordinate the JSON omits reads as 0, not null.
     */
    public static class GeoLocation implements Parcelable {

        @SerializedName("lat")
        public double lat;

        @SerializedName("lng")
        public double lng;

        public GeoLocation() {}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(lat);
            dest.writeDouble(lng);
        }

        public GeoLocation(Parcel in) {
            lat = in.readDouble();
            lng = in.readDouble();
        }

        public static final Creator<GeoLocation> CREATOR = new Creator<GeoLocation>() {
            @Override
            public GeoLocation createFromParcel(Parcel in) {
                return new GeoLocation(in);
            }

            @Override
            public GeoLocation[] newArray(int size) {
                return new GeoLocation[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || GeoLocation.class != o.getClass()) return false;

            GeoLocation that = (GeoLocation) o;

            // The zero test does not change the outcome. For a nonzero lat the check is lat !=
            // that.lat, and for a zero lat it is that.lat != 0, so both reduce to a plain double
            // == comparison, under which 0.0 and -0.0 count as equal.
            if (lat != 0 ? lat != that.lat : that.lat != 0) return false;
            return lng != 0 ? lng == that.lng : that.lng == 0;
        }

        @Override
        public int hashCode() {
            // Folds the pair into one double as 31 * lat + lng and truncates it toward zero with
            // intValue; for example, lat 1.5 and lng 2.25 give 46.5 + 2.25 = 48.75, which becomes
            // 48.
            double result = lat != 0 ? lat : 0;
            result = (31 * result) + (lng != 0 ? lng : 0);
            return new Double(result).intValue();
        }

        @Override
        public String toString() {
            return "{"
                + "latitude='" + lat + '\''
                + ", longtitude='" + lng + '\''
                + '}';
        }
    }
}
