package com.melnerio.consumer.activity;

import android.os.Bundle;

import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.parkable.Parkable;

import app.location.ToastUtils;

/**
 * The in-app reservation screen of one lot, opened with the lot's bundle under "facility".
 * The reservation fragments it hosts join it with the reservation job.
 */
public class ReservationDetailsActivity extends MelnerioActivity {

    public static ReservationDetailsActivity instance;
    public Parkable lot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        lot = Facility.createFromBundle(getIntent().getBundleExtra("facility"));
        ToastUtils.setupActionBar(getSupportActionBar(), lot.getTitle(), true);
    }
}
