package com.jalteren.sdk.geolocation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.slf4j.Logger;

/**
 * Completion listener shared by update requests and update removals. It passes task.isSuccessful() to the
 * callback when one is given.
 */
public class RemovalCompleteListener implements OnCompleteListener<Void> {

    public final PlayServicesLocationSource.LocationUpdatesClient updater;
    public final PlayServicesLocationSource.RemovalCallback callback;

    public RemovalCompleteListener(PlayServicesLocationSource.LocationUpdatesClient updater, PlayServicesLocationSource.RemovalCallback callback) {
        this.updater = updater;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The callback is optional, and null means the outcome is ignored.
        if (callback != null) {
            callback.onResult(task.isSuccessful());
        }
        // completion state is read but not reported further
        Logger logger = updater.logger;
        task.isComplete();
        task.isSuccessful();
    }
}
