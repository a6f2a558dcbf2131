/*
 * Drives a two-step timesheet screen where the user sets a clock-in time and then a clock-out time
 * before submitting. The mode and both times live on the hosting TimeSheetActivity, so every
 * instance of this fragment reads and writes the same state. Submitting in clock-in mode validates
 * and replaces this fragment with a new clock-out instance on the back stack. Submitting in
 * clock-out mode validates, locks the button and passes the clock-in time to
 * TimeSheetManager.clockIn. The entry button opens a date picker that is handed the matching time
 * picker.
 */
package com.melnerio.consumer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;


import com.jalteren.sdk.utils.UserPreferences;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.TimeSheetActivity;

import app.clock.TimeSheetManager;
import app.ui.fragments.ClockInResponseListener;
import app.ui.fragments.TimeSheetCancelListener;
import app.ui.fragments.TimeSheetDateListener;
import app.ui.fragments.TimeSheetTimeListener;
import app.location.ToastUtils;

import core.lib.app.widget.DatePickerPopup;
import core.lib.app.widget.TimePickerPopup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeSheetClockFragment extends Fragment {

    @BindView(R.id.current_time) public TextView currentTimeTxt;
    @BindView(R.id.timesheet_clock_mode) public TextView clockModeTxt;
    @BindView(R.id.total_hours) public TextView totalHoursTxt;
    @BindView(R.id.create_entry) public Button createEntryBtn;
    @BindView(R.id.submit) public Button submitBtn;

    /**
     * A new manager is created each time the view is created.
     */
    public TimeSheetManager presenter;
    /**
     * Host activity holding clockMode, clockInTime and clockOutTime, shared with the other step's
     * instance of this fragment.
     */
    public TimeSheetActivity activity;

    /** May be null; then only the date is shown. */
    public DateFormat timeFormat;
    /**
     * Used both for the displayed time and for the clock-in date in the validation toast.
     */
    public DateFormat dateFormat;

    public TimeSheetClockFragment() {

    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // view is initialized already
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.clock_layout, container, false);
        ButterKnife.bind(this, root);

        // The host must be a TimeSheetActivity, or this cast throws ClassCastException.
        activity = (TimeSheetActivity) getActivity();
        timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(activity);

        // fall back when no date format is available
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MMM dd   HH:mm");
        }

        presenter = new TimeSheetManager();

        // get current state
        if (getArguments() != null) {
            // Arguments without ARG_MODE leave the activity's current mode unchanged.
            if (getArguments().containsKey("ARG_MODE")) {
                activity.setClockState((TimeSheetActivity.ClockMode)getArguments().getSerializable("ARG_MODE"));
            }
        } else {
            // The clock-in step has no arguments; back from the clock-out step shows it again.
            activity.setClockState(TimeSheetActivity.ClockMode.CLOCK_IN);
        }

        showCurrentTime(new Date());

        // set current state
        if (activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_IN) {
            clockModeTxt.setText(R.string.clock_in);
        }
        else if (activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_OUT) {
            clockModeTxt.setText(R.string.clock_out);
        }

        return root;
    }

    /**
     * Shows only the date when no time format exists, and otherwise the date, a space and the
     * time.
     */
    public void showCurrentTime(Date time) {
        if (timeFormat == null)
            currentTimeTxt.setText(dateFormat.format(time));
        else {
            currentTimeTxt.setText(dateFormat.format(time) + " " + timeFormat.format(time));
        }
    }

    /**
     * Shows "--:--" until both times exist; formatDuration receives the clock-out time first, then
     * the clock-in time.
     */
    public final void updateTotalHours() {
        if (activity.clockInTime == null || activity.clockOutTime == null) {
            totalHoursTxt.setText("--:--");
            return;
        }

        totalHoursTxt.setText(UserPreferences.formatDuration(activity.clockOutTime.getTime(), activity.clockInTime.getTime()));
    }

    /**
     * Returns false after a toast when the current mode's time is missing. In clock-out mode the
     * clock-out time must also be strictly later than clock-in, so equal times fail and the toast
     * names the clock-in date. Any other mode passes.
     */
    public final boolean validateClock() {
        if (activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_IN) {
            if (activity.clockInTime == null) {
                ToastUtils.showToast(getString(R.string.clock_in_missing), Toast.LENGTH_LONG);
                return false;
            }
        }
        else if (activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_OUT) {
            if (activity.clockOutTime == null) {
                ToastUtils.showToast(getString(R.string.clock_out_missing), Toast.LENGTH_LONG);
                return false;
            }

            // compare clock in and clock out
            if (activity.clockOutTime.compareTo(activity.clockInTime) <= 0) {
                ToastUtils.showToast(String.format(getString(R.string.clock_out_date_bigger_clock_in), dateFormat.format(activity.clockInTime.getTime())), Toast.LENGTH_LONG);
                return false;
            }
        }

        return true;
    }

    @OnTextChanged(value = R.id.current_time, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChanged(CharSequence text) {
        // The button reads edit once the time text is non-empty, and new otherwise.
        if (text.toString().length() > 0) {
            createEntryBtn.setText(getString(R.string.edit_entry));
        }
        else {
            createEntryBtn.setText(getString(R.string.new_entry));
        }
    }

    /**
     * Stamps the current time into the field for the current mode only, leaving the other time
     * untouched, then refreshes the total.
     */
    @OnClick(value = R.id.current_time_btn) void onClockInNowClick() {

        showCurrentTime(new Date());

        if (activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_IN) {
            activity.clockInTime = Calendar.getInstance();
        }
        else if (activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_OUT) {
            activity.clockOutTime = Calendar.getInstance();
        }

        updateTotalHours();
    }

    @OnClick(value = R.id.create_entry) void showClockInPickerClick() {
        // Only the current mode's time is filled with now, and only when it is missing.
        if (activity.clockInTime == null && activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_IN)
            activity.clockInTime = Calendar.getInstance();
        else if (activity.clockOutTime == null && activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_OUT)
            activity.clockOutTime = Calendar.getInstance();

        // Both pickers start from clockInTime in either mode, so clockInTime must already be set
        // when this runs in clock-out mode. The time picker is built but not shown here; it is
        // passed to the date listener.
        TimePickerPopup timePicker = new TimePickerPopup(getActivity(),
                                                               activity.clockInTime.get(Calendar.HOUR_OF_DAY),
                                                               activity.clockInTime.get(Calendar.MINUTE),
                                                               new TimeSheetTimeListener(this),
                                                               new TimeSheetCancelListener(this));

        DatePickerPopup picker = new DatePickerPopup(getActivity(), activity.clockInTime, new TimeSheetDateListener(this, timePicker));
        picker.show();
    }

    @OnClick(value = R.id.submit) void onSubmit() {
        if (activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_IN) {
            if (!validateClock()) {
                return;
            }

            // A fresh instance carries the clock-out mode in its arguments, and its onCreateView
            // copies that mode into the activity.
            Fragment clockOutFragment = new TimeSheetClockFragment();
            Bundle args = new Bundle();
            args.putSerializable("ARG_MODE", TimeSheetActivity.ClockMode.CLOCK_OUT);
            clockOutFragment.setArguments(args);

            // add animation
            Transition transition = TransitionInflater.from(activity).inflateTransition(R.transition.slide_right);
            clockOutFragment.setEnterTransition(transition);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_holder, clockOutFragment, "CLOCK_OUT_FRAGMENT");
            // Added to the back stack so the back button returns to the clock-in step.
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // submit
        else if (activity.clockMode == TimeSheetActivity.ClockMode.CLOCK_OUT) {
            if (!validateClock()) {
                return;
            }

            // Disables the button before the request, so a second tap cannot start another request
            // while this one runs.
            setSubmitting(true);

            // Only clockInTime is passed; the listener receives this fragment to handle the
            // response.
            presenter.clockIn(activity.clockInTime.getTime(), new ClockInResponseListener(this));
        }
    }

    /** Updates the submit button while submitting */
    public final void setSubmitting(boolean submitting) {
        // Passing false restores the label and background, re-enables the button and also sets the
        // activity back to clock-in mode.
        if (submitting) {
            submitBtn.setText(R.string.submitting);
            submitBtn.setBackground(getResources().getDrawable(R.drawable.main_action_btn_off));
            submitBtn.setEnabled(false);
        }
        else {
            submitBtn.setText(R.string.submit);
            submitBtn.setBackground(getResources().getDrawable(R.drawable.main_action_btn));
            submitBtn.setEnabled(true);
            activity.setClockState(TimeSheetActivity.ClockMode.CLOCK_IN);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(TimeSheetClockFragment.class);
}
