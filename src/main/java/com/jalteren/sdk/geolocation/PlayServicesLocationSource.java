/*
 * Supplies fused location updates and geofence registration through Play services for one instance
 * tag. activate stores the listener weakly and connects the client; ConnectedListener then starts
 * updates and submits the queued geofences. Updates are requested to a broadcast PendingIntent on
 * a persisted per-tag action and caught by LocationChangeReceiver, which forwards each location or
 * calls deactivate once the listener or request is gone. Changing the priority restarts updates by
 * removing the current request and rebuilding it in the removal callback.
 */
package com.jalteren.sdk.geolocation;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.SdkConfigSection;
import com.jalteren.sdk.utils.ContextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class PlayServicesLocationSource implements IGeolocationSource {

    public final Context context;
    public final ActionNameStore preferences;
    /**
     * Handles connection state only; the add, remove and request calls each get their own client
     * from LocationServices.
     */
    public final GoogleApiClient apiClient;
    public final LocationUpdatesClient locationUpdates;
    public final Logger logger;
    public final CopyOnWriteArrayList<Geofence> geofences;
    public final CopyOnWriteArrayList<String> pendingRemovals;

    /**
     * Picks the path in startLocationUpdates: when set, that method restarts; when null, it builds
     * a new request. activate also returns early while it is set.
     */
    public LocationRequest locationRequest;
    public PendingIntent pendingIntent;
    /**
     * The no-power priority is the default. Deactivate restores it, and setPriority falls back to it
     * when given null.
     */
    public int priority = LocationRequest.PRIORITY_NO_POWER;
    public long refreshInterval;
    public long maxInterval;
    public long fastestInterval;
    /**
     * Held weakly, so the source never keeps the listener alive. It is non-null between activate
     * and deactivate, and that gates reconnecting on suspension and restarting in setPriority.
     */
    public WeakReference<IOnGeolocationChangeListener> listenerRef;
    public String instanceTag;
    public LocationChangeReceiver receiver;

    public PlayServicesLocationSource(Context context, String instanceTag) {
        this(context, instanceTag, new ActionNameStore(context));
    }

    private PlayServicesLocationSource(Context context, String instanceTag, ActionNameStore storage) {
        SdkConfigSection config = JalterenCore.configuration.sdkComponents.locationSourceConfig.get();
        this.geofences = new CopyOnWriteArrayList<>();
        this.pendingRemovals = new CopyOnWriteArrayList<>();
        // A null or whitespace-only tag throws IllegalArgumentException; TextUtils.isEmpty treats
        // null as empty, so trim is never called on null.
        if (TextUtils.isEmpty(instanceTag) || TextUtils.isEmpty(instanceTag.trim())) {
            throw new IllegalArgumentException("instanceTag");
        }
        this.context = context.getApplicationContext();
        this.instanceTag = instanceTag.trim();
        this.preferences = storage;
        // When the settings give no value, the refresh interval is 60000 ms and the max wait is
        // 2000 ms; the fastest interval is fixed at 360000 ms.
        refreshInterval = config.getSetting("RefreshInterval").asLong().getOrDefault(TimeUnit.SECONDS.toMillis(60));
        this.maxInterval = config.getSetting("MaxInterval").asLong().getOrDefault(TimeUnit.SECONDS.toMillis(2));
        this.fastestInterval = TimeUnit.MINUTES.toMillis(6);
        logger = LoggerFactory.getLogger(PlayServicesLocationSource.class.getName() + " [" + this.instanceTag + "]");

        locationUpdates = new LocationUpdatesClient(logger, this.context);
        ConnectedListener connectedListener = new ConnectedListener(this);
        ConnectionFailedListener connectionFailedListener = new ConnectionFailedListener(this);
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.locationUpdates.context);
        builder.addConnectionCallbacks(connectedListener);
        builder.addOnConnectionFailedListener(connectionFailedListener);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
    }

    /**
     * Each queued geofence goes in its own request with an enter initial trigger, so a device
     * already inside a fence gets an enter transition at once.
     */
    @SuppressLint("MissingPermission")
    public final synchronized void addGeofences() {
        if (geofences.isEmpty()) {
            return;
        }

        for (Geofence geofence : geofences) {

            // one request per geofence
            List<Geofence> candidates = Collections.singletonList(geofence);
            // initial trigger 1
            final GeofencingRequest request = new GeofencingRequest.Builder()
                    .addGeofences(candidates).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).build();
            Intent intent = new Intent(context, GeofenceService.class);
            // The request code is the request id's hash, so ids with different hashes get separate
            // PendingIntents to GeofenceService. On API 31+ the intent is mutable so Play services
            // can add the extras that GeofencingEvent.fromIntent reads.
            PendingIntent pi = PendingIntent.getService(context, geofence.getRequestId().hashCode(), intent,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            GoogleApi<?> client = LocationServices.getGeofencingClient(context);
            GoogleApiClient apiclient = client.asGoogleApiClient();
            Task<Void> task = PendingResultUtil.toVoidTask(LocationServices.GeofencingApi.addGeofences(apiclient, request, pi));
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> completedTask) {
                    // completion state is read but not reported further
                    completedTask.isSuccessful();
                }
            });
        }
        // The queue is cleared whatever the outcome, so a failed add is not retried on the next
        // connection.
        geofences.clear();
    }

    /**
     * When a request is already active, only the listener changes. Otherwise the connection leads
     * to ConnectedListener, which starts updates.
     */
    public void activate(IOnGeolocationChangeListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        if (locationRequest != null) {
            return;
        }
        if (!apiClient.isConnecting() && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    /**
     * Removes all queued ids in one call, using a copy of the queue; the queue is cleared without
     * waiting for the result.
     */
    public final synchronized void removeGeofences() {
        if (pendingRemovals.isEmpty()) {
            return;
        }
        List<String> list = new ArrayList<>(pendingRemovals);
        final GoogleApi<?> client = LocationServices.getGeofencingClient(context);
        final GoogleApiClient apiclient = client.asGoogleApiClient();
        Task<Void> task = PendingResultUtil.toVoidTask(LocationServices.GeofencingApi.removeGeofences(apiclient, list));
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> completedTask) {
                // completion state is read but not reported further
                completedTask.isSuccessful();
            }
        });
        pendingRemovals.clear();
    }

    /**
     * Runs in two passes. With a request active, it removes that request; when removal succeeds,
     * the callback clears local state and calls this method again to build a new request. A failed
     * removal leaves the old request in place.
     */
    public synchronized void startLocationUpdates() {

        if (this.locationRequest != null) {
            // remove the current request first, then start again
            RemovalCallback removalCallback = (isRemoved) -> {
                if (!isRemoved) {
                    return;
                }

                if (this.receiver != null) {
                    ContextUtils.unregisterReceiverSafely(this.context, this.receiver);
                }

                if (this.pendingIntent != null) {
                    this.pendingIntent.cancel();
                    this.pendingIntent = null;
                }

                // Notes: listener is kept by purpose
                this.locationRequest = null;
                startLocationUpdates();
            };
            // removeUpdates returns without calling the callback when apiClient.isConnected() is false, and
            // then no restart happens.
            this.locationUpdates.removeUpdates(this.apiClient, this.pendingIntent, removalCallback);
            return;
        }

        // With the defaults, the request asks for an update every 60000 ms, none faster than
        // 360000 ms apart, batched for up to 2000 ms.
        LocationRequest request = new LocationRequest();

        request.setMaxWaitTime(this.maxInterval);

        request.setPriority(this.priority);

        // defines refresh rate
        request.setInterval(this.refreshInterval);

        long fastestInterval = this.fastestInterval;
        request.setFastestInterval(fastestInterval);

        // The action is persisted per tag, so the receiver filter and the broadcast intent below
        // always use the same action.
        String actionName = this.preferences.getActionName(this.instanceTag);

        LocationChangeReceiver receiver = new LocationChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionName);

        Intent intent = new Intent(actionName);
        intent.setPackage(context.getPackageName());
        // Every tag uses request code 0, yet each tag still gets its own PendingIntent because the
        // action differs. On API 31+ the intent is mutable so the fused provider can attach
        // LocationResult extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        this.locationRequest = request;
        this.pendingIntent = pendingIntent;
        this.receiver = receiver;

        // From API 33 the exported flag is passed explicitly; with not-exported, only this app's
        // broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

        int priority = locationRequest.getPriority();
        long interval = locationRequest.getInterval();
        float displacement = locationRequest.getSmallestDisplacement();
        boolean x = locationRequest.isFastestIntervalExplicitlySet();

        // Once reconnected, ConnectedListener calls this method again. Because locationRequest is
        // already set, that call removes and rebuilds the request.
        if (!apiClient.isConnected()) {
            // reconnect; updates are requested again once connected
            apiClient.reconnect();
            return;
        }
        NoOpRemovalCallback noOpCallback = new NoOpRemovalCallback();
        if (apiClient.isConnected()) {
            try {
                GoogleApi<?> client = LocationServices.getFusedLocationProviderClient(locationUpdates.context);
                GoogleApiClient apiclient = client.asGoogleApiClient();
                Task<Void> task = PendingResultUtil.toVoidTask(LocationServices.FusedLocationApi.
                        requestLocationUpdates(apiclient, this.locationRequest, this.pendingIntent));
                // The no-op callback means the request's result goes unused. An
                // IllegalStateException is swallowed, and the request, receiver and intent stay
                // set.
                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new RemovalCompleteListener(locationUpdates, noOpCallback));
            } catch (IllegalStateException ex) {
                // ignored
            }
        }
    }

    /**
     * Local teardown always runs first. The removal call and the client call in its callback run
     * only when apiClient.isConnected() is true.
     */
    public void deactivate() {
        // Captured before teardown so the removal below targets the intent the fused provider was
        // given.
        PendingIntent removedIntent = this.pendingIntent;

        if (this.receiver != null) {
            ContextUtils.unregisterReceiverSafely(context, this.receiver);
            this.receiver = null;
        }

        if (this.pendingIntent != null) {
            this.pendingIntent.cancel();
            this.pendingIntent = null;
        }

        this.locationRequest = null;
        listenerRef = null;
        priority = LocationRequest.PRIORITY_NO_POWER;

        if (!apiClient.isConnected()) {
            return;
        }
        // The removal result is ignored; the client disconnects after either success or failure.
        RemovalCallback removalCallback = (isRemoved) -> {
            apiClient.disconnect();
        };
        locationUpdates.removeUpdates(apiClient, removedIntent, removalCallback);
    }


    /**
     * Null means the no-power default. Any value other than the four listed priorities returns
     * with nothing changed; for example, 999 keeps the current priority.
     */
    public void setPriority(Integer priority) {
        // fall back to the default priority
        if (priority == null) {
            priority = LocationRequest.PRIORITY_NO_POWER;
        }

        // supported location request priorities
        switch (priority) {
            case LocationRequest.PRIORITY_NO_POWER:
            case LocationRequest.PRIORITY_LOW_POWER:
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                break;
            default:
                return;
        }

        // The Integer unboxes against the int field, so this compares values; an unchanged
        // priority causes no restart.
        if (this.priority == priority) {
            return;
        }
        this.priority = priority;
        // Without a listener, only the stored value changes, and the next request built after
        // activate uses it.
        if (listenerRef == null) {
            return;
        }

        startLocationUpdates();
    }

    /**
     * Receives whether a location-update task succeeded; it serves removals and, through
     * NoOpRemovalCallback, update requests.
     */
    public interface RemovalCallback {
        void onResult(boolean isOk);
    }

    /**
     * Location callbacks dispatcher
     */
    public final class LocationChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // extractResult gives null for intents that carry no location result, and those are
            // ignored.
            LocationResult result = LocationResult.extractResult(intent);
            if (result == null) {
                return;
            }
            for (Location location : result.getLocations()) {
                if (location == null) {
                    continue;
                }

                // A null request means deactivate already ran; each location in the batch calls
                // deactivate again and is not delivered.
                if (locationRequest == null) {
                    deactivate();
                    continue;
                }

                location.getProvider();
                int mode = locationRequest.getPriority();

                // The listener is read for each location, so one that is collected mid-batch stops
                // delivery and deactivates the source.
                IOnGeolocationChangeListener listener = listenerRef != null ? listenerRef.get() : null;
                if (listener != null) {
                    listener.onGeolocationChange(location);
                } else {
                    // Deactivate receiver if no listener
                    deactivate();
                }
            }
        }
    }

    public static class LocationUpdatesClient {
        public final Logger logger;
        public final Context context;

        public LocationUpdatesClient(Logger logger, Context context) {
            this.logger = logger;
            this.context = context;
        }

        /**
         * The callback runs on the main thread once the remove task completes. It is never called
         * when the client is disconnected or when an IllegalStateException is swallowed.
         */
        public void removeUpdates(GoogleApiClient apiClient, PendingIntent pendingIntent, RemovalCallback removalCallback) {
            if (!apiClient.isConnected()) {
                return;
            }

            try {
                GoogleApi<?> client = LocationServices.getFusedLocationProviderClient(context);
                GoogleApiClient apiclient = client.asGoogleApiClient();
                Task<Void> task = PendingResultUtil.toVoidTask(
                        LocationServices.FusedLocationApi.
                                removeLocationUpdates(apiclient, pendingIntent));
                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new RemovalCompleteListener(this, removalCallback));
            } catch (IllegalStateException ex) {
                // ignored
            }
        }
    }

    /**
     * Action name store
     */
    public static class ActionNameStore {
        public final SharedPreferences prefs;

        public ActionNameStore(Context context) {
            this.prefs = context.getSharedPreferences("LocationSourcePreferences", Context.MODE_PRIVATE);
        }

        public void putActionName(String instanceTag, String actionName) {
            String settingName = instanceTag + "_intent_action_name";
            this.prefs.edit().putString(settingName, actionName).apply();
        }

        /**
         * A fresh candidate is built on every call, e.g. "main_12345.LOCATION_CHANGED_ACTION" for
         * tag "main". Masking with Integer.MAX_VALUE clears the sign bit, so a hash of -5 becomes
         * 2147483643.
         */
        public String getActionName(String instanceTag) {
            String settingName = instanceTag + "_intent_action_name";
            String defaultActionName = String.format(Locale.US, "%s_%d",
                    instanceTag,
                    UUID.randomUUID().hashCode() & Integer.MAX_VALUE) + ".LOCATION_CHANGED_ACTION";

            // A stored null or empty value is replaced and persisted; any other stored value is
            // returned, so the action stays the same across process restarts.
            if (prefs.contains(settingName)) {
                String actionName = this.prefs.getString(settingName, null);
                if (TextUtils.isEmpty(actionName)) {
                    actionName = defaultActionName;
                    putActionName(instanceTag, defaultActionName);
                }
                return actionName;
            }

            putActionName(instanceTag, defaultActionName);
            return defaultActionName;
        }
    }
}
