/*
 * Abstract Parcelable base for a named place with an address, coordinates and an Olson time zone
 * id, filled by Gson from JSON. equals and hashCode cover all five fields and need the exact same
 * runtime class, so instances of two different subclasses are never equal. writeToParcel and the
 * Parcel constructor must keep one field order; a subclass that reads through super(in) gets these
 * five fields first.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a location with a name and address
 */
public abstract class Location implements Parcelable {

	@SerializedName("name")
	public String name = null;
	@SerializedName("address")
	public String address = null;
	@SerializedName("latitude")
	public double latitude = 0.0;
	@SerializedName("longitude")
	public double longitude = 0.0;
	@SerializedName("olsonTimeZoneId")
	public String olsonTimeZoneId = null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Location location = (Location) o;

		// Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
		// the doubleToLongBits hashing below.
		if (Double.compare(location.latitude, latitude) != 0) return false;
		if (Double.compare(location.longitude, longitude) != 0) return false;
		return !(address != null ? !address.equals(location.address) : location.address != null)
				&& !(name != null ? !name.equals(location.name) : location.name != null)
				&& !(olsonTimeZoneId != null ? !olsonTimeZoneId.equals(location.olsonTimeZoneId) : location.olsonTimeZoneId != null);
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = (name != null ? name.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		temp = Double.doubleToLongBits(latitude);
		// Folds the 64-bit pattern into an int by XOR-ing its high and low halves.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (olsonTimeZoneId != null ? olsonTimeZoneId.hashCode() : 0);
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(olsonTimeZoneId);
	}

	public Location() {
	}

	/**
	 * Reads in the order writeToParcel writes: name, address, latitude, longitude, time zone id.
	 */
	public Location(final Parcel in) {
		name = in.readString();
		address = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		olsonTimeZoneId = in.readString();
	}
}
