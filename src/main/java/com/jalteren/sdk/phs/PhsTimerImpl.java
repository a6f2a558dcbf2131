package com.jalteren.sdk.phs;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.LoggerFactory;

/**
 * Basic Android timer implementation.
 */
public final class PhsTimerImpl implements PhsTimer {

    /** Callback to invoke on tick. */
    public final TimerCallback callback;

    /** Timer handler. */
    public final Handler handler;


    /** Interval between ticks. */
    public long intervalMs;

    /** Time to run remaining. */
    public long remainingMs;

    static {
        LoggerFactory.getLogger(PhsTimerImpl.class);
    }

    /**
     * Basic constructor.
     *
     * @param callback Callback to invoke on timer tick.
     */
    public PhsTimerImpl(TimerCallback callback) {
        this.callback = callback;
        // Posting to the main looper means ticks, and so onTick, run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        TimerMode mode = TimerMode.UNKNOWN;
    }

    /**
     * Timer tick. Run callback, then expire or reschedule handler.
     */
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {

                ((PhsManager) callback).onTick();
            }

            // Expire after time.
            if (remainingMs != Integer.MIN_VALUE) {
                remainingMs -= intervalMs;
                // With remainingMs 120000 and intervalMs 60000, the second tick expires the timer.
                if (remainingMs <= 0) {
                    remainingMs = Integer.MIN_VALUE;
                    intervalMs = Integer.MIN_VALUE;
                    TimerMode mode = TimerMode.UNKNOWN;
                    handler.removeCallbacks(this);

                    // When the run time expires, the pending report flag is cleared.
                    if (callback != null) {

                        ((PhsManager) callback).clearReportPending();
                    }
                } else if (intervalMs != Integer.MIN_VALUE) {
                    handler.postDelayed(this, intervalMs);
                }
            } else if (intervalMs != Integer.MIN_VALUE) {
                // Reschedule for next period.
                handler.postDelayed(this, intervalMs);
            }
        }
    };
}
