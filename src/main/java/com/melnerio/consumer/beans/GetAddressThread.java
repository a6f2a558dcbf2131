package com.melnerio.consumer.beans;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.service.ServerAgent;

/**
 * Looks up the street address of a map position off the main thread and hands it to the
 * callback on the main thread, unless a newer lookup replaced it (interrupt).
 */
public class GetAddressThread extends Thread {

    public interface AddressCallback {
        void onAddressReceived(String address);
    }

    public final LatLng location;
    public final AddressCallback callback;

    public GetAddressThread(LatLng location, AddressCallback callback) {
        this.location = location;
        this.callback = callback;
    }

    /** Set when a newer lookup replaces this one, whose answer is then dropped. */
    public volatile boolean replaced;

    /**
     * Marks the lookup replaced and lets its request finish: interrupting the thread would break
     * the host name lookup it may be in, and the failure would be cached for the newer lookup.
     */
    @Override
    public void interrupt() {
        replaced = true;
    }

    @Override
    public void run() {
        final String address = ServerAgent.reverseGeocode(location);
        if (!replaced) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAddressReceived(address));
        }
    }
}
