package com.jalteren.sdk.config;

/**
 * Settings of the SDK's mobile statistics.
 */
public class MobileStatsConfig extends SdkConfigSection {
}
