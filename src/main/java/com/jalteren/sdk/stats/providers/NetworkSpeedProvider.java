package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Pair;

import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.telemetry.StatsData;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkSpeedProvider extends StatsProvider {


    public final static Logger LOGGER = LoggerFactory.getLogger(NetworkSpeedProvider.class);

    public static class SpeedSink {
    }

    /**
     * Samples the mobile byte counters one second apart and keeps the highest upload and download
     * rate, in kilobytes per second, seen since the last reset. A null sink makes run return at
     * once.
     */
    public static class SpeedSampler implements Runnable {

        public SpeedSink sink;

        public long lastTxBytes = -1;
        public long lastRxBytes = -1;
        public long lastSampleTime = -1;
        public Pair<Integer, Integer> speeds;


        public SpeedSampler(SpeedSink sink) {

            this.sink = sink;
            reset();
        }

        public synchronized Pair<Integer, Integer> getSpeeds() {
            return speeds;
        }

        public synchronized void reset() {
            speeds = new Pair<>(0, 0);
        }

        @Override
        public void run() {

            // The loop ends only when the sink is null or the thread is interrupted during the
            // sleep, which shutdownNow in stop does.
            while (this.sink != null) {
                // traffic counters that cannot be read count as zero
                long txBytes = 0;
                try {
                    txBytes = TrafficStats.getMobileTxBytes();
                } catch (RuntimeException e) {
                }
                lastTxBytes = txBytes;

                long rxBytes = 0;
                try {
                    rxBytes = TrafficStats.getMobileRxBytes();
                } catch (RuntimeException e) {
                }
                lastRxBytes = rxBytes;
                lastSampleTime = System.currentTimeMillis();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }

                long currentTxBytes = 0;
                try {
                    currentTxBytes = TrafficStats.getMobileTxBytes();
                } catch (RuntimeException e) {
                }
                long currentRxBytes = 0;
                try {
                    currentRxBytes = TrafficStats.getMobileRxBytes();
                } catch (RuntimeException e) {
                }
                long currentSampleTime = System.currentTimeMillis();

                long txBytesDiff = currentTxBytes - lastTxBytes;
                long rxBytesDiff = currentRxBytes - lastRxBytes;
                long timeDiff = currentSampleTime - lastSampleTime;

                // Integer division throughout: 204800 bytes sent over 1000 ms gives 200 KB and 1
                // second, so 200. An interval under one whole second reports 0.
                long currentUlSpeed = txBytesDiff / 1024;
                long currentDlSpeed = rxBytesDiff / 1024;

                // kilobytes per whole second
                long seconds = timeDiff / 1000;
                currentUlSpeed = seconds != 0 ? Math.round(currentUlSpeed / seconds) : 0;
                currentDlSpeed = seconds != 0 ? Math.round(currentDlSpeed / seconds) : 0;

                lastTxBytes = currentTxBytes;
                lastRxBytes = currentRxBytes;
                lastSampleTime = currentSampleTime;

                synchronized (this) {
                    Pair<Integer, Integer> old = this.speeds;

                    // Each component keeps its maximum, so a snapshot reports the peak rate since the
                    // previous reset rather than the last sample.
                    this.speeds = new Pair<>(Math.max((int) currentUlSpeed, old.first), Math.max((int) currentDlSpeed, old.second));
                }
            }
        }
    }

    public ExecutorService executor;
    public SpeedSink sink;
    public SpeedSampler sampler;

    public NetworkSpeedProvider(final Context context, AndroidIdSource config, DeviceIdProvider host, ExecutorService executor, SpeedSink sink) {

        super(context, config, host);

        this.executor = executor;
        this.sink = sink;
        this.sampler = new SpeedSampler(this.sink);
    }

    @Override
    public void start() {

        // A fresh sampler starts with new counters and zero speeds.
        this.sampler = new SpeedSampler(this.sink);
        executor.execute(this.sampler);
    }

    @Override
    public void stop() {

        // shutdownNow leaves the executor unable to accept tasks, so start cannot run again on the
        // same instance.
        executor.shutdownNow();
        sampler = null;
    }

    @Override
    public void snapshot(StatsData stats) {

        // sampler is null after stop, so this must only run on a provider that has not been
        // stopped.
        Pair<Integer, Integer> speeds = sampler.getSpeeds();

        stats.values.put("ups", speeds.first);
        stats.values.put("dws", speeds.second);

        // Resetting after the read makes each snapshot cover only the interval since the previous
        // one.
        this.sampler.reset();
    }
}
