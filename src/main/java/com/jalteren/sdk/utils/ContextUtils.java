package com.jalteren.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * Unregisters the receiver; one that is not registered, or none at all, is passed over.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // already gone
        }
    }
}
