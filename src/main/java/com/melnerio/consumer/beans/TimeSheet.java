/*
 * Holds one clock-in and clock-out entry with its user. Gson fills it through the SerializedName
 * keys, and it passes between Android components as a Parcelable. Times stay as strings and are
 * parsed on demand by the getters with one static UTC formatter. Parcel writing and reading must
 * keep the same field order: id, clockIn, clockOut, then user.
 */
package com.melnerio.consumer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeSheet implements Serializable, Parcelable {

    /**
     * Raw timestamp in yyyy-MM-dd'T'HH:mm:ss form, read as UTC; may be null.
     */
    @SerializedName("stop")
    public String clockOut;

    @SerializedName("start")
    public String clockIn;

    @SerializedName("clock_id")
    public int id;

    @SerializedName("user")
    public UserInfo user;

    /**
     * Shared by all instances. The no-arg constructor creates it; the Parcel constructor calls that
     * constructor first.
     */
    public static SimpleDateFormat format;

    /**
     * Nested user record. writeToParcel and the Parcel constructor must both use the order id,
     * then email.
     */
    public static class UserInfo implements Parcelable{

        @SerializedName("id")
        public int id;

        @SerializedName("email")
        public String email;

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel source) {
                return new UserInfo(source);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(email);
        }

        public UserInfo() {
        }

        public UserInfo(Parcel src) {
            id = src.readInt();
            email = src.readString();
        }
    }

    public static final Creator<TimeSheet> CREATOR = new Creator<TimeSheet>() {
        @Override
        public TimeSheet createFromParcel(Parcel source) {
            return new TimeSheet(source);
        }

        @Override
        public TimeSheet[] newArray(int size) {
            return new TimeSheet[size];
        }
    };

    /**
     * Gson calls this no-arg constructor when it creates instances, so the formatter exists before
     * any getter runs. The pattern has no zone field, so UTC is applied explicitly.
     */
    public TimeSheet() {
        if(format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    /**
     * Returns null when clockIn is null or fails to parse. A parse error is printed, not thrown.
     */
    public Date getClockIn() {
        Date date = null;
        if(clockIn != null) {
            try {
                date = format.parse(clockIn);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Same rules as getClockIn: null for a missing or unparsable value.
     */
    public Date getClockOut() {
        Date date = null;
        if(clockOut != null) {
            try {
                date = format.parse(clockOut);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Depends on user being present, as set by Gson or the parcel.
     */
    public String getEmail() {
        return user.email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel exactly, or the fields get each other's values.
     */
    public void readFromParcel(Parcel src) {
        id = src.readInt();
        clockIn = src.readString();
        clockOut = src.readString();
        user = src.readParcelable(UserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(clockIn);
        dest.writeString(clockOut);
        dest.writeParcelable(user, flags);
    }

    public TimeSheet(Parcel src) {
        this();
        readFromParcel(src);
    }
}
