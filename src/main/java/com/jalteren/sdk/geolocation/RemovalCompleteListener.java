package com.jalteren.sdk.geolocation;

import g.i.a.b.t.e_2;
import g.i.a.b.t.j0;
import g.i.a.b.t.j_2;

import org.slf4j.Logger;

/**
 * Completion listener shared by update requests and update removals. It passes task.d() to the
 * callback when one is given.
 */
public class RemovalCompleteListener implements e_2<Void> {

    public final PlayServicesLocationSource.LocationUpdatesClient updater;
    public final PlayServicesLocationSource.RemovalCallback callback;

    public RemovalCompleteListener(PlayServicesLocationSource.LocationUpdatesClient updater, PlayServicesLocationSource.RemovalCallback callback) {
        this.updater = updater;
        this.callback = callback;
    }

    @Override
    public void onComplete(j_2<Void> task) {
        // The callback is optional, and null means the outcome is ignored.
        if (callback != null) {
            callback.onResult(task.d());
        }
        // completion state is read but not reported further
        Logger logger = updater.logger;
        task.c();
        task.d();
        j0<Void> taskImpl = (j0<Void>) task;
    }
}
