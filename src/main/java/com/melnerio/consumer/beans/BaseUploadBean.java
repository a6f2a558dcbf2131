package com.melnerio.consumer.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A lot or meter report with its photos, kept on disk until it is uploaded. The lists run in step:
 * entry i of each describes photo i.
 */
public abstract class BaseUploadBean implements Serializable {

    public static final long serialVersionUID = -4567259034017639440L;

    public String pubId;
    public String deviceId;
    public String user;
    public String desc;
    public String pkDataIssueId;
    public boolean isNewLot;
    public double lat;
    public double lng;
    public String formatted_address;
    public String city;
    public String state;
    public Date createdTime;

    public ArrayList<String> imagesPathList;
    public ArrayList<String> imagesPathThumbList;
    public List<Boolean> imagesPathsUploadedList;
    public List<Boolean> imagesPathsUploadFailedList;
    public List<Integer> imagesUploadProgressList;
    public List<LatLon> imagesLatLngList;

    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getLotAssetType();

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public String toString() {
        return ", created = " + createdTime + ", images = " + imagesPathList + "]";
    }

    /**
     * Where a photo was taken.
     */
    public static class LatLon implements Serializable {
        public static final long serialVersionUID = -4567259034017639441L;

        public final double latitude;
        public final double longitude;

        public LatLon(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
