package com.jalteren.sdk.transport;

/**
 * A request the SDK has started; it can be called off until its answer is delivered.
 */
public interface IJalterenRequest {
    void cancel();
}
