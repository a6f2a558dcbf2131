/*
 * Receives connection-failure callbacks for a PlayServicesLocationSource and does nothing with
 * them, so a failed connection leaves the source idle with no retry.
 */
package com.jalteren.sdk.geolocation;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    public final PlayServicesLocationSource owner;

    public ConnectionFailedListener(PlayServicesLocationSource owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // connection failures are ignored
    }
}
