/*
 * Relays geofence transitions inside the process through LocalBroadcastManager. Each transition
 * kind and request id maps to one action string. Receivers are registered under that action and
 * tracked in a map keyed by it. broadcastLocation sends an intent carrying the triggering Location
 * under "_location", which LocationBroadcastReceiver reads back. The register and unregister
 * wrappers are synchronized on the relay; the helpers they call are not.
 */
package com.jalteren.sdk.geolocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

public class GeofenceBroadcastRelay {
    public final LocalBroadcastManager localBroadcastManager;
    /**
     * Keyed by the full action string, so at most one receiver per transition and id is tracked;
     * registering the same action again replaces the map entry.
     */
    public final Map<String, BroadcastReceiver> receivers;

    public GeofenceBroadcastRelay(Context context) {
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
        this.receivers = new ArrayMap<>();
    }

    /**
     * The action is the prefix plus the raw id, so id "home" gives
     * "com.jalteren.sdk.geofence.TRANSITION_ENTER:home". Senders and receivers must use the same
     * builder to match.
     */
    public static String enterAction(String requestId) {
        return "com.jalteren.sdk.geofence.TRANSITION_ENTER:" + requestId;
    }

    public static String exitAction(String requestId) {
        return "com.jalteren.sdk.geofence.TRANSITION_EXIT:" + requestId;
    }

    public static String dwellAction(String requestId) {
        return "com.jalteren.sdk.geofence.TRANSITION_DWELL:" + requestId;
    }

    public synchronized void registerEnterReceiver(String requestId, BroadcastReceiver receiver) {
        String action = enterAction(requestId);
        registerReceiver(action, receiver);
    }

    public synchronized void registerExitReceiver(String requestId, BroadcastReceiver receiver) {
        String action = exitAction(requestId);
        registerReceiver(action, receiver);
    }

    public synchronized void registerDwellReceiver(String requestId, BroadcastReceiver receiver) {
        String action = dwellAction(requestId);
        registerReceiver(action, receiver);
    }

    public synchronized void unregisterEnterReceiver(String requestId) {
        String action = enterAction(requestId);
        unregisterReceiver(action);
    }

    public synchronized void unregisterExitReceiver(String requestId) {
        String action = exitAction(requestId);
        unregisterReceiver(action);
    }

    public synchronized void unregisterDwellReceiver(String requestId) {
        String action = dwellAction(requestId);
        unregisterReceiver(action);
    }

    /**
     * Looks up the receiver by action and unregisters it from the broadcast manager; an action
     * with no recorded receiver returns without doing anything.
     */
    public final void unregisterReceiver(String action) {
        BroadcastReceiver receiver = receivers.get(action);
        if (receiver == null) {
            return;
        }

        this.localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * The filter matches only this exact action, so a receiver registered for enterAction("home")
     * gets home enter broadcasts and nothing else.
     */
    public final void registerReceiver(String action, BroadcastReceiver receiver) {
        receivers.put(action, receiver);
        IntentFilter filter = new IntentFilter(action);
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Delivery stays in this process; every receiver whose filter matches the action gets the
     * location under the "_location" key.
     */
    public final void broadcastLocation(String action, Location location) {
        Intent intent = new Intent(action);
        intent.putExtra("_location", location);
        localBroadcastManager.sendBroadcast(intent);
    }
}
