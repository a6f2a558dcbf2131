package com.jalteren.sdk.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The phone's identity and network, as far as the app's permissions let it read them. Without a
 * telephony manager every answer is empty.
 */
public class DeviceIdProvider {

    public final TelephonyManager telephonyManager;
    public final AndroidIdSource contextProvider;
    public final AndroidIdSource source;
    public boolean phonePermitted;

    public DeviceIdProvider(Context context, AndroidIdSource source) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.contextProvider = source;
        this.source = source;
        this.phonePermitted = source.hasPhonePermission();
    }

    /**
     * The phone's IMEI when the app may read it, else null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceId() {
        if (telephonyManager == null || !phonePermitted) {
            return null;
        }
        try {
            return telephonyManager.getImei();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getFallbackId() {
        source.prepare();
        return source.androidId;
    }

    public String getRegion() {
        return telephonyManager == null ? "" : telephonyManager.getNetworkCountryIso();
    }

    /**
     * Mobile country code and network code of the network in use, such as "310260".
     */
    public String getNetworkOperator() {
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperator();
    }

    /**
     * The mobile country code alone.
     */
    public String getCellRegionCode() {
        String operator = getNetworkOperator();
        return operator == null || operator.length() < 3 ? "" : operator.substring(0, 3);
    }

    @SuppressLint("MissingPermission")
    public int getNetworkType() {
        if (telephonyManager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        try {
            return telephonyManager.getDataNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    public void listen(PhoneStateListener listener, int events) {
        if (telephonyManager != null) {
            telephonyManager.listen(listener, events);
        }
    }
}
