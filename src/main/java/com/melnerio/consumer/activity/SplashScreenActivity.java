package com.melnerio.consumer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melnerio.abm.R;
import com.melnerio.consumer.gdprconsent.GDPRConsentActivity;

import app.parkings.ParkingPrefs;
import app.ui.listeners.SplashDismissListener;

/**
 * The launcher: shows the splash, makes sure Google Play services can be used, and hands on to the
 * consent screen, with the introduction over it on the first run.
 */
public class SplashScreenActivity extends AppCompatActivity {

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);

        // Without Play services the map cannot work: the system's dialog says how to get them.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(this);
        if (code != ConnectionResult.SUCCESS && availability.isUserResolvableError(code)) {
            Dialog dialog = availability.getErrorDialog(this, code, PLAY_SERVICES_RESOLUTION_REQUEST);
            dialog.setOnDismissListener(new SplashDismissListener(this, code));
            dialog.show();
            return;
        }

        // The consent screen leads on to the map; on the first run the introduction comes over it.
        ParkingPrefs.initialize(this);
        startActivity(new Intent(this, GDPRConsentActivity.class));
        if (!ParkingPrefs.splashScreenShown) {
            startActivity(new Intent(this, OnBoardingActivity.class));
        }
        finish();
    }
}
