/*
 * Builds the statistics provider tree once and caches it. A single AndroidIdSource and
 * DeviceIdProvider are created first and shared by every child provider. The children are wrapped
 * in one CompositeProvider. Later calls return the cached instance and ignore the context passed
 * in.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;

import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;

import java.util.concurrent.Executors;

public class ProviderFactory {
    public StatsProvider provider;

    public StatsProvider getProvider(Context context) {
        if (provider == null) {
            AndroidIdSource idSource = new AndroidIdSource(context);
            DeviceIdProvider host = new DeviceIdProvider(context, idSource);

            // Child providers are passed in this order. NetworkSpeedProvider also gets its own
            // single-thread executor, created only on this first call, whose threads are named
            // through GroupNamingThreadFactory.
            provider = new CompositeProvider(context, idSource, host,
                    new PhoneInfoProvider(context, idSource, host),
                    new LocationProvider(context, idSource, host),
                    new NetworkStatsProvider(context, idSource, host),
                    new CellInfoProvider(context, idSource, host),
                    new NetworkSpeedProvider(context, idSource, host,
                            Executors.newSingleThreadExecutor(new GroupNamingThreadFactory("StatsBandwidthSampling")),
                            new NetworkSpeedProvider.SpeedSink()
                    ),
                    new ActivityInfoProvider(context, idSource, host));
        }

        return provider;
    }
}
