package com.melnerio.consumer.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.CommonJobServiceIntentReceiver;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells whether the device is driving, for the automatic block selection. Play services'
 * activity recognition reaches the SDK's ActivityRecognitionService, which passes each detected
 * activity on over the local broadcast bus.
 */
public final class DeviceActivityManager {

    public static final Logger logger = LoggerFactory.getLogger(DeviceActivityManager.class);

    public static final long DETECTION_INTERVAL_MS = 30000;

    public static boolean activityRecognized;
    public static BroadcastReceiver receiver;
    public static PendingIntent pendingIntent;

    private DeviceActivityManager() {
    }

    public static void start(Context context) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DetectedActivity activity = intent.getParcelableExtra("activity_recognition_broadcast_extra");
                activityRecognized = activity != null && activity.getType() == DetectedActivity.IN_VEHICLE;
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter("activity_recognition_broadcast_action"));
        Intent service = new Intent(context, ActivityRecognitionService.class);
        pendingIntent = PendingIntent.getBroadcast(context, 1,
                CommonJobServiceIntentReceiver.wrapIntent(context, service, 123),
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        ActivityRecognition.getClient(context).requestActivityUpdates(DETECTION_INTERVAL_MS, pendingIntent);
        logger.trace("DeviceActivityManager ON");
    }
}
