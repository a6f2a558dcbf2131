package com.jalteren.sdk.mobilestats;

import android.content.Context;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.MobileStatsConfig;
import com.jalteren.sdk.datastream.DataStreamController;

/**
 * Samples the phone's network statistics on its own thread and stores each sample in the data
 * stream.
 */
public class MobileStatsController implements Shutdownable {

    public final Context context;
    public final DataStreamController dataStream;
    public final MobileStatsConfig config;
    public final MobileStatsThread thread;

    public MobileStatsController(Context context, DataStreamController dataStream, MobileStatsConfig config) {
        this.context = context;
        this.dataStream = dataStream;
        this.config = config;
        this.thread = new MobileStatsThread(context);
    }

    @Override
    public void shutdown() {
        thread.quit();
    }
}
