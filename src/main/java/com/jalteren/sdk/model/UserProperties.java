/*
 * Holds two string-to-string maps of user properties, mapped by Gson to the JSON keys "app" and
 * "shared" and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must agree on one layout. For each map in turn, app first, it is an int count
 * followed by that many key/value string pairs written through ModelUtils.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import common.util.QueryStringHelper;

import java.util.HashMap;
import java.util.Map;
import com.jalteren.sdk.utils.ModelUtils;

public class UserProperties implements Parcelable {
	@SerializedName ("app")
	public Map<String, String> appProperties;
	
	@SerializedName ("shared")
	public Map<String, String> sharedProperties;

	/**
	 * Starts with two empty maps, unlike the Parcel constructor, which may leave either map null.
	 */
	public UserProperties() {
		appProperties = new HashMap<String, String>();
		sharedProperties = new HashMap<String, String>();
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires the exact class, so an instance of a subclass never equals a UserProperties.
		if (o == null || UserProperties.class != o.getClass()) return false;
		final UserProperties other = (UserProperties) o;
		return (appProperties == null ? other.appProperties == null : appProperties.equals(other.appProperties))
				&& (sharedProperties == null ? other.sharedProperties == null : sharedProperties.equals(other.sharedProperties));
	}
	
	@Override
	public int hashCode() {
		int result = appProperties != null ? appProperties.hashCode() : 0;
		result = 31 * result + (sharedProperties != null ? sharedProperties.hashCode() : 0);
		return result;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		QueryStringHelper.appendClassName(UserProperties.class, sb, " = {appProperties=");
		sb.append(appProperties);
		sb.append(", sharedProperties=").append(sharedProperties);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A null map is written as a count of 0, which the Parcel constructor reads back as a null
		// map.
		if (appProperties == null) {
			out.writeInt(0);
		} else {
			out.writeInt(appProperties.size());
			for (Map.Entry<String, String> entry:appProperties.entrySet()) {
				ModelUtils.writeString(out, entry.getKey());
				ModelUtils.writeString(out, entry.getValue());
			}
		}

		if (sharedProperties == null) {
			out.writeInt(0);
		} else {
			out.writeInt(sharedProperties.size());
			for (Map.Entry<String, String> entry:sharedProperties.entrySet()) {
				ModelUtils.writeString(out, entry.getKey());
				ModelUtils.writeString(out, entry.getValue());
			}
		}
	}

	public static final Parcelable.Creator<UserProperties> CREATOR = new Parcelable.Creator<UserProperties>() {
		public UserProperties createFromParcel(Parcel in) {
			return new UserProperties(in);
		}
		public UserProperties[] newArray(int size) {
			return new UserProperties[size];
		}
	};

	public UserProperties(Parcel in) {
		// Each map is created only when a pair with a non-empty key arrives. Pairs with null or
		// empty keys are still read, which keeps the parcel position aligned, but they are
		// dropped. So an empty map, or one whose keys are all empty, comes back null.
		int appPropertiesSize = in.readInt();
		for (int i = 0; i < appPropertiesSize; i++) {
			String key = ModelUtils.readString(in);
			String value = ModelUtils.readString(in);
			
			if (!TextUtils.isEmpty(key)) {
				if (appProperties == null)
					appProperties = new HashMap<String, String>();
				
				appProperties.put(key, value);
			}
		}

		// The shared entries must be read after the app entries, in the same order writeToParcel
		// writes them.
		int sharedPropertiesSize = in.readInt();
		for (int i = 0; i < sharedPropertiesSize; i++) {
			String key = ModelUtils.readString(in);
			String value = ModelUtils.readString(in);

			if (!TextUtils.isEmpty(key)) {
				if (sharedProperties == null)
					sharedProperties = new HashMap<String, String>();

				sharedProperties.put(key, value);
			}
		}
	}
}
