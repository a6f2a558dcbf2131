package com.jalteren.sdk.stats.providers;

import android.content.Context;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.telemetry.StatsData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the latest activity-recognition result as "act" and "stl". Until the first callback,
 * snapshot reports the initial values 255 and 1.
 */
public class ActivityInfoProvider extends StatsProvider {


    public final static Logger LOGGER = LoggerFactory.getLogger(ActivityInfoProvider.class);

    public class ActivityInfoCapture implements ActivityRecognitionController.ActivityChangeListener {

        public int activityType = 255;
        public int stationary = 1;

        @Override
        public void onActivityChanged(int activityType) {
            // code 64 leaves the captured state unchanged
            if (activityType == 64) {
                return;
            }
            // Any accepted code clears the stationary flag, and only code 32 sets it again.
            stationary = 0;
            // maps detected activity codes to reported ones; other codes are offset by 255
            switch (activityType) {

                case 1:
                    this.activityType = 1;
                    break;
                case 2:
                    this.activityType = 3;
                    break;
                case 4:
                case 16:
                    this.activityType = 2;
                    break;
                case 32:
                    this.activityType = 0;
                    stationary = 1;
                    break;
                default:
                    // Unmapped codes stay distinguishable from mapped ones; for example, code 8 is
                    // reported as 263.
                    this.activityType = activityType + 255;
                    break;

            }
        }
    }

    public ActivityInfoCapture capture = new ActivityInfoCapture();

    public ActivityInfoProvider(final Context context, AndroidIdSource config, DeviceIdProvider host) {
        super(context, config, host);
    }

    @Override
    public void start() {

        ActivityRecognitionController arc = JalterenCore.activityRecognitionController;

        // With no controller, nothing is registered and snapshots keep reporting the initial
        // values.
        if (arc != null) {
            arc.addActivityChangeListener(capture);
            arc.activityInfoCapture = capture;
        }
    }

    @Override
    public void stop() {

        ActivityRecognitionController arc = JalterenCore.activityRecognitionController;

        if (arc != null) {

            arc.removeActivityChangeListener(capture);
        }
    }

    @Override
    public void snapshot(StatsData stats) {

        int actType = capture.activityType;
        int stationary = capture.stationary;

        stats.values.put("act", actType);
        stats.values.put("stl", stationary);
    }
}
