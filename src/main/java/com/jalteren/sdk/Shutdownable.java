package com.jalteren.sdk;

/**
 * A part of the SDK that holds threads, receivers or requests, and lets them go on reset.
 */
public interface Shutdownable {
    void shutdown();
}
