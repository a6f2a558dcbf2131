package com.jalteren.sdk.geolocation;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.WakefulJobService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job service that turns a geofencing intent into local broadcasts carrying the triggering
 * location, one for each triggering geofence request id.
 */
public class GeofenceService extends WakefulJobService {

    private static final Logger logger = LoggerFactory.getLogger(GeofenceService.class);

    public GeofenceBroadcastRelay geofenceBroadcaster;

    public GeofenceService() {
    }

    /**
     * Handles incoming intents.
     *
     * @param intent The Intent to be processed.
     */
    @Override
    public void processIntent(Intent intent) {
        if (geofenceBroadcaster == null) {
            geofenceBroadcaster = new GeofenceBroadcastRelay(this);
        }
        // fromIntent reads the error code (-1 for none), the transition (only enter 1, exit 2 and
        // dwell 4 are kept, any other becomes -1), the triggering geofences and location.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.getErrorCode() != -1) { // an error is reported
            return;
        }
        /*
          Get the transition type.
         */
        int transitionType = event.getGeofenceTransition();
        Location triggeredLocation = event.getTriggeringLocation();
        // Without a triggering location there is nothing to put in the broadcasts, so the event is
        // dropped.
        if (triggeredLocation == null) {
            return;
        }
        //Get the geofences that were triggered.
        List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
        List<String> geofenceIds = new ArrayList<>();
        // A null or empty geofence list gives an empty id list and no broadcasts.
        if (triggeringGeofences != null) {
            if (!triggeringGeofences.isEmpty()) {
                for (Geofence geofence : triggeringGeofences) {
                    geofenceIds.add(geofence.getRequestId());
                }
            }
        }
        /*
          Test that the reported transition was of interest.
         */
        CollectionUtils.IFunction<String, Void> action = null;
        switch (transitionType) {
            case 1: // enter
                // Each request id gets its own action string, so only receivers registered for
                // that id and transition are reached.
                action = (requestId) -> {
                    geofenceBroadcaster.broadcastLocation(GeofenceBroadcastRelay.enterAction(requestId), triggeredLocation);
                    return null;
                };
                break;
            case 2: // exit
                action = (requestId) -> {
                    geofenceBroadcaster.broadcastLocation(GeofenceBroadcastRelay.exitAction(requestId), triggeredLocation);
                    return null;
                };
                break;
            case 4: // dwell
                action = (requestId) -> {
                    geofenceBroadcaster.broadcastLocation(GeofenceBroadcastRelay.dwellAction(requestId), triggeredLocation);
                    return null;
                };
                break;
        }


        /*
         * If the transition is of interest, broadcast it for each geofence.
         */
        if (action != null) {
            for (String id: geofenceIds) {
                action.apply(id);
            }
        }
        String triggeredLocationText = triggeredLocation.getLatitude() + ":" +
                triggeredLocation.getLongitude();
        String geofencesText = TextUtils.join(", ", geofenceIds);
    }
}
