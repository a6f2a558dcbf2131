/*
 * Holds a title, a message, two button labels, two flags and a result callback, and carries them
 * across a Parcel. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: the four char sequences, then the two flags as single bytes, then the callback. CREATOR
 * delegates to RationaleCreator, which calls the Parcel constructor. toString renders all the
 * fields as JSON through Gson.
 */
package com.melnerio.consumer.permission;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import app.util.MiscUtilsKt;

public class Rationale implements Parcelable {

    /**
     * Android looks up this static CREATOR field by name when it rebuilds a Rationale from a
     * parcel.
     */
    public static final Parcelable.Creator<Rationale> CREATOR = new RationaleCreator();
    public final CharSequence title;
    public final CharSequence message;
    public final CharSequence positiveButtonText;
    public final CharSequence negativeButtonText;
    public final boolean cancelable;
    public final boolean forceShow;
    public final OnPermissionResult resultListener;

    public Rationale(CharSequence title, CharSequence message, CharSequence positiveButtonText, CharSequence negativeButtonText, boolean cancelable, boolean forceShow, OnPermissionResult runnable) {
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.cancelable = cancelable;
        this.forceShow = forceShow;
        this.resultListener = runnable;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TextUtils.writeToParcel keeps supported styling spans of each char sequence, and
        // CHAR_SEQUENCE_CREATOR reads them back in this same order.
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(message, dest, flags);
        TextUtils.writeToParcel(positiveButtonText, dest, flags);
        TextUtils.writeToParcel(negativeButtonText, dest, flags);

        if ((Boolean) cancelable == null) {
            dest.writeByte((byte) -1);
        } else {
            // Each flag takes one byte, 1 for true and 0 for false, and readNullableBoolean reads
            // it back at the matching position.
            dest.writeByte((byte) (cancelable ? 1 : 0));
        }

        if ((Boolean) forceShow == null) {
            dest.writeByte((byte) -1);
        } else {
            dest.writeByte((byte) (forceShow ? 1 : 0));
        }
        // writeParcelable writes the listener's class name before its content, so the reading side
        // needs the class loader passed to readParcelable.
        dest.writeParcelable(resultListener, flags);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    public Rationale(Parcel in) {
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.positiveButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.negativeButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.cancelable = MiscUtilsKt.readNullableBoolean(in);
        this.forceShow = MiscUtilsKt.readNullableBoolean(in);
        // The class loader of OnPermissionResult resolves the class name that writeParcelable
        // stored.
        this.resultListener = in.readParcelable(OnPermissionResult.class.getClassLoader());
    }

    /**
     * Default callback with an empty onResult. It carries no state, writing nothing to the parcel
     * and reading nothing back.
     */
    public static class OnPermissionResult implements Parcelable {

        public void onResult(boolean isGranted) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public OnPermissionResult() {
        }

        public OnPermissionResult(Parcel in) {
        }

        public static final Parcelable.Creator<OnPermissionResult> CREATOR = new Parcelable.Creator<OnPermissionResult>() {
            @Override
            public OnPermissionResult createFromParcel(Parcel source) {
                return new OnPermissionResult(source);
            }

            @Override
            public OnPermissionResult[] newArray(int size) {
                return new OnPermissionResult[size];
            }
        };
    }

}
