package com.melnerio.consumer.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo picked for a report: the file as taken or copied, and its compressed copy shown as the
 * thumbnail and uploaded. The photo viewer hands the list back in an intent.
 */
public class ChosenImage implements Parcelable {

    public String originalPath;
    public String thumbnailPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(originalPath);
        out.writeString(thumbnailPath);
    }

    public static final Creator<ChosenImage> CREATOR = new Creator<ChosenImage>() {
        @Override
        public ChosenImage createFromParcel(Parcel in) {
            ChosenImage image = new ChosenImage();
            image.originalPath = in.readString();
            image.thumbnailPath = in.readString();
            return image;
        }

        @Override
        public ChosenImage[] newArray(int size) {
            return new ChosenImage[size];
        }
    };
}
