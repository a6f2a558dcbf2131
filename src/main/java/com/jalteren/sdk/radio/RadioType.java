package com.jalteren.sdk.radio;

/**
 * The kind of phone radio a statistics sample was taken on.
 */
public class RadioType {

    /**
     * In the order of TelephonyManager's PHONE_TYPE values.
     */
    public enum Kind {
        NONE, GSM, CDMA, SIP
    }

    public final Kind kind;

    public RadioType(Kind kind) {
        this.kind = kind;
    }
}
