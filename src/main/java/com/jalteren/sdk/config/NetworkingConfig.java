package com.jalteren.sdk.config;

/**
 * Settings of the SDK's network sampling.
 */
public class NetworkingConfig extends SdkConfigSection {
}
