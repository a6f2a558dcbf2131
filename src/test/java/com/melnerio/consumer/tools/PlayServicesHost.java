package com.melnerio.consumer.tools;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of Google Play services: Robolectric's host has none; a test or the start that
 * plays a phone with them sets the state they are in.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesHost {

    public static int status = ConnectionResult.SERVICE_MISSING;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
