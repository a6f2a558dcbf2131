package com.jalteren.sdk;

import com.google.android.gms.location.LocationRequest;
import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;

import com.jalteren.sdk.utils.ModelUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that accumulates all location data from available sources
 */
public class GeolocationController implements IOnGeolocationChangeListener, IGeolocationController
{

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GeolocationController.class);

    /**
     * Current latest location.
     */
    public Location lastLocation;

    public Integer priority;

    /**
     * Indicates whether location tracking is active.
     */
    public boolean trackingActive;

    public boolean shuttingDown;

    /**
     * Current Geolocation source
     */
    public IGeolocationSource locationSource;

    /**
     * synchronizes the changing of the Geolocation Source field
     */
    public final ReentrantLock lock = new ReentrantLock();

    /**
     * Singleton instance of geolocation controller.
     */
    public static GeolocationController instance;

    /**
     * Listeners that subscribed for one time only
     */
    public ConcurrentLinkedQueue<IOnGeolocationChangeListener> oneShotListeners
            = new ConcurrentLinkedQueue<IOnGeolocationChangeListener>();

    /**
     * Listeners that subscribed for all location changes
     */
    public ConcurrentLinkedQueue<IOnGeolocationChangeListener> listeners
            = new ConcurrentLinkedQueue<IOnGeolocationChangeListener>();

    /**
     * Use {@link GeolocationController#getInstance()} to get the shared instance.
     */
    public GeolocationController() {
        // No source exists yet, so this only records the no-power priority and the tracking flag. A
        // source set later picks both up in setLocationSource().
        setPriority(LocationRequest.PRIORITY_NO_POWER);
        startLocationTracking();
    }

    /**
     * Singleton method to get instance of geolocation controller.
     *
     * @return the instance
     */
    public static GeolocationController getInstance() {
        if (instance == null) {
            instance = new GeolocationController();
        }
        return instance;
    }

    /**
     * Add location change listener.
     *
     * @param listener the listener
     * @return true, if successful
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean addOnGeolocationChangeListener(final IOnGeolocationChangeListener listener) {
        boolean result = false;

        // Null and already registered listeners are rejected, and the method then returns false.
        if (listener != null && !listeners.contains(listener)) {
            result = listeners.add(listener);
        }

        return result;
    }

    @Override
    public void onGeolocationChange(final Location location) {
        // A null location is ignored and the previous lastLocation is kept.
        if (location == null) {
            return;
        }

        if (location.hasBearing()) {
            location.getBearing();
        } else if (lastLocation != null) {
            ModelUtils.getBearing(lastLocation, location);
        }

        lastLocation = location;

        // One-shot listeners are notified before persistent ones and are then removed, so each
        // gets at most one update.
        if (!oneShotListeners.isEmpty()) {
            for (IOnGeolocationChangeListener listener : oneShotListeners) {
                listener.onGeolocationChange(lastLocation);
            }

            oneShotListeners.clear();
        }

        if (!listeners.isEmpty()) {
            for (IOnGeolocationChangeListener listener : listeners) {
                listener.onGeolocationChange(lastLocation);
            }
        }
    }

    /**
     * Every source must be a PlayServicesLocationSource, otherwise the casts throw. The old source
     * is deactivated and the stored priority is reapplied. The new source is activated only while
     * tracking is active.
     */
    public void setLocationSource(final IGeolocationSource source) {
        lock.lock();

        try {
            if (locationSource != null) {
                ((PlayServicesLocationSource) locationSource).deactivate();
            }

            locationSource = source;
            setPriority(priority);

            if (trackingActive && locationSource != null) {
                ((PlayServicesLocationSource) locationSource).activate(this);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The priority is stored even with no source. The reentrant lock lets setLocationSource() call
     * this while already holding it.
     */
    public void setPriority(Integer priority) {
        lock.lock();
        try {
            this.priority = priority;
            if (locationSource instanceof PlayServicesLocationSource) {
                ((PlayServicesLocationSource) locationSource).setPriority(priority);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void shutdown() {
        shuttingDown = true;
        // The flag is cleared before the final setLocationSource(null), so nothing gets activated
        // during shutdown.
        trackingActive = false;
        lock.lock();

        try {
            if (locationSource != null) {
                ((PlayServicesLocationSource) locationSource).deactivate();
            }
        } finally {
            lock.unlock();
        }

        lastLocation = null;
        // Because the priority is cleared first, setLocationSource(null) below passes null to
        // setPriority().
        priority = null;
        oneShotListeners.clear();
        listeners.clear();
        setLocationSource(null);
    }

    public void startLocationTracking() {
        // The flag is set even without a source, so a source installed later is activated at once.
        trackingActive = true;
        lock.lock();
        try {
            if (locationSource != null) {
                ((PlayServicesLocationSource) locationSource).activate(this);
            }
        } finally {
            lock.unlock();
        }
    }
}
