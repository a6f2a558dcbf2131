package com.jalteren.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Service that is responsible for stoping any instances of the SDK after
 * user has closed the corresponding app process.
 */
public class ResourcesClearService extends Service {

    public static interface ResourceCleanCallback {

        public void onResourceClean();
    }

    /**
     * Called only when resetOnTaskRemoved is true, after JalterenCore.reset.
     */
    public static List<ResourceCleanCallback> cleanCallbacks = new ArrayList<ResourcesClearService.ResourceCleanCallback>();
    /**
     * Checked by JalterenCore.initialize so the service is not started again while running.
     */
    public static boolean IS_RUNNING = false;

    static {
        LoggerFactory.getLogger(ResourcesClearService.class);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IS_RUNNING = false;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        IS_RUNNING = true;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs when the user removes the app's task. The SDK resets only if resetOnTaskRemoved is set,
     * and the service stops itself in either case.
     */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        if (JalterenCore.resetOnTaskRemoved) {
            JalterenCore.reset();

            for (ResourceCleanCallback callback : cleanCallbacks) {
                callback.onResourceClean();
            }
        }

        stopSelf();
    }

}
