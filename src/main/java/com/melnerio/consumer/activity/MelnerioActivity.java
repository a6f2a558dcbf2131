package com.melnerio.consumer.activity;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the action bar's home button goes back.
 */
public class MelnerioActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
