/*
 * Alert schedule model holding two flags, a start date-time string, a minute of the day, the days
 * of the week, notification windows and a recurring flag. Gson maps the fields by their serialized
 * names, and DaysOfWeekTypeAdapter turns the days into a seven-flag array. writeToParcel and the
 * Parcel constructor move the same fields in the same order. equals and hashCode compare
 * localStartTime by its parsed instant from parseDate, not by its text. clone copies both lists so
 * the copy owns its collections.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Schedule implements Parcelable, Cloneable {
    /**
     * Schedule alerts for arrival time. Default value is <b>false</b>.
     */

    @SerializedName(value = "arrivalAlert")
    public boolean arrivalAlert;
    /**
     * Gets or sets the value indicating that schedule is active or not. Default value is <b>false</b>
     */

    @SerializedName(value = "alertEnabled")
    public boolean alertEnabled;
    /**
     * It's the date-time when notification window should start. Default value is <b>null</b>
     */

    @SerializedName(value = "localStartTime")
    public String localStartTime;
    /**
     * This tells which days of the week this alert is set up for, as numbers from 1 to 7. Default value is <b>null</b>
     */

    @SerializedName(value = "daysOfTheWeek")
    @JsonAdapter(DaysOfWeekTypeAdapter.class)
    public Collection<Integer> daysOfTheWeek;
    /**
     * Raw value of this Schedule that represents the start time. This value indicates Minutes Of the Day. For example 13 is 00:13,
     * and 613 is 10:13. Default value is <b>0</b>
     */

    @SerializedName(value = "minuteOfTheDay")
    public int minuteOfTheDay;
    /**
     * Notification window in minutes. Default value is an empty list.
     */

    @SerializedName(value = "notificationWindowInMinutes")
    public List<Integer> notificationWindowInMinutes;
    /**
     * If alert is recurring Default value is <b>false</b>
     */
    @SerializedName(value = "isRecurring")
    public boolean isRecurring;

    /**
     * minuteOfTheDay keeps the int default of 0, and the days stay null while the notification
     * list starts empty.
     */
    public Schedule() {
        super();
        this.arrivalAlert = false;
        this.alertEnabled = false;
        this.localStartTime = null;
        this.daysOfTheWeek = null;
        this.notificationWindowInMinutes = new ArrayList<Integer>();
        this.isRecurring = false;
    }

    /**
     * Parses a date-time string in UTC.
     *
     * @return the parsed date-time, or null if the string is empty or cannot be parsed
     */
    public static Date parseDate(String stringDate) {
        // Both null and "" give null, and so does any text that fails to parse below.
        if (TextUtils.isEmpty(stringDate)) {
            return null;
        } else {
            if (stringDate.endsWith(".000Z")) {
                // "2011-01-06T17:00:00.000Z" -> "2011-01-06T17:00:00" parsed in UTC
                stringDate = stringDate.substring(0, stringDate.length() - 5);
            }

            // A new format is made on each call, so no SimpleDateFormat instance is shared between
            // threads.
            final DateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // With leniency off, out-of-range fields such as month 13 raise ParseException and
            // give null instead of rolling over into the next year.
            format.setLenient(false);
            try {
                return format.parse(stringDate);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    @Override
    public final Object clone() {
        Schedule clonedSchedule = new Schedule();
        clonedSchedule.arrivalAlert = this.arrivalAlert;
        // Strings are immutable, so the copy shares the same string.
        clonedSchedule.localStartTime =
                this.localStartTime == null ? null : this.localStartTime;

        clonedSchedule.minuteOfTheDay = this.minuteOfTheDay;
        // The days are copied into an ArrayList whatever collection type the source held; null
        // stays null.
        clonedSchedule.daysOfTheWeek =
                this.daysOfTheWeek != null ? new ArrayList<Integer>(this.daysOfTheWeek) : null;
        clonedSchedule.alertEnabled = this.alertEnabled;
        // A null notification list becomes an empty list in the copy.
        clonedSchedule.notificationWindowInMinutes = new ArrayList<Integer>();
        if (this.notificationWindowInMinutes != null) {
            clonedSchedule.notificationWindowInMinutes.addAll(this.notificationWindowInMinutes);
        }
        clonedSchedule.isRecurring = this.isRecurring;

        return clonedSchedule;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;

        if (object == null || Schedule.class != object.getClass()) {
            return false;
        }

        final Schedule schedule = (Schedule) object;

        // These are members that don't reference other objects.
        // And compare them in a similar order to the way they appear.
        if (this.arrivalAlert != schedule.arrivalAlert) {
            return false;
        }
        if (this.alertEnabled != schedule.alertEnabled) {
            return false;
        }
        if (this.minuteOfTheDay != schedule.minuteOfTheDay) {
            return false;
        }

        if (this.isRecurring != schedule.isRecurring) {
            return false;
        }
        // The times are compared as parsed instants, so "2011-01-06T17:00:00.000Z" equals
        // "2011-01-06T17:00:00", and two texts that both fail to parse count as equal.
        if (parseDate(this.localStartTime) != null ? !parseDate(this.localStartTime).equals(parseDate(schedule
                .localStartTime)) : parseDate(schedule
                .localStartTime) != null) {
            return false;
        }

        // The days are compared with the collection's own equals; when both are lists, order
        // matters, so [1, 2] and [2, 1] differ.
        return ((this.daysOfTheWeek == null) ? schedule.daysOfTheWeek == null
                : this.daysOfTheWeek.equals(schedule.daysOfTheWeek))
                && ((this.notificationWindowInMinutes == null) ? schedule.notificationWindowInMinutes == null
                : this.notificationWindowInMinutes.equals(schedule.notificationWindowInMinutes));
    }

    @Override
    public final int hashCode() {
        int result = ((this.arrivalAlert) ? 1 : 0);
        result = 31 * result + ((this.alertEnabled) ? 1 : 0);
        // Hashes the parsed date, not the text, to stay consistent with equals.
        result = 31 * result + (parseDate(this.localStartTime) != null ? parseDate(this.localStartTime).hashCode() : 0);
        result = 31 * result + this.minuteOfTheDay;
        result = 31 * result + ((this.daysOfTheWeek != null) ? this.daysOfTheWeek.hashCode() : 0);
        result = 31 * result
                + ((this.notificationWindowInMinutes != null) ? this.notificationWindowInMinutes
                .hashCode() : 0);
        result = 31 * result + ((this.isRecurring) ? 1 : 0);

        return result;
    }

    @Override
    public final String toString() {
        try {
            // A new Gson is built on each call, and a failure returns a message string instead of
            // throwing.
            return new GsonBuilder().create().toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", Schedule.class.getSimpleName(), ex.toString());
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte(this.arrivalAlert ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alertEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.localStartTime);
        dest.writeInt(this.minuteOfTheDay);

        // Null and empty days are both written as a null array, so an empty collection reads back
        // as null.
        boolean isDaysOfWeekNotEmpty = daysOfTheWeek != null && daysOfTheWeek.size() > 0;
        int[] daysOfWeekArray = isDaysOfWeekNotEmpty ? new int[daysOfTheWeek.size()] : null;
        if (isDaysOfWeekNotEmpty) {
            // The days are unboxed one by one in iteration order; a null element would throw
            // NullPointerException here.
            Integer[] objectArray = daysOfTheWeek.toArray(new Integer[daysOfTheWeek.size()]);
            for (int i = 0; i < daysOfTheWeek.size(); i++) {
                daysOfWeekArray[i] = objectArray[i];
            }
        }

        dest.writeIntArray(daysOfWeekArray);
        dest.writeList(notificationWindowInMinutes);
        dest.writeByte(this.isRecurring ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(final Parcel src) {
            return new Schedule(src);
        }

        @Override
        public Schedule[] newArray(final int size) {
            return new Schedule[size];
        }
    };

    public Schedule(final Parcel src) {
        this.arrivalAlert = src.readByte() != 0;
        this.alertEnabled = src.readByte() != 0;
        this.localStartTime = src.readString();
        this.minuteOfTheDay = src.readInt();
        // createIntArray returns null for a null array, and then daysOfTheWeek keeps its null.
        int[] daysOfWeekArray = src.createIntArray();
        if (daysOfWeekArray != null && daysOfWeekArray.length > 0) {
            this.daysOfTheWeek = new ArrayList<Integer>();
            for (final int integ : daysOfWeekArray) {
                this.daysOfTheWeek.add(integ);
            }
        }
        this.notificationWindowInMinutes = new ArrayList<Integer>();
        // A null class loader is enough here because the elements are Integers written as typed
        // values.
        src.readList(this.notificationWindowInMinutes, null);
        this.isRecurring = src.readByte() != 0;
    }

    /**
     * Days are written as an array of seven 0/1 flags, one per entry of {@link #DAYS_OF_WEEK}.
     */
    public static final class DaysOfWeekTypeAdapter extends TypeAdapter<Collection<Integer>> {

        /**
         * Position i in the JSON array stands for day DAYS_OF_WEEK[i], so index 0 is day 1 and
         * index 6 is day 7.
         */
        public static final Integer[] DAYS_OF_WEEK = {1, 2, 3, 4, 5, 6, 7};

        @Override
        public Collection<Integer> read(JsonReader in) throws IOException {
            // A JSON null is consumed and gives a null collection.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Collection<Integer> result = new ArrayList<Integer>();
            in.beginArray();
            // Exactly seven numbers are read, and any non-zero number counts as enabled, for
            // example [0,1,1,0,0,0,1] gives [2, 3, 7]; a shorter array makes nextInt throw and a
            // longer one makes endArray throw.
            for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
                boolean dayEnabled = in.nextInt() != 0;
                if (dayEnabled) {
                    result.add(DAYS_OF_WEEK[i]);
                }
            }
            in.endArray();
            return result;
        }

        @Override
        public void write(JsonWriter out, Collection<Integer> value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.beginArray();
                for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
                    // One flag is written for each of days 1 to 7, for example {2, 7} gives
                    // [0,1,0,0,0,0,1]; numbers outside 1..7 are dropped.
                    out.value(value.contains(DAYS_OF_WEEK[i]) ? 1 : 0);
                }
                out.endArray();
            }
        }
    }

}
