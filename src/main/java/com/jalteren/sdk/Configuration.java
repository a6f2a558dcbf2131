/*
 * Holds the app and device identity and the feature flags for the SDK, built by the nested Builder
 * from manifest meta-data, package info and the device's Android ID. The Builder constructor fills
 * defaults and looked-up values. build() rejects a missing app key or app id, can register the
 * components, and copies the fields into a Configuration. The vehicle id is created on the first
 * getVehicleId() call. After that, a runnable on the main looper replaces it each night at 03:00
 * and reschedules itself while JalterenCore reports initialized. Missing required values raise
 * ConfigurationException, whose numeric codes get their message text in its static block.
 */
package com.jalteren.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalteren.sdk.config.MobileStatsConfig;
import com.jalteren.sdk.config.NetworkingConfig;
import com.jalteren.sdk.config.SdkComponents;
import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.utils.UserPreferences;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines configuration data used for accessing JALTEREN data services.
 */
public class Configuration {

    public static final Logger LOGGER = LoggerFactory.getLogger(Configuration.class);

    /**
     * Application key read from the manifest meta-data.
     */
    public final String appKey;

    /**
     * Application Id
     */
    public final String appId;

    /**
     * Application package name and version code.
     */
    public final String appVersion;

    /**
     * Application package name
     */
    public final String packageName;

    /**
     * Device identifier derived from the Android ID.
     */
    public final String deviceId;

    /**
     * Random vehicle identifier, regenerated every night.
     */
    public String vehicleId;

    public final boolean debugLogging;

    public final boolean mobileStatsEnabled;

    /**
     * The base Jalteren sdk components.
     */
    public final SdkComponents sdkComponents;

    public final boolean analyticsEnabled;

    public final boolean cacheEnabled;

    /**
     * Indicates whether spot tracking is enabled.
     */
    public final boolean spotTrackingEnabled;

    public final boolean offlineMode;

    public final boolean networkingEnabled;

    /**
     * Copies each value from the builder once; vehicleId is not set here and stays null until
     * getVehicleId() first generates it.
     */
    public Configuration(final Builder builder) {
        appKey = builder.appKey;
        appId = builder.appId;
        appVersion = builder.appVersion;
        packageName = builder.packageName;
        deviceId = builder.deviceId;
        debugLogging = builder.debugLogging;
        mobileStatsEnabled = builder.sessionEnabled;
        networkingEnabled = builder.analyticsEnabled;
        analyticsEnabled = builder.telemetryEnabled;
        cacheEnabled = builder.experimentalEnabled;
        spotTrackingEnabled = builder.spotTrackingEnabled;

        sdkComponents = builder.sdkComponents;

        this.offlineMode = builder.offlineMode;
    }

    /**
     * Validates the device or installation identifier and returns a new random vehicle Id.
     *
     * @return generated vehicle Id
     */
    public String generateVehicleId() {
        String uniqueId = null;

        // Without a device id, an installation id is kept in UserPreferences under
        // installation_id_hash. It is created as a random UUID and committed on first use, so
        // later calls reuse it; if preferences are not set up, uniqueId stays null.
        if (TextUtils.isEmpty(deviceId)) {
            if (UserPreferences.preferences != null) {
                uniqueId = UserPreferences.preferences.getString("installation_id_hash", null);

                if (TextUtils.isEmpty(uniqueId)) {
                    uniqueId = UUID.randomUUID().toString();
                    UserPreferences.editor.putString("installation_id_hash", uniqueId);
                    UserPreferences.editor.commit();
                }
            }
        } else {
            uniqueId = deviceId;
        }

        // Parsing only checks that uniqueId has UUID form, and a malformed value makes
        // UUID.fromString throw IllegalArgumentException. The parsed value is discarded, and the
        // returned id is a fresh random UUID unrelated to it, so each call yields a different
        // value.
        UUID.fromString(uniqueId);
        return UUID.randomUUID().toString();
    }

    /**
     * Update vehicle ID at night
     */
    public void scheduleVehicleIdRefresh() {
        Date now = new Date();
        // The calendar starts from the current instant and is moved to 03:00:00 on the same local
        // date, which becomes the target time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.set(Calendar.HOUR_OF_DAY, 3);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // schedule for the next day if now after the trigger time
        if (now.after(cal.getTime())) {
            // Example: at 22:15 today's 03:00 has passed, so the target moves to tomorrow 03:00
            // and the delay is about 4 h 45 min; at 01:00 the target stays today and the delay is
            // about 2 h.
            cal.add(Calendar.DATE, 1);
        }

        // Each run reschedules itself only while JalterenCore is initialized, so the chain stops
        // after the SDK shuts down.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread through the handler below and replaces the id that later
                // getVehicleId() calls return.
                vehicleId = generateVehicleId();
                if (JalterenCore.isInitialized()) {
                    scheduleVehicleIdRefresh();
                }
            }
        };

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Delay in milliseconds from now to the target, at most about one day because of the check
        // above.
        long timeoutMs = cal.getTimeInMillis() - now.getTime();
        mainHandler.postDelayed(r, timeoutMs);
    }

    public MobileStatsConfig getMobileStatsConfig() {
        return sdkComponents.mobileStats.getConfig();
    }

    public NetworkingConfig getNetworkingConfig() {
        return sdkComponents.networking.getConfig();
    }

    /**
     * Gets vehicle identifier.
     *
     * @return vehicle identifier
     */
    public String getVehicleId() {
        // Creates the id only on first access and starts the nightly refresh chain only then, so a
        // Configuration whose vehicle id is never read schedules no handler work.
        if (vehicleId == null) {
            vehicleId = generateVehicleId();
            scheduleVehicleIdRefresh();
        }

        return vehicleId;
    }

    /**
     * Indicates if spot tracking is available.
     *
     * @return true if spot tracking is available.
     */
    public boolean isSpotTrackingAvailable() {
        return spotTrackingEnabled;
    }

    /**
     * Builds a {@link Configuration} from the application manifest and device data.
     */
    public static final class Builder {
        public final Context context;
        public final SdkComponents sdkComponents;
        public final DeviceIdProvider deviceIdProvider;
        public String appKey;
        public String appId;
        public String appVersion;
        public String packageName;
        public String deviceId;
        public boolean optionalFeatureEnabled;
        public boolean defaultFeatureEnabled;
        public boolean additionalFeatureEnabled;
        public boolean debugLogging;
        public boolean sessionEnabled;
        public boolean analyticsEnabled;
        public boolean telemetryEnabled;
        public boolean experimentalEnabled;
        public boolean spotTrackingEnabled;
        public boolean registerComponents;
        public boolean offlineMode;
        public int calendarNotificationTime;

        /**
         * Defaults are assigned before the lookups so that a failed lookup leaves a known value:
         * appVersion stays unknown, and spot tracking and component registration stay on.
         */
        public Builder(final Context context) {
            SdkComponents components = new SdkComponents(context);
            DeviceIdProvider idProvider = new DeviceIdProvider(context, new AndroidIdSource(context));
            appVersion = "unknown";
            defaultFeatureEnabled = true;
            analyticsEnabled = true;
            telemetryEnabled = true;
            experimentalEnabled = false;
            spotTrackingEnabled = true;
            registerComponents = true;
            calendarNotificationTime = 10;
            this.context = context;
            sdkComponents = components;
            deviceIdProvider = idProvider;

            try {
                // If the manifest has no meta-data bundle, metaData is null and the resulting
                // exception is caught, so appKey and appId stay null.
                ApplicationInfo applicationInfo = this.context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appKey = applicationInfo.metaData.getString("com.jalteren.appKey");
                appId = applicationInfo.metaData.getString("com.jalteren.appId");
            } catch (Exception e) {
                // missing values are reported by build()
            }

            try {
                packageName = this.context.getPackageName();
            } catch (Exception e) {
                // package name stays unset
            }

            try {
                PackageInfo packageInfo = this.context.getPackageManager()
                        .getPackageInfo(this.context.getPackageName(), 0);
                // Example: package com.example.app with versionCode 42 gives com.example.app.42.
                appVersion = String.format("%1$s.%2$s", packageInfo.packageName,
                        Integer.valueOf(packageInfo.versionCode));
            } catch (Exception e) {
                // default version stays
            }

            String androidId = Settings.Secure.getString(this.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UUID uuid;
            // fall back to the provider's id when no usable Android ID is available
            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                // A name-based UUID built from the UTF-8 bytes, so the same Android ID always maps
                // to the same deviceId across launches.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(AppConstants.UTF8_CHARSET));
            } else {
                String fallbackId = deviceIdProvider.getDeviceId();
                if (!TextUtils.isEmpty(fallbackId)) {
                    uuid = UUID.nameUUIDFromBytes(fallbackId.getBytes(AppConstants.UTF8_CHARSET));
                } else {
                    uuid = null;
                }
            }

            // When neither source gives an id, deviceId stays null and generateVehicleId() falls
            // back to the stored installation id.
            if (uuid != null) {
                deviceId = uuid.toString();
            }

            optionalFeatureEnabled = false;
            additionalFeatureEnabled = false;
            debugLogging = false;
            analyticsEnabled = true;
            offlineMode = false;
        }

        public Configuration build() {
            // appKey is checked before appId, so a builder that is missing both reports code
            // 15001.
            if (TextUtils.isEmpty(appKey)) {
                throw new ConfigurationException(15001);
            }
            if (TextUtils.isEmpty(appId)) {
                throw new ConfigurationException(15002);
            }
            if (registerComponents) {
                // The config source's listener list gets a WeakReference, so that entry alone does
                // not keep sdkComponents reachable.
                sdkComponents.configSource.get().listeners.add(new WeakReference<>(sdkComponents));
                ComponentRegistry.components.add(sdkComponents);
            }
            return new Configuration(this);
        }

        /**
         * Returns this so the call can be chained before build().
         */
        public Builder spotTrackingEnabled(final boolean enabled) {
            this.spotTrackingEnabled = enabled;
            return this;
        }
    }

    public static final class ConfigurationException extends JalterenException {
        static {
            // Runs once when the class is first initialized, so the codes thrown by build() have
            // text in the MESSAGES map.
            MESSAGES.put(15001, "Application key is not set.");
            MESSAGES.put(15002, "Application ID is not set.");
            MESSAGES.put(15003, "Default calendar notification time must be between 0 and 60.");
        }

        public ConfigurationException(final int code) {
            super(code);
        }

        public ConfigurationException(final String message, final int code) {
            super(message, code);
        }
    }
}
