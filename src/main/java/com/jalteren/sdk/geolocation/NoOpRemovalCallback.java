package com.jalteren.sdk.geolocation;

/**
 * Used for the completion of a location updates request, where the outcome is not needed.
 */
public class NoOpRemovalCallback implements PlayServicesLocationSource.RemovalCallback {
    @Override
    public void onResult(boolean isOk) {
        /*NoOp - used when location is requesting*/
    }
}
