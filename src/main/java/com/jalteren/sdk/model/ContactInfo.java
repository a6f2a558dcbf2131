/*
 * Holds a contact's name and phone number, which Gson fills from JSON and which Android can pass
 * around as a Parcelable. Equality and hashing use only the phone number, so two contacts with
 * different names but the same number are equal and hash alike.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class ContactInfo implements Parcelable {
    /**
     * Represents the name information for this contact
     */
    @SerializedName("name")
    public String name;

    /**
     * Represents the phone number for this contact.
     */
    @SerializedName("phoneNumber")
    public String phoneNumber;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || ContactInfo.class != obj.getClass()) {
            return false;
        }

        final ContactInfo that = (ContactInfo) obj;
        // The name is ignored here; a null phone number equals only another null phone number.
        return this.phoneNumber == null
                ? that.phoneNumber == null
                : this.phoneNumber.equals(that.phoneNumber);
    }

    @Override
    public int hashCode() {
        // A null phone number hashes to 0, which keeps this consistent with equals when both
        // numbers are null.
        return this.phoneNumber == null ? 0 : this.phoneNumber.hashCode();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the name and then the phone number; the Parcel constructor reads them in this same
     * order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
    }

    public ContactInfo(Parcel in) {
        this.name = in.readString();
        this.phoneNumber = in.readString();
    }

    public static final Creator<ContactInfo> CREATOR
            = new Creator<ContactInfo>() {
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
