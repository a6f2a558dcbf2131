package com.jalteren.sdk.utils;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.jalteren.sdk.model.GeoPoint;

/**
 * The SDK's Parcel, date and collection helpers. Parcel values that may be null are written with
 * Parcel's own null markers, so each read gives back what was written.
 */
public final class ModelUtils {

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String UTC_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private ModelUtils() {
    }

    public static void writeString(Parcel dest, String value) {
        dest.writeString(value);
    }

    public static String readString(Parcel in) {
        return in.readString();
    }

    public static void writeBoolean(Parcel dest, Boolean value) {
        dest.writeValue(value);
    }

    public static Boolean readBoolean(Parcel in) {
        return (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static void writeInteger(Parcel dest, Integer value) {
        dest.writeValue(value);
    }

    public static Integer readInteger(Parcel in) {
        return (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static void writeParcelable(Parcel dest, int flags, Parcelable value) {
        dest.writeParcelable(value, flags);
    }

    public static <T extends Parcelable> T readParcelable(Parcel in, ClassLoader loader) {
        return in.readParcelable(loader);
    }

    public static <T extends Parcelable> void writeTypedList(Parcel dest, List<T> list) {
        dest.writeTypedList(list);
    }

    public static <T> ArrayList<T> readTypedListIntoArrayList(Parcel in, Parcelable.Creator<T> creator) {
        return in.createTypedArrayList(creator);
    }

    public static void writeList(Parcel dest, List<?> list) {
        dest.writeList(list);
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> readListIntoArrayList(Parcel in, ClassLoader loader) {
        return in.readArrayList(loader);
    }

    public static String getStringFromDateUtc(Date date) {
        return getStringFromDateUtc(date, false);
    }

    /** ISO 8601 in UTC, with milliseconds when asked; null for no date. */
    public static String getStringFromDateUtc(Date date, boolean withMillis) {
        if (date == null) {
            return null;
        }
        return utcFormat(withMillis ? UTC_FORMAT_MILLIS : UTC_FORMAT).format(date);
    }

    /** Reads what getStringFromDateUtc writes, with or without milliseconds. */
    public static Date getDateFromString(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        try {
            return utcFormat(UTC_FORMAT_MILLIS).parse(text);
        } catch (ParseException e) {
            return utcFormat(UTC_FORMAT).parse(text);
        }
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** A read-only view; an absent list reads as empty. */
    public static <T> List<T> asReadOnlyList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : Collections.unmodifiableList(list);
    }

    /** Each element mapped through the function, in order. */
    public static <T, R> List<R> map(List<T> list, CollectionUtils.IFunction<T, R> function) {
        List<R> mapped = new ArrayList<>(list.size());
        for (T item : list) {
            mapped.add(function.apply(item));
        }
        return mapped;
    }

    /** Degrees east of true north from the first position to the second. */
    public static float getBearing(Location from, Location to) {
        return from.bearingTo(to);
    }

    /**
     * The great-circle distance between two points, in kilometres.
     */
    public static double distanceKM(GeoPoint from, GeoPoint to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
