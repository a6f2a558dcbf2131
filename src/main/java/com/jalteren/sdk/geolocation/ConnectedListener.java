/*
 * Reacts to connection events from a PlayServicesLocationSource's Play services client: once
 * connected it starts location updates and submits queued geofence additions and removals, and on
 * suspension it reconnects only while a listener reference is set.
 */
package com.jalteren.sdk.geolocation;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectedListener implements GoogleApiClient.ConnectionCallbacks {

    public final PlayServicesLocationSource owner;

    public ConnectedListener(PlayServicesLocationSource owner) {
        this.owner = owner;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (!owner.apiClient.isConnected()) {
            return;
        }
        if (owner.apiClient.isConnecting()) {
            return;
        }

        owner.startLocationUpdates();

        owner.addGeofences();
        owner.removeGeofences();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (owner.listenerRef != null) {
            owner.apiClient.reconnect();
        }
    }
}
