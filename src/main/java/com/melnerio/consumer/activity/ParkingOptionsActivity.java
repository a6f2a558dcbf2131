/*
 * Lets the user choose a parking start, a duration or end, a maximum price and facility filters,
 * then returns them to the caller as an activity result. The shared state is startTime plus
 * duration in seconds; endTime is never chosen directly but is rebuilt from those two by
 * refreshTimes, which every picker listener calls after it validates its input. onResume loads
 * duration and entry time from ParkingPrefs and starts a minute-aligned task that keeps startTime
 * from falling behind the clock; onPause cancels it. The apply button packs duration, price, entry
 * time and checked filter IDs into the result intent and closes the screen.
 */
package com.melnerio.consumer.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;


import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.fragment.ParkableFiltersFragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.support.AnalyticsEvents;
import app.ui.fragments.AmenityFiltersFragment;
import app.ui.fragments.MeterFiltersFragment;
import core.lib.app.widget.DatePickerPopup;
import core.lib.app.widget.TimePickerPopup;
import app.parkings.ParkingPrefs;
import app.location.AnalyticsTracker;
import app.location.ToastUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity is its own price seek bar listener, but it registers itself only at the end of
 * onCreate, after the initial progress has been painted by hand.
 */
public class ParkingOptionsActivity extends MelnerioActivity implements SeekBar.OnSeekBarChangeListener {

    public final Logger logger = LoggerFactory.getLogger(ParkingOptionsActivity.class);

    /**
     * A single final instance is posted and re-posted, so handler.removeCallbacks in onPause can
     * match and cancel whichever copy is pending.
     */
    public final Runnable updateTimeTask = new UpdateTimeTask();

    @BindView(R.id.entry_time) public TextView entryTime;
    @BindView(R.id.exit_time) public TextView exitTime;
    @BindView(R.id.entry_date) public TextView entryDate;
    @BindView(R.id.exit_date) public TextView exitDate;
    @BindView(R.id.total_time) public TextView totalTime;
    @BindView(R.id.clear_filters_btn) public Button clearFiltersBtn;
    @BindView(R.id.max_price) public TextView maxPriceTxt;
    @BindView(R.id.price_seekbar) public SeekBar priceSeekBar;
    @BindView(R.id.total_time_layout) public LinearLayout totalTimeLayout;

    public ParkableFiltersFragment filtersFragment;
    /**
     * endTime is derived state: refreshTimes overwrites it with startTime + duration, so the end
     * listeners change duration rather than endTime.
     */
    public Calendar startTime, endTime;
    /**
     * duration is in seconds; price is the seek bar progress in whole currency units, where 0
     * shows as "OFF".
     */
    public int duration, price;
    public DateFormat timeFormat, dateFormat;
    public String currency;
    public AnalyticsTracker analyticsHelper;
    public Tracker tracker;
    /**
     * A new Handler is created on each onResume and is used by both the update task and onPause.
     */
    public Handler handler;
    public final TotalTimeListener totalTimeListener = new TotalTimeListener();
    public final StartDateListener startDateListener = new StartDateListener();
    public final StartTimeListener startTimeListener = new StartTimeListener();
    public final EndDateListener endDateListener = new EndDateListener();
    public final EndTimeListener endTimeListener = new EndTimeListener();

    public class TotalTimeListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker timePicker, int hoursOfDay, int minutesOfHour) {
            logger.trace(String.format("Total time set: %d:%02d:00", hoursOfDay, minutesOfHour));

            // Converts the picked hours and minutes to seconds, e.g. 2:30 gives 2*3600 + 30*60 =
            // 9000.
            int seconds = hoursOfDay * 60 * 60 + minutesOfHour * 60;
            // A 0:00 pick is rejected with a toast and leaves duration as it was.
            if (checkDuration(seconds)) {
                duration = seconds;
                refreshTimes();
            }
        }
    }

    public class StartDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The clone keeps the current start hour and minute, so only the calendar day changes
            // (the month is zero-based, as DatePicker reports it).
            final Calendar time = (Calendar)startTime.clone();
            time.set(year, month, dayOfMonth);
            // min is the current time truncated to the minute; any start earlier than this,
            // including today with an hour already past, is pulled forward to now.
            final Calendar min = Calendar.getInstance();
            min.set(Calendar.SECOND, 0);
            min.set(Calendar.MILLISECOND, 0);
            if (time.before(min)) {
                logger.trace("Updating start date/time to currency time");
                ToastUtils.showToast(R.string.set_start_date_to_today, Toast.LENGTH_LONG);
                startTime = min;
            } else {
                startTime = time;
            }
            // duration is unchanged, so the end moves by the same amount as the start.
            refreshTimes();
        }
    }

    public class StartTimeListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The picker's current values are used rather than the callback arguments
            int hours = view.getCurrentHour();
            int minutes = view.getCurrentMinute();
            logger.trace(String.format("Start time set: %d:%02d", hours, minutes));

            // Only the hour and minute change on a copy of the current start; the date is kept, so
            // picking 08:00 on today's date after 08:00 falls back to the current minute.
            final Calendar time = (Calendar)startTime.clone();
            time.set(Calendar.HOUR_OF_DAY, hours);
            time.set(Calendar.MINUTE, minutes);
            final Calendar min = Calendar.getInstance();
            min.set(Calendar.SECOND, 0);
            min.set(Calendar.MILLISECOND, 0);
            if (time.before(min)) {
                logger.trace("Updating start date/time to currency time");
                ToastUtils.showToast(R.string.set_start_time_to_current_time, Toast.LENGTH_LONG);
                startTime = min;
            } else {
                startTime = time;
            }
            refreshTimes();
        }
    }

    public class EndDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            final Calendar time = (Calendar)endTime.clone();
            time.set(year, month, dayOfMonth);
            // An end before the start is refused outright, leaving both start and duration
            // untouched.
            if (time.before(startTime)) {
                logger.trace("End date is before start date!");
                ToastUtils.showToast(R.string.end_date_must_be_before_start_date, Toast.LENGTH_LONG);
                return;
            }

            // The new duration is the millisecond gap divided by 1000, e.g. start day 1 10:00 and
            // end day 3 10:00 give 172800; an end equal to the start gives 0, which checkDuration
            // rejects.
            int seconds = (int) ((time.getTimeInMillis() - startTime.getTimeInMillis()) / 1000);
            if (checkDuration(seconds)) {
                // Cap the parking time at 31 days
                if (seconds > 2678400) {
                    logger.trace("Setting time to max (31 days)");
                    ToastUtils.showToast(R.string.set_parking_time_to_max_31_days, Toast.LENGTH_LONG);
                    // 2678400 is 31 * 24 * 3600 seconds.
                    seconds = 2678400;
                }
                duration = seconds;
                refreshTimes();
            }
        }
    }

    public class EndTimeListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The picker's current values are used rather than the callback arguments
            int hours = view.getCurrentHour();
            int minutes = view.getCurrentMinute();
            logger.trace(String.format("End time set: %d:%02d", hours, minutes));

            final Calendar time = (Calendar)endTime.clone();
            time.set(Calendar.HOUR_OF_DAY, hours);
            time.set(Calendar.MINUTE, minutes);
            // Same rule as the date listener: only the hour and minute of the copied end change,
            // and an earlier result than startTime is refused.
            if (time.before(startTime)) {
                logger.trace("End time before start time!");
                ToastUtils.showToast(R.string.end_time_must_be_after_start_time, Toast.LENGTH_LONG);
                return;
            }

            // Measured from startTime, so moving the end time by one hour on the same day changes
            // duration by 3600.
            int seconds = (int) ((time.getTimeInMillis() - startTime.getTimeInMillis()) / 1000);
            if (checkDuration(seconds)) {
                // Cap the parking time at 31 days
                if (seconds > 2678400) {
                    logger.trace("Setting time to max (31 days)");
                    ToastUtils.showToast(R.string.set_parking_time_to_max_31_days, Toast.LENGTH_LONG);
                    seconds = 2678400;
                }
                duration = seconds;
                refreshTimes();
            }
        }
    }

    public class UpdateTimeTask implements Runnable {
        @Override
        public void run() {
            // Runs once a minute while resumed: if the clock has passed the chosen start, the
            // start is advanced to the current minute and the end follows, since duration is kept.
            Calendar min = Calendar.getInstance();
            min.set(Calendar.SECOND, 0);
            min.set(Calendar.MILLISECOND, 0);
            if (startTime.before(min)) {
                logger.trace("Updating start date/time to currency time");
                startTime = min;
                refreshTimes();
            }

            // Delay to the next whole minute, e.g. 45000 ms into the minute gives 15000 ms;
            // exactly on the boundary gives a full 60000 ms.
            long repeatIn = 60000L - (System.currentTimeMillis() % 60000L);
            logger.trace("Running handler in: " + ((double)repeatIn / 1000) + "s");
            handler.postDelayed(updateTimeTask, repeatIn);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analyticsHelper = new AnalyticsTracker();
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.parking_options, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
        setContentView(R.layout.parking_options_layout);
        tracker = ((MelnerioApplication)getApplication()).getTracker();
        // Google Analytics event hit with category (&ec), action (&ea) and an empty label (&el),
        // sent once per creation of the screen.
        HitBuilders.HitBuilder<HitBuilders.EventBuilder> event = new HitBuilders.EventBuilder();
        event.set("&ec", "CustomDurationActivity");
        event.set("&ea", AnalyticsEvents.customDurationScreen);
        event.set("&el", null);
        tracker.send(event.build());
        MelnerioApplication.mixpanel.track(AnalyticsEvents.customDurationScreen);

        // Filters
        if (ParkingPrefs.facilityLayer) {
            filtersFragment = new AmenityFiltersFragment();
        } else {
            filtersFragment = new MeterFiltersFragment();
        }
        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
        transaction1.replace(R.id.filters_wrapper, filtersFragment);
        transaction1.commit();

        timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        // Day-of-week, short month and day in the default locale, e.g. "Mon, Jan 5".
        dateFormat = new SimpleDateFormat("E, MMM d");

        // Price range
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setMin exists only from API 26; on older versions the seek bar already starts at 0.
            priceSeekBar.setMin(0);
        }
        // A missing currency extra becomes an empty prefix, so the price label shows just the
        // number.
        currency = getIntent().getStringExtra("currency") != null
                ? getIntent().getStringExtra("currency") : "";
        int maxPrice = getIntent().getIntExtra("max_price", 0);
        price = ParkingPrefs.parkingPriceMax;
        // A missing or zero max_price extra falls back to a range of 0 to 15.
        priceSeekBar.setMax(maxPrice == 0 ? 15 : maxPrice);
        priceSeekBar.setProgress(price);
        // setProgress clamps to the bar's maximum, and passing getProgress here makes price equal
        // that clamped value and paints the label and colors, since the listener is not yet
        // attached.
        onProgressChanged(priceSeekBar, priceSeekBar.getProgress(), true);
        priceSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onResume() {
        // Prefs are re-read on every resume, so returning to the screen resets duration and start
        // from stored values and discards unapplied picker changes.
        ParkingPrefs.initialize(this);
        duration = ParkingPrefs.parkingDuration;
        logger.trace("Current parking duration: " + duration + "s");

        Calendar min = Calendar.getInstance();
        Calendar currentSessionStartTime = (Calendar)min.clone();
        currentSessionStartTime.setTimeInMillis(ParkingPrefs.parkingEntryTime);
        // A stored entry time in the past, or 0, falls back to now; unlike the pickers, this start
        // is not truncated to the minute.
        if (currentSessionStartTime.after(min)) {
            startTime = currentSessionStartTime;
        } else {
            startTime = min;
        }

        refreshTimes();

        // Schedule the task that updates the start date/time on the next full minute
        handler = new Handler();
        long initialRunIn = 60000L - (System.currentTimeMillis() % 60000L);
        handler.postDelayed(updateTimeTask, initialRunIn);

        // super.onResume runs after startTime is set and the time views are filled.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the minute ticker while the screen is not visible; onResume posts a fresh one.
        handler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) this);
        analytics.reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) this);
        analytics.reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home item is handled, closing with the shared transition; other
        // items return false so they are handled elsewhere.
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        price = progress;
        // Progress 0 means no price cap: the label reads OFF and the bar is tinted gray; otherwise
        // it shows currency, progress and ".00", e.g. "$" and 7 give "$7.00", with the primary
        // color.
        if (progress == 0) {
            final int offColor = getResources().getColor(android.R.color.darker_gray);
            maxPriceTxt.setText(getString(R.string.off).toUpperCase());
            priceSeekBar.getProgressDrawable().setColorFilter(offColor, PorterDuff.Mode.SRC_ATOP);
            priceSeekBar.getThumb().setColorFilter(offColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            final int onColor = getResources().getColor(R.color.app_primary);
            maxPriceTxt.setText(new StringBuilder(currency).append(progress).append(".00").toString());
            priceSeekBar.getProgressDrawable().setColorFilter(onColor, PorterDuff.Mode.SRC_ATOP);
            priceSeekBar.getThumb().setColorFilter(onColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @OnClick(R.id.apply_filters_btn)
    public void onApplyFiltersClick(View v) {
        // entry_time is startTime in epoch milliseconds, duration is in seconds and filters holds
        // the IDs checked in the fragment.
        final Intent data = new Intent()
            .putExtra("duration", duration)
            .putExtra("price", price)
            .putExtra("entry_time", startTime.getTime().getTime())
            .putExtra("filters", filtersFragment.getCheckedFilterIds());
        setResult(RESULT_OK, data);
        supportFinishAfterTransition();

        // Finishing does not stop this method, so the apply event is still tracked and logged
        // after the result is set.
        MelnerioApplication.mixpanel.track(AnalyticsEvents.customDurationApply);
        HitBuilders.HitBuilder<HitBuilders.EventBuilder> event = new HitBuilders.EventBuilder();
        event.set("&ec", "CustomDurationActivity");
        event.set("&ea", AnalyticsEvents.customDurationApply);
        event.set("&el", null);
        tracker.send(event.build());
        String startDateStr = dateFormat.format(startTime.getTime());
        String startTimeStr = timeFormat.format(startTime.getTime());
        logger.trace("Set parking duration: " + ParkingPrefs.parkingDuration + "s, starting on " + startDateStr + " " + startTimeStr);
    }

    @OnClick(R.id.clear_filters_btn)
    public void onClearFiltersClick(View v) {
        // Walks every checkbox the fragment holds and unchecks those that are checked, then dims
        // the clear button as nothing remains selected.
        for (Map.Entry<Integer, CheckBox> e : filtersFragment.checkBoxes.entrySet()) {
            CheckBox cb = e.getValue();
            if (cb.isChecked()) {
                cb.setChecked(false);
            }
        }
        updateClearButton();
    }

    @OnClick(R.id.total_time_layout)
    public void onTotalTimeClick(View v) {
        // Elements 1 and 2 of the split duration seed the popup; the chosen values come back
        // through totalTimeListener.
        int[] parkingTime = ToastUtils.splitDuration(duration);
        new TimePickerPopup(ParkingOptionsActivity.this,
                parkingTime[1], parkingTime[2], totalTimeListener, null).show();
    }

    @OnClick(R.id.entry_date_layout)
    public void onEntryDateClick(View v) {
        // Each popup is seeded from the current start or end, and the chosen value goes through
        // the matching listener for validation.
        new DatePickerPopup(ParkingOptionsActivity.this, startTime,
                startDateListener).show();
    }

    @OnClick(R.id.exit_date_layout)
    public void onExitDateClick(View v) {
        new DatePickerPopup(ParkingOptionsActivity.this, endTime,
                endDateListener).show();
    }

    @OnClick(R.id.entry_time)
    public void onEntryTimeClick(View v) {
        new TimePickerPopup(ParkingOptionsActivity.this, startTime,
                startTimeListener).show();
    }

    @OnClick(R.id.exit_time)
    public void onExitTimeClick(View v) {
        new TimePickerPopup(ParkingOptionsActivity.this, endTime,
                endTimeListener).show();
    }

    public void refreshTimes() {
        // Cloning keeps startTime from being changed by the add; e.g. start 10:00 with duration
        // 9000 gives an end of 12:30.
        endTime = (Calendar)startTime.clone();
        endTime.add(Calendar.SECOND, duration);
        entryTime.setText(timeFormat.format(startTime.getTime()));
        entryDate.setText(dateFormat.format(startTime.getTime()));
        exitTime.setText(timeFormat.format(endTime.getTime()));
        exitDate.setText(dateFormat.format(endTime.getTime()));
        // Requires startTime to be set, which onResume does before the first call.
        totalTime.setText(ToastUtils.formatDuration(duration, ToastUtils.DURATION_FORMAT));
    }

    public boolean checkDuration(int seconds) {
        // Only zero is refused here; end listeners already refuse an end before the start, so a
        // negative value does not reach this check from them.
        if (seconds == 0) {
            ToastUtils.showToast(R.string.please_select_a_specific_time, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    public void updateClearButton() {
        // Alpha 0.5 when no filter is checked and 1 otherwise.
        if (filtersFragment.getCheckedFilterIds().length == 0) {
            clearFiltersBtn.setAlpha(0.5f);
        } else {
            clearFiltersBtn.setAlpha(1f);
        }
    }

}
