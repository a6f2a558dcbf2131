package com.melnerio.consumer.tools;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of Google Play services: Robolectric's host has none; a test or the start that
 * plays a phone with them sets the state they are in.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesHost {

    public static int status = ConnectionResult.SUCCESS;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /** The same state, as the maps client asks it before it loads the map renderer. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class Light {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
            return status;
        }
    }
}
