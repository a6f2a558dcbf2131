/*
 * Lists stored space updates grouped by date, one row per date showing counts of meter and
 * facility records, and lets the user delete one date or clear everything. createLayout inflates
 * one row per entry of UpdateStore.getUpdates() when the activity is created. Each removal saves
 * through ParkingStore and sends a local settings_changed broadcast to whatever listens for that
 * action. The row's date text also serves as its key: removal parses it back with the same
 * dateFormat that displayed it.
 */
package com.melnerio.consumer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoTextView;

import app.parkings.ParkingPrefs;
import app.parkings.ParkingStore;
import app.databinding.DateEntryBinding;
import app.location.ToastUtils;
import core.lib.app.util.UpdateStore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UpdatesListActivity extends MelnerioActivity {
    @BindView(R.id.updates_list)
    public LinearLayout updatesList;

    /**
     * Default-locale "MMM dd, yyyy" pattern. Formatting and parsing must use the same pattern,
     * because removal turns the shown text back into a Date.
     */
    public DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.updates_collection_layout);

        ToastUtils.setupActionBar(getSupportActionBar(), R.string.updates_list, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

        createLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        ParkingPrefs.initialize(this);
    }

    private void createLayout() {
        // getUpdates is cast to HashMap, so rows follow hash order, not date order.
        Set<Map.Entry<Date, Set<ParkingStore.ParkingRecord>>> hs =
                ((HashMap<Date, Set<ParkingStore.ParkingRecord>>) UpdateStore.getUpdates()).entrySet();
        for(Map.Entry<Date, Set<ParkingStore.ParkingRecord>> update : hs) {
            DateEntryBinding inflatedBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.update_layout, null, false);

            inflatedBinding.dateText.setText(dateFormat.format(update.getKey()));
            // Builds the description from the streets_count and facilities_count strings, filled
            // with the Meter and Facility counts and joined by a space.
            inflatedBinding.descriptionText.setText(String.format(String.format(getString(R.string.streets_count),
                    countByType(update.getValue(), "Meter")) + " " + String.format(getString(R.string.facilities_count),
                    countByType(update.getValue(), "Facility")
            )));

            // All rows share one listener, which finds its own row from the clicked view.
            inflatedBinding.deleteDateButton.setOnClickListener(removeClickListener);

            updatesList.addView(inflatedBinding.getRoot());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * On OK, clearing empties ParkingStore.parkings entirely and saves it; cancel or back just
     * dismisses the dialog.
     */
    @OnClick(R.id.clear_all_updates)
    public void onClearAllClick(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.clear_spaces_title)
                .setMessage(R.string.clear_spaces_description)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        di.dismiss();
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear all spaces from update.
                        ParkingStore.parkings.clear();
                        ParkingStore.saveParkings(UpdatesListActivity.this);
                        // Every row is removed at once, since the store is now empty.
                        updatesList.removeAllViews();

                        Intent i = new Intent("com.melnerio.consumer.settings_changed");
                        LocalBroadcastManager.getInstance(UpdatesListActivity.this).sendBroadcast(i);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes the remove button sits two levels below the row's wrapper, whose parent is
            // the row.
            View updateWrapper = (View) v.getParent().getParent();
            View listRow = (View) updateWrapper.getParent();

            // The date text is looked up inside the wrapper and parsed to choose the update to
            // remove. If parsing fails, d stays null and is still passed to removeUpdate.
            RobotoTextView dateTxt = updateWrapper.findViewById(R.id.date);

            Date d = null;
            try {
                d = dateFormat.parse(dateTxt.getText().toString());
            } catch (ParseException e) { }

            // Remove the spaces of this update.
            UpdateStore.removeUpdate(d);
            ParkingStore.saveParkings(UpdatesListActivity.this);
            updatesList.removeView(listRow);

            Intent i = new Intent("com.melnerio.consumer.settings_changed");
            LocalBroadcastManager.getInstance(UpdatesListActivity.this).sendBroadcast(i);
        }
    };

    /**
     * Counts records whose parkingId exactly equals the given type, case included. An empty set
     * gives 0.
     */
    public final int countByType(Set<ParkingStore.ParkingRecord> of, String by) {
        int count = 0;
        for (ParkingStore.ParkingRecord space : of) {
            if (space.parkingId.equals(by)) {
                count++;
            }
        }
        return count;
    }
}
