package com.jalteren.sdk.geolocation;

import com.google.android.gms.common.ConnectionResult;

import g.i.a.b.g.j.e_2;

/**
 * Failure handler given to the API client builder. It takes no action, so a failed connection
 * produces no call to the location listener.
 */
public class ConnectionFailedListener implements e_2.c_2 {

    public final PlayServicesLocationSource owner;

    public ConnectionFailedListener(PlayServicesLocationSource owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // connection failures are ignored
    }
}
