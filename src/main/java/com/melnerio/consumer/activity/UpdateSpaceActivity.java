/*
 * Hosts an UpdateSpaceFragment built from the launching intent's extras, and keeps location
 * tracking running only while the screen is in the foreground. On a fresh start onCreate adds the
 * fragment; after re-creation it looks the fragment up by its class-name tag, so the field refers
 * to the instance the fragment manager restored. Back pops fragment back stack entries first, and
 * once none are left it has the fragment save its update and then finishes.
 */
package com.melnerio.consumer.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.UpdateSpaceFragment;

import app.parkings.ParkingPrefs;
import app.location.LocationTracker;
import app.location.ToastUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity hosting the {@link UpdateSpaceFragment}.
 */
public class UpdateSpaceActivity extends MelnerioActivity {
    public final Logger logger = LoggerFactory.getLogger(UpdateSpaceActivity.class);

    /**
     * onBackPressed uses this to save, so it must refer to the attached fragment.
     */
    public UpdateSpaceFragment updateSpaceFragment;

    @Override
    public void onBackPressed() {
        // With no fragment back stack, back leaves the activity. The fragment saves its draft after
        // super.onBackPressed and before finishing.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();

            updateSpaceFragment.saveSpaceUpdate();

            supportFinishAfterTransition();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_wrapper);
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.update_lot, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
        updateSpaceFragment = new UpdateSpaceFragment();

        Bundle bundle = new Bundle();
        // Reads getIntent().getExtras(), so the activity expects to be launched with extras.
        bundle.putAll(getIntent().getExtras());
        updateSpaceFragment.setArguments(bundle);

        // On re-creation the fragment manager restores the fragment itself. The new instance built
        // above is therefore not added, and the field switches to the restored one.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.update_wrapper, updateSpaceFragment, UpdateSpaceFragment.class.getSimpleName());
            ft.commit();
        } else {
            updateSpaceFragment = (UpdateSpaceFragment) getSupportFragmentManager().findFragmentByTag(UpdateSpaceFragment.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        logger.trace("Destroy called");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it saves the same way back does.
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Location updates stop here before pausing and start again in onResume.
        LocationTracker.removeUpdates();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prefs are initialized on every resume, before tracking restarts.
        ParkingPrefs.initialize(this);
        LocationTracker.start(this, true);
    }

    @Override
    public void onStop() {
        LocationTracker.stop();
        super.onStop();
    }
}
