package com.jalteren.sdk.config;

/**
 * Told when a section of the SDK's settings changes.
 */
public interface SdkConfigurationChangedListener {
    void onSdkConfigurationChanged(SdkConfigSection section);
}
