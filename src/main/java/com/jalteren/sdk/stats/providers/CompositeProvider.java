package com.jalteren.sdk.stats.providers;

import android.content.Context;

import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.telemetry.StatsData;

import java.util.Arrays;
import java.util.List;

/**
 * Forwards the lifecycle to its children: start initializes each child, stop shuts each down, in
 * array order.
 */
public class CompositeProvider extends StatsProvider {

    public final List<StatsProvider> providers;

    public CompositeProvider(final Context context, AndroidIdSource config, DeviceIdProvider host, StatsProvider... providers) {
        super(context, config, host);
        // The fixed-size list is backed by the varargs array.
        this.providers = Arrays.asList(providers);
    }

    @Override
    public synchronized void start() {
        for (StatsProvider provider : providers) {
            provider.initialize();
        }
    }

    @Override
    public synchronized void stop() {
        for (StatsProvider provider : providers) {
            provider.shutDown();
        }
    }

    @Override
    public void snapshot(StatsData stats) {
        for (StatsProvider provider : providers) {
            // Children whose start threw, or that were shut down, are skipped. This keeps stopped
            // children, such as a speed provider with a null sampler, from being snapshotted.
            if (provider.active && !provider.stopped) {
                provider.snapshot(stats);
            }
        }
    }
}
