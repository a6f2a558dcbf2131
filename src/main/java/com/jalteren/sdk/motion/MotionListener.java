package com.jalteren.sdk.motion;

import android.content.Context;
import android.location.Location;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;

/**
 * Keeps whether the device is moving, from the detected activity and the speed of each position.
 */
public class MotionListener implements IOnGeolocationChangeListener,
        ActivityRecognitionController.ActivityChangeListener, Shutdownable {

    /**
     * Metres a second above which a position counts as moving.
     */
    public static final float MOVING_SPEED = 1f;

    public final Context context;
    public boolean started;
    public volatile boolean moving;
    public volatile int activity;

    public MotionListener(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }

    @Override
    public void onGeolocationChange(Location location) {
        if (started && location.hasSpeed()) {
            moving = location.getSpeed() > MOVING_SPEED;
        }
    }

    @Override
    public void onActivityChanged(int activityCapture) {
        if (!started) {
            return;
        }
        activity = activityCapture;
        // the recognition controller's codes: 1 in a vehicle, 16 on foot, 32 still
        if (activityCapture == 32) {
            moving = false;
        } else if (activityCapture == 1 || activityCapture == 16) {
            moving = true;
        }
    }

    @Override
    public void shutdown() {
        started = false;
    }
}
