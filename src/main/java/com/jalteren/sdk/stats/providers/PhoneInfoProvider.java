/*
 * Reports phone and SIM details for a StatsData snapshot. It records the region from host for two
 * keys, an MCC+MNC operator code, an eight-character prefix of the device identifier, and the last
 * service state seen. It also records the device time-zone offset and whether the phone is GSM or
 * CDMA. start() and stop() register and unregister a ServiceStateListener through host; snapshot()
 * reads the listener's last value along with live TelephonyManager and SubscriptionManager
 * queries.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.telemetry.StatsData;

public class PhoneInfoProvider extends StatsProvider {
    private static final Logger log = LoggerFactory.getLogger(PhoneInfoProvider.class);
    /**
     * Created with the provider, so snapshot() can read it even before start() has been called.
     */
    public final ServiceStateListener serviceStateListener = new ServiceStateListener();

    public PhoneInfoProvider(Context context,
                             AndroidIdSource idSource,
                             DeviceIdProvider host) {
        super(context, idSource, host);
    }

    @Override
    public void start() {
        host.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    public void stop() {
        host.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void snapshot(StatsData stats) {
        String countryRegion = (host != null) ? host.getRegion() : "";
        // Gets the same host.getRegion() value as countryRegion; the two are reported under
        // separate keys.
        String networkRegion = (host != null) ? host.getRegion() : "";
        String networkRegionCode = "";
        if (host != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && host.phonePermitted) {
                // Looks up the subscription service by its string name rather than by class.
                SubscriptionManager subscriptionManager = (SubscriptionManager) host.contextProvider.context.getSystemService("telephony_subscription_service");
                SubscriptionInfo info = (subscriptionManager != null)
                        ? subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultVoiceSubscriptionId())
                        : null;
                // MCC and MNC are read as strings so a leading zero in the MNC is kept; before
                // API 29 they are only available as ints, so the SIM operator is used below.
                if (info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && info.getMccString() != null && info.getMncString() != null) {
                    // Concatenated as strings, so an MCC of "310" and an MNC of "026" give
                    // "310026" with the leading zero kept.
                    networkRegionCode = info.getMccString() + info.getMncString();
                }
            }
            if (TextUtils.isEmpty(networkRegionCode)) {
                // If we are on CDMA network and permission isn't granted - user device will return null here.
                networkRegionCode = ((host != null) && (host.telephonyManager != null)) ? host.telephonyManager.getSimOperator() : "";
            }
            // getSimOperator can return null; this turns that into an empty string. When host is
            // null, networkRegionCode also stays empty.
            if (TextUtils.isEmpty(networkRegionCode)) {
                networkRegionCode = "";
            }
        }

        String phoneCode = "";
        if (host != null && host.phonePermitted) {
            try {
                // Make method accessible by external code.
                final Method m = host.telephonyManager.getClass().getDeclaredMethod("getImei");
                m.setAccessible(true);

                phoneCode = (String) m.invoke(host.telephonyManager);
            } catch (SecurityException ignore) {
                // Requires READ_PHONE_STATE
                host.phonePermitted = host.source.hasPhonePermission();

                phoneCode = null;
            } catch (Exception ignore) {
                phoneCode = null;
            }

            if (TextUtils.isEmpty(phoneCode)) {
                // host.getFallbackId() supplies a substitute whenever the reflective read fails or
                // returns an empty value.
                phoneCode = host.getFallbackId();
            }

            // Use only the first 8 characters.
            if (!TextUtils.isEmpty(phoneCode) && phoneCode.length() >= 8) {
                // For example, a 15-character identifier keeps only its first 8 characters.
                // Anything shorter than 8 is dropped to an empty string rather than sent
                // partially.
                phoneCode = phoneCode.substring(0, 8);
            } else {
                phoneCode = "";
            }
        }

        stats.values.put("cr", countryRegion);
        stats.values.put("nns", networkRegion);
        stats.values.put("nnsc", networkRegionCode);
        stats.values.put("tc", phoneCode);
        // Defaults to 0 before any service-state callback, which matches
        // ServiceState.STATE_IN_SERVICE.
        stats.values.put("ps", serviceStateListener.serviceState);

        String timezoneOffset = "";
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
        // The Calendar's GMT zone has no effect here, because SimpleDateFormat formats the Date in
        // its own default zone, so this is the device's current offset.
        String offset = sdf.format(cal.getTime()); // will be something like +0530
        try {
            // Drops the sign only for non-negative offsets: "+0530" parses to 530 and becomes
            // "0530", "+0000" becomes "0000", and "-0800" parses to -800 and stays "-0800". A
            // parse failure leaves an empty string.
            timezoneOffset = Integer.parseInt(offset) >= 0 ? offset.substring(1) : offset;
        } catch (NumberFormatException ignore) {
        }
        stats.values.put("tz", timezoneOffset);
        // We could check it with PackageManager.hasSystemFeature,
        // but it won't help us determine which phone we've just got: CDMA or GSM
        // So, let's make it simpler.
        Integer dcpValue = 0xFF;
        // A missing host or TelephonyManager counts as PHONE_TYPE_NONE, which falls through to
        // 0xFF (255) along with SIP and other phone types.
        if ((host != null && host.telephonyManager != null ? host.telephonyManager.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE)
                == TelephonyManager.PHONE_TYPE_GSM) {
            dcpValue = 1;
        } else if ((host != null && host.telephonyManager != null ? host.telephonyManager.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE)
                == TelephonyManager.PHONE_TYPE_CDMA) {
            dcpValue = 0;
        } else {
            dcpValue = 0xFF;
        }
        stats.values.put("dcp", dcpValue);
    }

    public class ServiceStateListener extends PhoneStateListener {
        /**
         * Service state
         *
         * @see android.telephony.ServiceState
         */
        public int serviceState;

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            this.serviceState = serviceState.getState();
        }
    }
}
