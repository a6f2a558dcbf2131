package com.melnerio.consumer.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melnerio.abm.R;

import app.parkings.ParkingPrefs;

/**
 * The launcher: shows the splash and hands on to the introduction on the first run.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);

        ParkingPrefs.initialize(this);
        if (!ParkingPrefs.splashScreenShown) {
            startActivity(new Intent(this, OnBoardingActivity.class));
        }
        finish();
    }
}
