package com.jalteren.sdk.config;

/**
 * Settings of the SDK's analytics.
 */
public class AnalyticsConfig extends SdkConfigSection {
}
