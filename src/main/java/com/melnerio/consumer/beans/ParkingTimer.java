package com.melnerio.consumer.beans;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;

import app.location.ToastUtils;
import app.parkings.ParkingPrefs;

import java.util.Locale;

/**
 * The parking meter countdown in the side menu's timer bar. Its end time is kept in
 * ParkingPrefs.parkingTimerExpiration, so the countdown survives the app being closed; the stop
 * button ends it.
 */
public class ParkingTimer implements Runnable {

    public final MainActivity activity;
    public final ImageButton stopButton;
    public final View timerBar;
    public final TextView timerText;
    public final Handler handler = new Handler();

    public ParkingTimer(MainActivity activity, ImageButton stopButton, View timerBar, TextView timerText) {
        this.activity = activity;
        this.stopButton = stopButton;
        this.timerBar = timerBar;
        this.timerText = timerText;
        stopButton.setOnClickListener(v -> stop());
    }

    /**
     * Counts down the given seconds; with saveSpot the car's position is saved too.
     */
    public void start(int seconds, boolean saveSpot) {
        ParkingPrefs.parkingTimerExpiration = System.currentTimeMillis() + seconds * 1000L;
        ParkingPrefs.savePreferences(activity);
        if (saveSpot) {
            ParkingPrefs.saveMySpotPressed = true;
            ParkingPrefs.clearCurrentSpot = false;
            activity.saveCarLocation();
        }
        onResume();
    }

    public void stop() {
        ParkingPrefs.parkingTimerExpiration = 0;
        ParkingPrefs.savePreferences(activity);
        onPause();
        timerBar.setVisibility(View.GONE);
    }

    public void onResume() {
        handler.removeCallbacks(this);
        run();
    }

    public void onPause() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        long left = ParkingPrefs.parkingTimerExpiration - System.currentTimeMillis();
        if (ParkingPrefs.parkingTimerExpiration == 0) {
            timerBar.setVisibility(View.GONE);
        } else if (left <= 0) {
            stop();
            ToastUtils.showToast(R.string.parking_timer_expired, Toast.LENGTH_LONG);
        } else {
            long seconds = left / 1000;
            timerText.setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
            timerBar.setVisibility(View.VISIBLE);
            handler.postDelayed(this, 1000);
        }
    }
}
