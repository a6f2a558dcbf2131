/*
 * Upload payload for an on-street meter, with its id held in pkMeter: getId and setId map the base
 * class's id onto that field, and getLotAssetType always reports "On Street".
 */
package com.melnerio.consumer.beans.meter;

import com.melnerio.consumer.beans.BaseUploadBean;

public class MeterUploadBean extends BaseUploadBean {
    public static final long serialVersionUID = -4567259034017639448L;
    public static final String BEAN_ASSET_TYPE = "On Street";


    public static String NOT_AVAILABLE = "N/A";
    public static int SPACES_AVAILABLE_DEFAULT = -1;

    public String pkMeter;
    public String segmentId;

    @Override
    public String getId() {
        return pkMeter;
    }

    @Override
    public void setId(String id) {
        this.pkMeter = id;
    }

    @Override
    public String toString() {
        return "MeterUploadBean [pkMeter = " + pkMeter + super.toString() + ", segmentId = " + segmentId;
    }

    @Override
    public String getLotAssetType() {
        return BEAN_ASSET_TYPE;
    }
}
