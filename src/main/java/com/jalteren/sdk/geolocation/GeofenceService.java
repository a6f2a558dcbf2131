package com.jalteren.sdk.geolocation;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.internal.location.zzbh;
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
        geofenceBroadcaster = new GeofenceBroadcastRelay(this);
    }

    /**
     * Handles incoming intents.
     *
     * @param intent The Intent to be processed.
     */
    @Override
    public void processIntent(Intent intent) {
        g.i.a.b.m.g_2 event;
        if (intent == null) {
            event = null;
        } else {
            // -1 means no error code. Any other value makes the method return at the error check
            // without broadcasting anything.
            int errorCode = intent.getIntExtra("gms_error_code", -1);
            int transition = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
            // only enter (1), exit (2) and dwell (4) are valid transitions
            if (transition == -1 || transition != 1 && transition != 2 && transition != 4) {
                // Any other transition value becomes -1. That matches no case in the switch below,
                // so nothing is broadcast for it.
                transition = -1;
            }
            ArrayList<?> serializedGeofences = (ArrayList<?>) intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
            ArrayList<g.i.a.b.m.d_2> geofences;
            if (serializedGeofences == null) {
                geofences = null;
            } else {
                geofences = new ArrayList<>(serializedGeofences.size());
                for (Object serialized : serializedGeofences) {
                    // Each list entry is cast to byte[] and decoded with zzbh.zza, keeping the
                    // order of the intent's list.
                    geofences.add(zzbh.zza((byte[]) serialized));
                }
            }
            Location triggeringLocation = intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
            event = new g.i.a.b.m.g_2(errorCode, transition, geofences, triggeringLocation);
        }
        if (event.a != -1) { // an error is reported
            return;
        }
        /*
          Get the transition type.
         */
        int transitionType = event.b;
        Location triggeredLocation = event.d;
        // Without a triggering location there is nothing to put in the broadcasts, so the event is
        // dropped.
        if (triggeredLocation == null) {
            return;
        }
        //Get the geofences that were triggered.
        List<g.i.a.b.m.d_2> triggeringGeofences = event.c;
        List<String> geofenceIds = null;
        // A null geofence list leaves geofenceIds null, while an empty list gives an empty id list
        // and no broadcasts.
        if (triggeringGeofences != null) {
            geofenceIds = new ArrayList<>();
            if (!triggeringGeofences.isEmpty()) {
                for (g.i.a.b.m.d_2 geofence : triggeringGeofences) {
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
