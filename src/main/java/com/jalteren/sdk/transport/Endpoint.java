package com.jalteren.sdk.transport;

/**
 * A server address the SDK sends to.
 */
public class Endpoint {

    public final String url;

    public Endpoint(String url) {
        this.url = url;
    }
}
