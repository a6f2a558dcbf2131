package com.jalteren.sdk.stats.providers;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.telemetry.StatsData;
import com.jalteren.sdk.utils.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the most recent location fix. Every value falls back to a default when no fix has
 * arrived.
 */
public class LocationProvider extends StatsProvider {

    public final static Logger LOGGER = LoggerFactory.getLogger(LocationProvider.class);

    /**
     * location stays null until the first callback.
     */
    public class GeolocationListener implements IOnGeolocationChangeListener {

        public Location location;

        @Override
        public final void onGeolocationChange(Location location) {

            GeolocationListener.this.location = location;
        }
    }

    public PlayServicesLocationSource geolocator;

    public GeolocationListener listener = new GeolocationListener();

    public LocationProvider(final Context context, AndroidIdSource config, DeviceIdProvider host) {
        super(context, config, host);
    }

    @Override
    public void start() {

        // Without fine location permission, no source is activated and snapshots report zeros,
        // with "la" as -1.
        if (Security.hasPermission(config.context, Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (geolocator == null) {
                geolocator = new PlayServicesLocationSource(context, "stats");
            }

            geolocator.setPriority(Integer.valueOf(105));
            geolocator.activate(listener);
        }
    }

    @Override
    public void stop() {

        if (geolocator != null) {

            geolocator.deactivate();
            // Both are cleared so a later start builds a new source. Until then, snapshot sees a
            // null listener and reports the defaults.
            geolocator = null;
            listener = null;
        }
    }

    @Override
    public void snapshot(StatsData stats) {

        Location loc = this.listener == null ? null : this.listener.location;

        double lat = loc == null ? 0.0d : loc.getLatitude();
        double lon = loc == null ? 0.0d : loc.getLongitude();
        float horizontalAccuracy = loc == null ? 0 : loc.getAccuracy();
        // metres per second to miles per hour
        float speed = loc == null || !loc.hasSpeed() ? 0 : loc.getSpeed() * 2.2369363f;
        double altitude = loc == null || !loc.hasAltitude() ? 0d : loc.getAltitude();
        float bearing = loc == null || !loc.hasBearing() ? 0 : loc.getBearing();
        // Age of the fix in nanoseconds, measured on the elapsed-realtime clock so that wall-clock
        // changes do not affect it.
        long lastAction = loc == null ? -1 : SystemClock.elapsedRealtimeNanos() - loc.getElapsedRealtimeNanos();

        stats.values.put("lat", lat);
        stats.values.put("lon", lon);
        stats.values.put("ha", horizontalAccuracy);
        // Vertical accuracy is only reported on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stats.values.put("va", loc == null ? 0f : loc.getVerticalAccuracyMeters());
        }
        stats.values.put("sp", speed);
        stats.values.put("alt", altitude);
        stats.values.put("ber", bearing);
        stats.values.put("la", lastAction);
    }
}
