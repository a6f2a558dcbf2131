/*
 * Handles the client's connection-failure callback by building a text from the ConnectionResult,
 * with no other effect.
 */
package com.jalteren.sdk.activityrecognition;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionFailureListener implements GoogleApiClient.OnConnectionFailedListener
{
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        String message = "Connection failed with result: {}." + connectionResult;
    }
}
