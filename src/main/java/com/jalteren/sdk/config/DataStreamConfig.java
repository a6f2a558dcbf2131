package com.jalteren.sdk.config;

import java.util.concurrent.TimeUnit;

/**
 * Settings of the data stream upload.
 */
public class DataStreamConfig extends SdkConfigSection {

    public final long minSyncInterval = TimeUnit.MINUTES.toMillis(15);

    /**
     * In milliseconds.
     */
    public long getSyncInterval() {
        return getSetting("SyncInterval").asLong().getOrDefault(TimeUnit.HOURS.toMillis(1));
    }
}
