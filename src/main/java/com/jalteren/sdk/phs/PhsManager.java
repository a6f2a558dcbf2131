package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.config.ConfigEntry;
import com.jalteren.sdk.datastream.DataStreamController;
import com.jalteren.sdk.datastream.IDataStreamController;
import com.jalteren.sdk.datastream.items.PhsDataStreamItem;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.stats.providers.ActivityInfoProvider;

import org.slf4j.LoggerFactory;

/**
 * Gathers PHS samples and queues them for upload. Shuts down when no PHS samples
 * are queued for a number of timer cycles.
 */
public final class PhsManager implements PhsController, IOnGeolocationChangeListener, PhsTimer.TimerCallback {

    /**
     * Shared instance, created on first getInstance call.
     */
    public static volatile PhsManager instance;

    /** Min distance (meters) to qualify for PHS. */
    private static final double MIN_DISTANCE_M = 10.0f;     // 10 meters

    /** Max number of idle cycles, after which initialize shutdown. */
    private static final int MAX_IDLE_CYCLES = 30;

    /**
     * Samples waiting for upload, capped at 1000 with the oldest dropped; emptied by
     * drainQueryString or shutdown.
     */
    public final PhsQueue phsQueue = new PhsQueue();
    /**
     * Keeps only the five newest accepted samples.
     */
    public final PhsQueue recentQueue = new PhsQueue(5);

    public final PhsTimer timer;

    public final PhsReporter reporter;

    /** Last PHS object. */
    public volatile Phs lastPhs = null;

    /** Number of cycles we have remained idle (no queue activity). */
    public volatile int idleCycles;

    public boolean priorityActive;
    public boolean reportPending;

    /**
     * Read when the object is built, so JalterenCore.configuration must already be set up before the
     * first instance is created.
     */
    public final ConfigEntry configStore = JalterenCore.configuration.sdkComponents.configSource.get();
    public IDataStreamController dataStream = JalterenCore.dataStreamController;

    static {
        LoggerFactory.getLogger(PhsManager.class);
    }

    /** Shared instance of this class. */
    public static PhsController getInstance() {
        if (instance == null) {
            synchronized (PhsManager.class) {
                if (instance == null) {
                    instance = new PhsManager();
                }
            }
        }

        return instance;
    }

    /**
     * The timer and reporter cast this callback back to PhsManager, so they only work with this
     * class.
     */
    public PhsManager() {
        this.timer = new PhsTimerImpl(this);
        this.reporter = new PhsReportSender(this);
    }

    /**
     * Receive new location object.
     */
    public void processLocation(Location location) {
        // The whole path runs under this monitor, which keeps the distance check, lastPhs and the
        // queue adds in step with onTick and drainQueryString.
        synchronized (this) {
            if (location == null) {
                return;
            }

            // Fixes without speed, bearing or accuracy are dropped before priority mode is
            // touched.
            if (!location.hasSpeed() || !location.hasBearing() || !location.hasAccuracy()) {
                return;
            }

            // Any usable fix starts priority mode, even if the distance check then rejects the
            // sample.
            this.startPriorityMode();
            ActivityRecognitionController arController = JalterenCore.activityRecognitionController;
            // Used as the activity when there is no controller or no capture.
            int activity = 0xFF;
            if (arController != null) {
                ActivityInfoProvider.ActivityInfoCapture capture = arController.activityInfoCapture;
                if (capture != null) {
                    activity = capture.activityType;
                }
            }
            String vehicleId = JalterenCore.configuration.getVehicleId();
            Phs phs = new Phs(location.getLatitude(), location.getLongitude(), location.getBearing(), location.getSpeed(), location.getAccuracy(), location.getTime(), vehicleId, activity);
            // The first sample is always kept. Later ones must be at least MIN_DISTANCE_M from the
            // last kept sample, and lastPhs moves only when a sample is kept, so slow drift still
            // adds up to a new sample.
            if (lastPhs != null && !conditionsMet(phs, lastPhs)) {
                return;
            }

            lastPhs = phs;
            phsQueue.add(phs);
            recentQueue.add(phs);
            lastPhs.toQueryString(false);

            // Register this sample into the data stream.
            if (configStore.getSetting("CollectionEnabled").asBoolean().getOrDefault(true)) {
                ((DataStreamController) dataStream).offer(new PhsDataStreamItem(phs));
            }
        }
    }

    /**
     * Put on PHS for a time.
     */
    public synchronized void startPriorityMode() {
        // While active this returns early, so new samples do not reset idleCycles; only a tick
        // that finds queued data does.
        if (priorityActive) {
            return;
        }

        // Starts the timer, which shutdown stops: a tick every interval for the duration.
        PhsTimerImpl timerImpl = (PhsTimerImpl) timer;
        timerImpl.intervalMs = configStore.getSetting("PriorityUploadInterval").asLong().getOrDefault(60 * 60 * 1000L);
        timerImpl.remainingMs = configStore.getSetting("PriorityDuration").asLong().getOrDefault(2 * 60 * 1000L);
        timerImpl.handler.removeCallbacks(timerImpl.tick);
        timerImpl.handler.postDelayed(timerImpl.tick, timerImpl.intervalMs);

        idleCycles = 0;
        priorityActive = true;
    }

    /**
     * Runs on each timer tick and does nothing outside priority mode.
     */
    public void onTick() {
        synchronized (this) {

            if (!priorityActive) {
                return;
            }

            // Check queue.  If nothing is queued for a time then initialize shutdown
            if (queueSize() <= 0) {
                // Thirty ticks in a row with an empty queue shut everything down.
                idleCycles++;
                if (idleCycles >= MAX_IDLE_CYCLES) {
                    shutdown();
                }
                return;
            }
            idleCycles = 0;

            // Uploads only while a report is pending; otherwise samples build up to the queue
            // capacity.
            if (reportPending) {
                ((PhsReportSender) reporter).reportWrongColor(null);
            }
        }
    }

    /**
     * Size of internal queue of pending messages.
     */
    public synchronized int queueSize() {
        return phsQueue.size();
    }


    /**
     * Drain internal queue into a query string.
     * Basically a bulk message.
     *
     * @return Query string.
     */
    public synchronized String drainQueryString() {
        // Pull items from queue (must be synchronized).
        StringBuilder sb = new StringBuilder();
        // Peek first, then poll, so a sample leaves the queue only after it has been appended.
        while (true) {
            Phs phs = phsQueue.peek();
            if (phs == null) {
                break;
            }
            sb.append(phs.toQueryString(true));
            sb.append(',');
            phsQueue.poll();
        }

        // No data.
        if (sb.length() <= 0) {
            // An empty queue yields an empty string, which the sender treats as nothing to send.
            return sb.toString();
        }

        // Format query string.
        sb.deleteCharAt(sb.length() - 1);
        // Samples are now joined by ',' with no trailing comma.
        String query = sb.toString();

        return sb.toString();
    }

    /**
     * Called when a new location event is raised by the service
     *
     * @param newLocation the new location.
     */
    @Override
    public void onGeolocationChange(Location newLocation) {
        processLocation(newLocation);
    }

    /**
     * Stops the timer, discards queued samples without sending them and leaves priority mode; the
     * next usable fix starts priority mode again.
     */
    @Override
    public synchronized void shutdown() {
        PhsTimerImpl timerImpl = (PhsTimerImpl) timer;
        // MIN_VALUE in both fields tells the tick runnable not to reschedule itself.
        timerImpl.remainingMs = Integer.MIN_VALUE;
        timerImpl.intervalMs = Integer.MIN_VALUE;
        PhsTimer.TimerMode mode = PhsTimer.TimerMode.UNKNOWN;
        timerImpl.handler.removeCallbacks(timerImpl.tick);
        idleCycles = 0;
        priorityActive = false;
        reportPending = false;
        phsQueue.clear();
        recentQueue.clear();
    }

    /**
     * Check conditions for sample.
     *
     * @param next Sample to check
     * @param prev Last sample
     * @return True - meets conditions, false - does not meet conditions
     */
    private boolean conditionsMet(Phs next, Phs prev) {
        if (next == null) {
            return false;
        }

        float[] distance;
        if (prev == null) {
            distance = new float[1];
            distance[0] = 0f;
        } else {
            distance = new float[1];

            // Seeded just above the threshold, then overwritten by distanceBetween.
            distance[0] = (float) MIN_DISTANCE_M + 0.1f;
            Location.distanceBetween(next.latitude, next.longitude, prev.latitude, prev.longitude, distance);
        }

        // 9.9 m is rejected and 10.0 m is accepted.
        return !(distance[0] < MIN_DISTANCE_M);
    }

    /**
     * Clear reported-report pending flag.
     */
    public synchronized void clearReportPending() {
        // Does nothing outside priority mode; shutdown already clears the flag.
        if (!priorityActive) {
            return;
        }
        reportPending = false;
    }
}
