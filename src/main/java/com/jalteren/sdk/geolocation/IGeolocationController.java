package com.jalteren.sdk.geolocation;

import com.jalteren.sdk.Shutdownable;

/**
 * Hands each new position on to the SDK's listeners.
 */
public interface IGeolocationController extends IOnGeolocationChangeListener, Shutdownable {
}
