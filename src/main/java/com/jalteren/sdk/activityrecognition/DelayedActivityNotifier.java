package com.jalteren.sdk.activityrecognition;

/**
 * Posted with a delay by {@link ActivityRecognitionController}; pending instances are removed when
 * the controller clears its handler callbacks.
 */

@SuppressWarnings("WeakerAccess")
public class DelayedActivityNotifier implements Runnable
{
    /**
     * Holds a strong reference to the controller until it runs or clearPendingCallbacks removes
     * it.
     */
    public final ActivityRecognitionController controller;

    public DelayedActivityNotifier(ActivityRecognitionController controller)
    {
        this.controller = controller;
    }

    @Override
    public void run()
    {
        // Code 32 is sent two minutes after a qualifying type 3 report, unless cancelled first.
        controller.notifyActivityChanged(32);
    }
}
