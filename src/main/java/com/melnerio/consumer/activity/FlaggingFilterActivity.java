/*
 * Shows a screen of six time-bucket rows, three time-of-day ranges for each of two day groups, and
 * opens AssignmentsActivity when one is tapped. The activity adds the SettingsFragment on first
 * creation and sets up the action bar. The fragment binds the rows, maps each row view to its
 * localized label, and passes that label as the FLAG_MODE_CUSTOM_TIME extra. Preferences are saved
 * through ParkingPrefs whenever the fragment pauses.
 */
package com.melnerio.consumer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.TimeBucketFilter;

import app.location.ToastUtils;
import app.parkings.ParkingPrefs;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter flagging activity.
 */

public class FlaggingFilterActivity extends MelnerioActivity {
    /**
     * Holds the most recently created instance. Set in onCreate, cleared in onDestroy and read by
     * SettingsFragment, which is static and has no other reference to this activity.
     */
    private static Context activityInstance;
    private static final Logger logger = LoggerFactory.getLogger(FlaggingFilterActivity.class);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingsFragment())
                    .commit();
        }
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.flagging_filter, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
    }

    @Override
    protected void onDestroy() {
        // The check keeps a newer instance's reference intact when an older instance is destroyed
        // after the new one was created.
        if (activityInstance == this) {
            activityInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the action bar's up button is handled here; it finishes the activity, running any
        // exit transition.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        supportFinishAfterTransition();
        return true;
    }

    public static class SettingsFragment extends Fragment {
        /**
         * Returned by ButterKnife.bind in onCreateView and used in onDestroy to clear the row
         * fields and their listeners.
         */
        Unbinder unbinder;

        @BindView(R.id.filter_mt_6am_12pm)
        LinearLayout filterMt6am12pm;
        @BindView(R.id.filter_mt_12pm_6pm)
        LinearLayout filterMt12pm6pm;
        @BindView(R.id.filter_mt_6pm_12am)
        LinearLayout filterMt6pm12am;
        @BindView(R.id.filter_fs_6am_12pm)
        LinearLayout filterFs6am12pm;
        @BindView(R.id.filter_fs_12pm_6pm)
        LinearLayout filterFs12pm6pm;
        @BindView(R.id.filter_fs_6pm_12am)
        LinearLayout filterFs6pm12am;

        /**
         * Keys are the bound row views themselves, so the map is rebuilt in each onCreateView
         * after binding.
         */
        Map<View, String> bucketLabels;

        public SettingsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MelnerioApplication application = (MelnerioApplication) getActivity().getApplication();
            application.getTracker();
            TimeBucketFilter.getInstance(getContext());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.flagging_buckets_layout,
                    container, false);
            unbinder = ButterKnife.bind(this, view);

            final Resources resources = getActivity().getResources();
            // The instance initializer runs while the map is built, so it reads the row fields
            // already set by bind above.
            bucketLabels = new HashMap<View, String>(){
                {
                    put(filterMt6am12pm, resources.getString(R.string.mon_thu_6am_12pm));
                    put(filterMt12pm6pm, resources.getString(R.string.mon_thu_12pm_6pm));
                    put(filterMt6pm12am, resources.getString(R.string.mon_thu_6pm_12am));
                    put(filterFs6am12pm, resources.getString(R.string.fri_sun_6am_12pm));
                    put(filterFs12pm6pm, resources.getString(R.string.fri_sun_12pm_6pm));
                    put(filterFs6pm12am, resources.getString(R.string.fri_sun_6pm_12am));
                }
            };
            return view;
        }

        @Override
        public void onDestroy() {
            unbinder.unbind();
            super.onDestroy();
        }

        @Override
        public void onPause(){
            // Saving on every pause persists preferences each time the screen leaves the
            // foreground.
            ParkingPrefs.savePreferences(getActivity());
            super.onPause();
        }

        @OnClick({R.id.filter_mt_6am_12pm, R.id.filter_mt_12pm_6pm, R.id.filter_mt_6pm_12am,
                R.id.filter_fs_6am_12pm, R.id.filter_fs_12pm_6pm, R.id.filter_fs_6pm_12am})
        public void onSwitchClicked(View view){
            // Starts from the static activityInstance rather than the fragment's own activity
            // reference.
            Intent intent = new Intent(activityInstance, AssignmentsActivity.class);
            // Example: tapping filterFs12pm6pm sends the text of R.string.fri_sun_12pm_6pm; a view
            // absent from the map yields a null extra.
            intent.putExtra("FLAG_MODE_CUSTOM_TIME", bucketLabels.get(view));
            activityInstance.startActivity(intent);
        }


    }

}
