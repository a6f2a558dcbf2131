/*
 * Collects network telemetry into a StatsData map. It reports the connection kind and cellular
 * network type, the connection state, roaming, the operator name, the cell region code, and signal
 * strength in dBm and ASU. start() registers a SignalStrengthListener whose fields are overwritten
 * on each signal callback. snapshot() reads those fields together with ConnectivityManager and
 * host state at call time. start() must run before snapshot() and stop(), because the listener
 * field is only assigned in start().
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.telemetry.StatsData;
import common.util.QueryStringHelper;

public class NetworkStatsProvider extends StatsProvider {
    public static final Logger log = LoggerFactory.getLogger(NetworkStatsProvider.class);
    /**
     * Null until start() runs; snapshot() dereferences it without a check for the "ss" and "asu"
     * values.
     */
    public SignalStrengthListener signalListener;

    public NetworkStatsProvider(Context context,
                                AndroidIdSource idSource,
                                DeviceIdProvider host) {
        super(context, idSource, host);
    }

    /**
     * Walk throw all existing network types in Android and convert to human string.
     *
     * @param defValue    - prefix the network type name is appended to.
     * @param networkType - Android network type.
     * @return Human readable network type.
     */
    public final String appendNetworkType(String defValue, int networkType) {
        // Every case in the switch assigns this, so the empty initial value is never returned.
        String strNetworkType = "";

        // Any type code without a case, including NETWORK_TYPE_UNKNOWN and codes newer than HSPA+,
        // falls to the default and gets the "Unknown" name.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = QueryStringHelper.append(defValue, "GPRS");
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = QueryStringHelper.append(defValue, "EDGE");
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = QueryStringHelper.append(defValue, "UMTS");
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = QueryStringHelper.append(defValue, "HSDPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = QueryStringHelper.append(defValue, "HSUPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = QueryStringHelper.append(defValue, "HSPA");
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = QueryStringHelper.append(defValue, "CDMA");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = QueryStringHelper.append(defValue, "CDMA - EvDo rev. 0");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = QueryStringHelper.append(defValue, "CDMA - EvDo rev. A");
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = QueryStringHelper.append(defValue, "CDMA - 1xRTT");
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = QueryStringHelper.append(defValue, "iDEN");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = QueryStringHelper.append(defValue, "CDMA - EvDo rev. B");
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = QueryStringHelper.append(defValue, "LTE");
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = QueryStringHelper.append(defValue, "CDMA - eHRPD");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = QueryStringHelper.append(defValue, "HSPA+");
                break;
            default:
                strNetworkType = QueryStringHelper.append(defValue, "Unknown");
                break;
        }
        return strNetworkType;
    }

    @Override
    public void stop() {
        // Passing LISTEN_NONE unregisters the listener from every event it was registered for.
        host.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void snapshot(StatsData stats) {
        // Stays empty when network access isn't permitted, when there is no active network, or
        // when the connection kind is anything other than Wi-Fi, mobile or Bluetooth.
        String networkTypeStr = "";
        if (networkPermitted) {
            NetworkInfo activeNetwork = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
            if (activeNetwork != null && host != null) {
                int connectionType = activeNetwork.getType();

                if (connectionType == ConnectivityManager.TYPE_WIFI) {
                    // The label is built from three parts: the connection prefix, the name from
                    // appendNetworkType, and a closing parenthesis. The type code comes from
                    // host.getNetworkType() for all three connection kinds.
                    networkTypeStr = QueryStringHelper.append(appendNetworkType("Wi-Fi (", host.getNetworkType()), ")");
                } else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
                    networkTypeStr = QueryStringHelper.append(appendNetworkType("Mobile (", host.getNetworkType()), ")");
                } else if (connectionType == ConnectivityManager.TYPE_BLUETOOTH) {
                    networkTypeStr = QueryStringHelper.append(appendNetworkType("Bluetooth (", host.getNetworkType()), ")");
                }
            }
        }
        stats.values.put("nt", networkTypeStr);

        String networkStatusStr = "";
        if (networkPermitted) {
            // The active network is queried again rather than reused, so "nt" and "ns" can come
            // from two different readings if connectivity changes in between.
            NetworkInfo activeNetwork = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
            // Any non-null active network that isn't connected, or no active network at all, is
            // reported as "disconnected"; the value is empty only when access isn't permitted.
            networkStatusStr = (activeNetwork != null && activeNetwork.isConnected()) ?
                    "connected" : "disconnected";
        }
        stats.values.put("ns", networkStatusStr);

        boolean roaming = ((host != null) && (host.telephonyManager != null) && host.telephonyManager.isNetworkRoaming());
        String operatorName = ((host != null) && (host.telephonyManager != null)) ? host.telephonyManager.getNetworkOperatorName() : "";
        // Turns a null operator name into an empty string, so "ncr" always holds a string.
        if (TextUtils.isEmpty(operatorName)) {
            operatorName = "";
        }
        String cr = host != null ? host.getCellRegionCode() : "";

        // Roaming is false whenever host or its TelephonyManager is missing, so "false" here can
        // also mean the state was unavailable.
        stats.values.put("rm", roaming);
        stats.values.put("ncr", operatorName);
        stats.values.put("ncrc", cr);
        // Until the first signal callback arrives, both values keep the listener's initial 99.
        stats.values.put("ss", signalListener.dbm);
        stats.values.put("asu", signalListener.asuLevel);
    }

    @Override
    public void start() {
        signalListener = new SignalStrengthListener();
        // Without a TelephonyManager the listener is never registered, and dbm and asuLevel stay
        // at 99.
        if (host.telephonyManager != null) {
            host.telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Listener for network signal strength values.
     */
    public final class SignalStrengthListener extends PhoneStateListener {
        /**
         * 99 is the starting value for both fields and is still reported if no callback has
         * happened.
         */
        public int dbm = 99;
        public int asuLevel = 99;

        @Override
        public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // getDbm() is not public API, so it is called through reflection.
            try {
                final Class<?> clazz = signalStrength.getClass();
                final Method method = clazz.getDeclaredMethod("getDbm", new Class[0]);
                method.setAccessible(true);
                // Unboxing a null result throws here, and the exception lands in the catch below,
                // so it is treated like a missing method.
                dbm = (int) (Integer) method.invoke(signalStrength, (Object[]) null);
            } catch (final Exception e) {
                // Integer.MIN_VALUE marks "no reflective reading" and selects the fallback below;
                // a real getDbm result equal to MIN_VALUE takes the same path.
                dbm = Integer.MIN_VALUE;
            }

            if (dbm == Integer.MIN_VALUE) {
                // Fall back to the GSM or CDMA specific values.
                if (signalStrength.isGsm()) {
                    // Convert the GSM signal strength (99 = unknown) to dBm.
                    int signal = signalStrength.getGsmSignalStrength();
                    // -1 is the reported dBm when the GSM reading is unknown (99 or -1).
                    dbm = -1;
                    if (signal == 99) {
                        signal = -1;
                    }
                    if (signal != -1) {
                        // Linear conversion from the GSM strength value: for example, 20 gives
                        // 20*2 - 113 = -73 dBm, and 0 gives -113 dBm.
                        dbm = (signal * 2) - 113;
                    }
                } else {
                    // For non-GSM phones the CDMA dBm is used as is.
                    dbm = signalStrength.getCdmaDbm();
                }
            }

            // getAsuLevel() is not public API either; 99 stays when it can't be read.
            try {
                final Class<?> clazz = signalStrength.getClass();
                final Method method = clazz.getDeclaredMethod("getAsuLevel", new Class[0]);
                method.setAccessible(true);
                asuLevel = (int) (Integer) method.invoke(signalStrength, (Object[]) null);
            } catch (final Exception e) {
                asuLevel = 99;
            }
        }
    }
}
