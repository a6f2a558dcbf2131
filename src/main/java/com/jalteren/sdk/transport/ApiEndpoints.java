package com.jalteren.sdk.transport;

/**
 * The fixed server addresses.
 */
public final class ApiEndpoints {

    public static final Endpoint MOBILE_GATEWAY =
            new Endpoint("https://na-api.mobile.example/MobileGateway/Mobile.ashx");

    public static final Endpoint TRIP_LIBRARY =
            new Endpoint("https://appsvc-ingest.example/v1/triplibrary");

    private ApiEndpoints() {
    }
}
