/*
 * Job-service step between Play services and ActivityRecognitionController: each work intent
 * carrying an ActivityRecognitionResult is reduced to its first probable DetectedActivity and
 * rebroadcast locally under ACTION_BROADCAST with EXTRA_BROADCAST, where the controller's receiver
 * picks it up.
 */
package com.jalteren.sdk.activityrecognition;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import androidx.core.app.BaseJobService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActivityRecognitionService extends BaseJobService
{
    static final String ACTION_BROADCAST = "activity_recognition_broadcast_action";
    static final String EXTRA_BROADCAST = "activity_recognition_broadcast_extra";

    /**
     * Shared with the controller: a report below 60 triggers neither code 16 nor code 32, and a
     * previous report below 60 does not suppress a repeat.
     */
    static final int MINIMUM_CONFIDENCE_THRESHOLD = 60;

    private static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionService.class);

    @Override
    public void onHandleWork(Intent intent)
    {
        // A null intent and an intent without a result both end the work with no broadcast.
        if (intent == null)
            return;

        if (!ActivityRecognitionResult.hasResult(intent))
        {
            return;
        }

        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // Only the first probable activity is forwarded; the rest of the result is dropped.
        DetectedActivity activity = result.getProbableActivities().get(0);
        Intent broadcast = new Intent(ACTION_BROADCAST);
        broadcast.putExtra(EXTRA_BROADCAST, activity);

        // Sent through LocalBroadcastManager, the same path on which the controller registers activityReceiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
