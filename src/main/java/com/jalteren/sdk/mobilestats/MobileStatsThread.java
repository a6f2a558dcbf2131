package com.jalteren.sdk.mobilestats;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.datastream.items.StatsDataStreamItem;
import com.jalteren.sdk.radio.RadioType;
import com.jalteren.sdk.stats.providers.ProviderFactory;
import com.jalteren.sdk.stats.providers.StatsProvider;
import com.jalteren.sdk.telemetry.StatsData;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Takes a statistics sample each interval ("SampleInterval" of the mobile stats settings, one
 * minute by default) while enabled, until interrupted.
 */
public class MobileStatsThread extends Thread {

    public final Context context;
    public MobileStatsController controller;

    public MobileStatsThread(Context context) {
        super("MobileStats");
        this.context = context;
    }

    @Override
    public void run() {
        StatsProvider provider = new ProviderFactory().getProvider(context);
        provider.initialize();
        try {
            while (!isInterrupted()) {
                if (controller.config.isEnabled()) {
                    controller.dataStream.offer(new StatsDataStreamItem(sample(provider)));
                }
                Thread.sleep(controller.config.getSetting("SampleInterval").asLong()
                        .getOrDefault(TimeUnit.MINUTES.toMillis(1)));
            }
        } catch (InterruptedException stopped) {
            // shut down
        } finally {
            provider.shutDown();
        }
    }

    public StatsData sample(StatsProvider provider) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephony == null ? TelephonyManager.PHONE_TYPE_NONE : telephony.getPhoneType();
        RadioType.Kind[] kinds = RadioType.Kind.values();
        StatsData stats = new StatsData(new RadioType(kinds[phoneType < kinds.length ? phoneType : 0]), new Date());
        provider.snapshot(stats);
        return stats;
    }
}
