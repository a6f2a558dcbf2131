package com.jalteren.sdk.phs;

/**
 * Sender of PHS messages.
 */
public interface PhsReporter {
}
