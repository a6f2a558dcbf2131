package com.melnerio.consumer.beans;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.service.ServerAgent;

/**
 * Looks up the street address of a map position off the main thread and hands it to the
 * callback on the main thread, unless the thread was interrupted by a newer lookup.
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

    @Override
    public void run() {
        final String address = ServerAgent.reverseGeocode(location);
        if (!isInterrupted()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAddressReceived(address));
        }
    }
}
