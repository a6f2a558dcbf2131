/*
 * Application class that keeps a static instance for the rest of the app. At launch it sets
 * push-topic subscriptions, a Mixpanel instance, an airplane-mode receiver that only logs, the
 * Jalteren SDK when location permission is held, and a launch counter in default shared
 * preferences. The Google Analytics tracker is made on the first getTracker call.
 */
package com.melnerio.consumer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.melnerio.abm.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import app.parkings.ConfigPrefs;
import app.permission.LocationPermissions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the entry point for execution on app launch
 */
public class MelnerioApplication extends MultiDexApplication {
    /**
     * Set in the constructor, so it exists before onCreate; MapHelper reads strings and saves
     * preferences through it.
     */
    public static MelnerioApplication instance;

    /**
     * This is lazily created when calling {@link #getTracker()}
     */
    public Tracker tracker;

    /**
     * Assigned in onCreate; null before then.
     */
    public static MixpanelAPI mixpanel;

    public final Logger logger = LoggerFactory.getLogger(MelnerioApplication.class);

    /**
     * Reads the global setting, treating a missing value as 0, meaning off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public MelnerioApplication() {
        super();
        instance = this;
    }

    /**
     * Checks for location permissions and initializes the JALTEREN SDK if necessary
     */
    public void initJalteren() {
        // Without location permission nothing happens.
        if (LocationPermissions.hasLocationPermissions(this)) {
            // Must load before jalterenSpotsCollectEnabled is read just below.
            ConfigPrefs.loadPreferences(this, false);
            // Initializes when the SDK is not yet initialized, or again when its spot-tracking
            // setting differs from the stored preference: tracking available with a preference of
            // false re-initializes with tracking off.
            if (!JalterenCore.isInitialized()
                    || JalterenCore.getConfiguration().isSpotTrackingAvailable()
                    != ConfigPrefs.jalterenSpotsCollectEnabled) {
                // A new ready listener is added on each (re)initialization, before initialize is
                // called.
                JalterenCore.addOnJalterenReadyListener(
                        () -> logger.trace("Jalteren initialized"));
                try {
                    Configuration.Builder builder = new Configuration.Builder(this);
                    builder.spotTrackingEnabled(ConfigPrefs.jalterenSpotsCollectEnabled);
                    JalterenCore.initialize(this.getApplicationContext(), builder.build());
                } catch (SecurityException e) {
                    logger.error("Failed to initialize Jalteren SDK - "
                            + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void onCreate() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_production_channel));
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.firebase_debug_channel));
        } catch (IllegalStateException e) {
            // Messaging is not available; go on without it
        }

        mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixPanelProjectKey));
        IntentFilter airplaneIntentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast only reports a change, so the current state is read back from
                // settings and only turning it on is logged.
                if (isAirplaneModeOn(context)) {
                    logger.trace(getString(R.string.airplane_mode_message));
                }
            }
        };
        registerReceiver(airplaneReceiver, airplaneIntentFilter);
        initJalteren();
        super.onCreate();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance);
        SharedPreferences.Editor e = pref.edit();
        // Each onCreate adds one to sessionCount, starting from 0 when absent; commit writes
        // synchronously.
        e.putInt("sessionCount", pref.getInt("sessionCount", 0) + 1);
        e.commit();
    }

    /**
     * synchronized so concurrent first calls create only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }

        return tracker;
    }
}
