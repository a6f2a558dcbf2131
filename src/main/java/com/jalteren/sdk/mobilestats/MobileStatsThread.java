package com.jalteren.sdk.mobilestats;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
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
 * minute by default) while enabled, on a looper of its own, which the phone-state listeners of the
 * providers need, until it quits.
 */
public class MobileStatsThread extends HandlerThread {

    public final Context context;
    public MobileStatsController controller;
    public StatsProvider provider;
    public Handler handler;

    public MobileStatsThread(Context context) {
        super("MobileStats");
        this.context = context;
    }

    @Override
    protected void onLooperPrepared() {
        provider = new ProviderFactory().getProvider(context);
        provider.initialize();
        handler = new Handler(getLooper());
        handler.post(this::sampleEachInterval);
    }

    private void sampleEachInterval() {
        if (controller.config.isEnabled()) {
            controller.dataStream.offer(new StatsDataStreamItem(sample(provider)));
        }
        handler.postDelayed(this::sampleEachInterval, controller.config.getSetting("SampleInterval").asLong()
                .getOrDefault(TimeUnit.MINUTES.toMillis(1)));
    }

    @Override
    public void run() {
        try {
            super.run();
        } finally {
            if (provider != null) {
                provider.shutDown();
            }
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
