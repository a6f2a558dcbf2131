package com.melnerio.consumer.activity;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: its views are bound once its layout is set, and the action bar's
 * home button goes back.
 */
public class MelnerioActivity extends AppCompatActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
