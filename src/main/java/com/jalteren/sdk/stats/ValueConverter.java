package com.jalteren.sdk.stats;

/**
 * Turns a sampled value into the form it is uploaded in.
 */
public interface ValueConverter {
    Object convert(Object value);
}
