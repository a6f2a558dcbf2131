package com.jalteren.sdk.phs;

/**
 * PHS upload timer.
 */
public interface PhsTimer {

    /** Callback to invoke on tick. */
    interface TimerCallback {

    }

    /** Timer mode. */
    enum TimerMode {
        /**
         * Timer modes; UNKNOWN is the mode a stopped timer falls back to.
         */
        UNKNOWN,
        TURBO,
    }

}
