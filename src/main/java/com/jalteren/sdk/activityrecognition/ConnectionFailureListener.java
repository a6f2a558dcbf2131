package com.jalteren.sdk.activityrecognition;

import com.google.android.gms.common.ConnectionResult;

import g.i.a.b.g.j.e_2;

/**
 * Set on the client in ActivityRecognitionController.start(). A failed connection leads to no
 * further call from here.
 */
public class ConnectionFailureListener implements e_2.c_2
{
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        String message = "Connection failed with result: {}." + connectionResult;
    }
}
