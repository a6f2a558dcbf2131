/*
 * Models a CCTV camera whose fields Gson fills from JSON keys named in the SerializedName
 * annotations, and which can be passed between Android components as a Parcelable. A Camera holds
 * an id, name and view, plus three nested objects: a License with usage restrictions, a Status
 * with availability and update timing, and a GeoPoint location. Each class writes its fields to a
 * Parcel in a fixed order and reads them back in the same order in its Parcel constructor.
 * Equality and hashing cover every field, and toString starts with a class-name prefix from
 * QueryStringHelper.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import common.util.QueryStringHelper;
import com.jalteren.sdk.utils.ModelUtils;

/**
 * Represents information about a closed-circuit television (CCTV) camera.
 */
public class Camera implements Parcelable {

    /**
     * Represents the identifier of the CCTV camera.
     */
    @SerializedName("id")
    public long cameraId;

    /**
     * Represents the name of the CCTV camera.
     */
    @SerializedName("Name")
    public String name;

    /**
     * Represents the view of the CCTV camera.
     */
    @SerializedName("View")
    public String view;

    /**
     * Represents the usage restrictions of the CCTV camera.
     */
    @SerializedName("License")
    public License license;

    /**
     * Represents the current status of a CCTV camera.
     */
    @SerializedName("Status")
    public Status status;

    /**
     * Represents the location of a CCTV camera.
     */
    @SerializedName("Point")
    public GeoPoint geoPoint;

    /**
     * Uses an exact class match rather than instanceof, so a subclass instance never equals a
     * Camera and equality stays symmetric.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || Camera.class != obj.getClass()) {
            return false;
        }

        Camera camera = (Camera) obj;

        // Each reference field is compared null-safely: two nulls match, and null against non-null
        // does not. The nested License, Status and GeoPoint values are compared through their own
        // equals.
        return camera.cameraId == this.cameraId
                && (name == null ? camera.name == null : name.equals(camera.name))
                && (view == null ? camera.view == null : view.equals(camera.view))
                && (license == null ? camera.license == null : license.equals(camera.license))
                && (status == null ? camera.status == null : status.equals(camera.status))
                && (geoPoint == null ? camera.geoPoint == null : geoPoint.equals(camera.geoPoint));
    }

    /**
     * Hashes the same six fields that equals compares, so equal cameras always produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example, id
        // 0x100000002 gives 1 ^ 2 = 3.
        int result = (int) (cameraId ^ (cameraId >>> 32));

        // Each step multiplies the running value by 31 and adds the next field's hash, so field
        // order affects the result; a null field adds 0.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (view != null ? view.hashCode() : 0);
        result = 31 * result + (license != null ? license.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (geoPoint != null ? geoPoint.hashCode() : 0);

        return result;
    }

    /**
     * QueryStringHelper.appendClassName writes the class prefix and the given suffix into the
     * builder, and the id value follows directly after it. Null fields print as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        QueryStringHelper.appendClassName(Camera.class, builder, "= {id=");
        return builder
                .append(cameraId)
                .append(", name='").append(name).append('\'')
                .append(", view='").append(view).append('\'')
                .append(", license=").append(license)
                .append(", status=").append(status)
                .append(", geoPoint=").append(geoPoint)
                .append('}')
                .toString();
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (id, name, view, license, status, geoPoint) must match the read order in the
     * Parcel constructor exactly. Any mismatch shifts every value that follows it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cameraId);
        dest.writeString(this.name);
        dest.writeString(this.view);
        // writeParcelable also writes the nested object's class name, which the reader uses to
        // find its CREATOR; a null field is written as a null marker and read back as null.
        dest.writeParcelable(this.license, flags);
        dest.writeParcelable(this.status, flags);
        dest.writeParcelable(this.geoPoint, flags);
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Each nested type's class loader is
     * passed so readParcelable can resolve that type's CREATOR.
     */
    public Camera(Parcel in) {
        this.cameraId = in.readLong();
        this.name = in.readString();
        this.view = in.readString();
        this.license = in.readParcelable(License.class.getClassLoader());
        this.status = in.readParcelable(Status.class.getClassLoader());
        this.geoPoint = in.readParcelable(GeoPoint.class.getClassLoader());
    }

    /**
     * Leaves every field at its default value: the id is 0 and all references are null.
     */
    public Camera() {
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a Camera from a Parcel,
     * and to allocate arrays of Camera for typed array reads.
     */
    public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator<Camera>() {
        @Override
        public Camera createFromParcel(Parcel source) {
            return new Camera(source);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };

    /**
     * Represents the current status of a CCTV camera.
     */
    public static final class Status implements Parcelable {

        /**
         * Gets a value indicating whether the camera is not available.
         */
        @SerializedName("outOfService")
        public boolean outOfService;

        /**
         * Gets the expected time until the next camera update is available.
         */
        @SerializedName("updateFreq")
        public long updateFrequency;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Two statuses are equal only when both the availability flag and the update frequency
         * match.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || Status.class != obj.getClass()) {
                return false;
            }

            Status status = (Status) obj;

            return this.outOfService == status.outOfService
                    && this.updateFrequency == status.updateFrequency;
        }

        @Override
        public int hashCode() {
            // The flag becomes 1 or 0 and is then combined with the folded long. For example,
            // outOfService true with updateFrequency 60 gives 31 * 1 + 60 = 91.
            int result = outOfService ? 1 : 0;

            result = 31 * result + (int) (updateFrequency ^ (updateFrequency >>> 32));
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            QueryStringHelper.appendClassName(Status.class, builder, " = {outOfService=");
            return builder
                    .append(outOfService)
                    .append(", updateFrequency=").append(updateFrequency)
                    .append('}')
                    .toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flag goes through ModelUtils.writeBoolean, so the constructor must read it back
            // with ModelUtils.readBoolean at the same position, before the long.
            ModelUtils.writeBoolean(dest, outOfService);
            dest.writeLong(this.updateFrequency);
        }

        public Status(Parcel in) {
            this.outOfService = ModelUtils.readBoolean(in);
            this.updateFrequency = in.readLong();
        }

        public Status() {
        }

        public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel source) {
                return new Status(source);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
    }

    /**
     * Represents the usage restrictions of the CCTV camera.
     */
    public static final class License implements Parcelable {

        /**
         * Gets a value indicating whether or not the camera can be used while
         * driving.
         */
        @SerializedName("useWhileDriving")
        public boolean useWhileDriving;

        /**
         * Gets a value indicating whether or not charging a fee to the end user
         * is prohibited.
         */
        @SerializedName("feeToEndUserProhibited")
        public boolean feeToEndUserProhibited;

        /**
         * Gets a value indicating whether or not sublicensing of the content is
         * prohibited.
         */
        @SerializedName("sublicenseProhibited")
        public boolean sublicenseProhibited;

        /**
         * Get the regionId.
         */
        @SerializedName("regionId")
        public String regionId;

        /**
         * Get the copyright notice.
         */
        @SerializedName("CopyrightNotice")
        public String copyrightNotice;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || License.class != obj.getClass()) {
                return false;
            }

            License license = (License) obj;

            return this.useWhileDriving == license.useWhileDriving
                    && this.feeToEndUserProhibited == license.feeToEndUserProhibited
                    && this.sublicenseProhibited == license.sublicenseProhibited
                    && (regionId == null
                    ? license.regionId == null
                    : regionId.equals(license.regionId))
                    && (copyrightNotice == null
                    ? license.copyrightNotice == null
                    : copyrightNotice.equals(license.copyrightNotice));
        }

        @Override
        public int hashCode() {
            // Each flag contributes 1 or 0. For example, true, false, true with both strings null
            // gives ((1 * 31 + 0) * 31 + 1) * 31 * 31 = 881,872.
            int result = useWhileDriving ? 1 : 0;

            result = 31 * result + (feeToEndUserProhibited ? 1 : 0);
            result = 31 * result + (sublicenseProhibited ? 1 : 0);
            result = 31 * result + (regionId != null ? regionId.hashCode() : 0);
            result = 31 * result + (copyrightNotice != null ? copyrightNotice.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            QueryStringHelper.appendClassName(License.class, builder, "= {useWhileDriving=");
            return builder
                    .append(useWhileDriving)
                    .append(", feeToEndUserProhibited=").append(feeToEndUserProhibited)
                    .append(", sublicenseProhibited=").append(sublicenseProhibited)
                    .append(", regionId='").append(regionId).append('\'')
                    .append(", copyrightNotice='").append(copyrightNotice).append('\'')
                    .append('}')
                    .toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ModelUtils.writeBoolean(dest, this.useWhileDriving);
            ModelUtils.writeBoolean(dest, this.feeToEndUserProhibited);
            ModelUtils.writeBoolean(dest, this.sublicenseProhibited);
            dest.writeString(this.regionId);
            dest.writeString(this.copyrightNotice);
        }

        public License(Parcel in) {
            this.useWhileDriving = ModelUtils.readBoolean(in);
            this.feeToEndUserProhibited = ModelUtils.readBoolean(in);
            this.sublicenseProhibited = ModelUtils.readBoolean(in);
            this.regionId = in.readString();
            this.copyrightNotice = in.readString();
        }

        public License() {
        }

        public static final Parcelable.Creator<License> CREATOR = new Parcelable.Creator<License>() {
            @Override
            public License createFromParcel(Parcel source) {
                return new License(source);
            }

            @Override
            public License[] newArray(int size) {
                return new License[size];
            }
        };
    }
}
