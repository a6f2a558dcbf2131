package com.jalteren.sdk.geolocation;

/**
 * Where the SDK's positions come from.
 */
public interface IGeolocationSource {
}
