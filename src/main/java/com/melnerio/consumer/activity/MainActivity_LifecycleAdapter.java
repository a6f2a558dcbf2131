/*
 * Dispatches each lifecycle callback of the owner to MainActivity. Calls flagged onAny return at
 * once, since no handler is registered for every event. Otherwise, with a logger present,
 * approveCall lets onMoveToForeground run only if it has not already run in this dispatch; with no
 * logger it always runs.
 */
package com.melnerio.consumer.activity;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * MainActivity lifecycle adapter to call MainActivity#onMoveToForeground method in ON_START
 * state
 */
public class MainActivity_LifecycleAdapter implements GeneratedAdapter {
    private final MainActivity mainActivity;

    public MainActivity_LifecycleAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mainActivity.onMoveToForeground();
            }
        }
    }
}
