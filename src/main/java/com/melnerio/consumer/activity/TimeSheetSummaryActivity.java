/*
 * Shows clock-in and clock-out entries for a chosen date range, cut down to the first and last
 * entry of each day, together with the total time worked. onCreate binds the views, creates the
 * manager and adapter, and calls loadTimeSheets. That method sends a request through the manager's
 * ClockService queue, and the callback filters the result with extractListForDate before filling
 * the adapter and the total label. dateFrom and dateTo stay null until the first successful load
 * sets them, and the date buttons do nothing until then. Each date pick updates its Calendar,
 * relabels both buttons and reloads.
 */
package com.melnerio.consumer.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnerio.abm.R;
import com.melnerio.consumer.adapter.FullTimeSheetAdapter;
import com.melnerio.consumer.beans.TimeSheet;

import core.lib.app.Screen;
import app.clock.ClockService;
import app.clock.TimeSheetManager;
import app.location.ToastUtils;
import app.ui.listeners.ClockInResponseListener;
import app.ui.listeners.ClockOutResponseListener;
import core.lib.app.widget.DatePickerPopup;
import core.lib.app.widget.HeaderItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity for showing the timesheet details
 */
public class TimeSheetSummaryActivity extends MelnerioActivity {
    @BindView(R.id.timesheet_list)
    public RecyclerView timeSheetList;
    @BindView(R.id.select_date_from)
    public TextView dateFromBtn;
    @BindView(R.id.select_date_to)
    public TextView dateToBtn;
    @BindView(R.id.hours_worked)
    public TextView totalHoursTxt;
    @BindView(R.id.load_progress)
    public ProgressBar loadProgress;

    /**
     * Created in onCreate; it serves the clock-in and clock-out menu actions and handles the
     * timesheet responses.
     */
    public TimeSheetManager client;
    public FullTimeSheetAdapter adapter;
    /**
     * Start of the range. It stays null until the first successful load, and once set it switches
     * extractListForDate from last-ten mode to range filtering.
     */
    public Calendar dateFrom;
    /**
     * End of the range, inclusive; it is compared against each entry's clock-in time.
     */
    public Calendar dateTo;

    /**
     * Reloads the timesheet entries of the given activity.
     */
    public static void refreshTimeSheets(TimeSheetSummaryActivity activity) {
        // Delegates straight to loadTimeSheets, so a reload started from outside behaves like one
        // started by a date pick.
        activity.loadTimeSheets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.timesheet_summary, true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

        setContentView(R.layout.timesheet_summary);
        // Binding has to follow setContentView so the annotated fields find their views, and
        // timeSheetList is used right after.
        ButterKnife.bind(this);

        client = new TimeSheetManager();
        //Set the LayoutManager that this RecyclerView will use.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        timeSheetList.setLayoutManager(layoutManager);

        //Use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
        timeSheetList.setHasFixedSize(true);

        adapter = new FullTimeSheetAdapter(this);
        //Setting the Adapter with time sheet entries.
        timeSheetList.setAdapter(adapter);
        //Adding the headers to the time sheet list.
        timeSheetList.addItemDecoration(new HeaderItemDecoration(R.layout.timesheet_header, (int)(Screen.density * 30), true));

        // The first load runs with both dates null, so extractListForDate shows the newest ten
        // entries and sets up the range.
        loadTimeSheets();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.clocks_menu, menu);

        // Returning false lets normal menu dispatch go on to onOptionsItemSelected, which returns
        // false for these ids.
        menu.findItem(R.id.clock_in_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                client.clockIn(new Date(), new ClockInResponseListener(TimeSheetSummaryActivity.this));
                return false;
            }
        });

        menu.findItem(R.id.clock_out_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                client.clockOut(new Date(), new ClockOutResponseListener(TimeSheetSummaryActivity.this));
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and it acts like back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return false;
        }
    }

    @OnClick(R.id.select_date_from)
    public void showDateFromDialog(View view) {
        // Before the first successful load the range is unset, so taps on either date button are
        // ignored.
        if (dateFrom == null || dateTo == null) {
            return;
        }
        new DatePickerPopup(this, dateFrom, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The date fields change and the time of day is reset to midnight, so the
                // whole chosen start day is included.
                dateFrom.set(Calendar.YEAR, year);
                dateFrom.set(Calendar.MONTH, monthOfYear);
                dateFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateFrom.set(Calendar.HOUR_OF_DAY, 0);
                dateFrom.set(Calendar.MINUTE, 0);
                dateFrom.set(Calendar.SECOND, 0);
                dateFrom.set(Calendar.MILLISECOND, 0);

                updateDateButtons();

                loadTimeSheets();
            }
        }).show();
    }

    @OnClick(R.id.select_date_to)
    public void showDateToDialog(View view) {
        if (dateFrom == null || dateTo == null) {
            return;
        }
        new DatePickerPopup(this, dateTo, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date changes. The time of day set on the first load, 23:59 plus the
                // seconds of that moment, stays as the end bound, so entries later in the chosen
                // day are still included.
                dateTo.set(Calendar.YEAR, year);
                dateTo.set(Calendar.MONTH, monthOfYear);
                dateTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateButtons();

                loadTimeSheets();
            }
        }).show();
    }

    /**
     * Shows the progress bar and sends the request. The list and total are filled later in the
     * callback, which also hides the bar on both success and error.
     */
    public final void loadTimeSheets() {
        loadProgress.setVisibility(View.VISIBLE);
        // Held in a final local so the lambdas below can use it.
        final TimeSheetManager timeSheetClient = client;
        final TimeSheetManager.Callback2 callback = new TimeSheetManager.Callback2() {
            @Override
            public void onError(VolleyError error) {
                //Hide the progressbar
                loadProgress.setVisibility(View.GONE);
                //Show the error message.
                String message = (error.getLocalizedMessage() != null) ?
                        error.getLocalizedMessage() : getString(R.string.timesheet_error_happened);
                // The localized message can be null, and then the fixed timesheet_error_happened
                // string is shown instead.
                ToastUtils.showToast(message, Toast.LENGTH_LONG);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object result) {
                // The manager passes an untyped result. The code below treats it as a list of
                // TimeSheet ordered by clock-in, oldest first, and the day grouping depends on
                // that order.
                List<TimeSheet> lr = (List<TimeSheet>) result;
                int totalWorkedDuration = 0;
                //Hide the progressbar
                loadProgress.setVisibility(View.GONE);
                //Set the time sheet entries.
                lr = extractListForDate(lr);
                // This static field holds the full filtered list. adapter.sheets receives only the
                // day-boundary entries built below.
                FullTimeSheetAdapter.timeSheets = lr;
                adapter.sheets.clear();
                //Keep only the first and the last entry of every day.
                List<TimeSheet> dayEntries = new ArrayList<>();
                TimeSheet previous;
                Date day;
                // The first entry always opens the list. For an empty list, previous and day stay
                // null and the loop below does not run.
                if (lr.size() != 0) {
                    previous = lr.get(0);
                    dayEntries.add(previous);
                    day = adapter.normalizeDate(previous.getClockIn());
                } else {
                    previous = null;
                    day = null;
                }
                // Walks the entries, and wherever the clock-in day changes, adds the last entry of
                // the old day and the first of the new one. Example: A, B on Monday and C, D on
                // Tuesday give A, B, C here, and D is added after the loop.
                for (TimeSheet timeSheet : lr) {
                    // Skips the first entry, which was already added. Because this uses equals, a
                    // later entry equal to the previous one is skipped too.
                    if (previous.equals(timeSheet)) {
                        continue;
                    }
                    Date timeSheetDay = adapter.normalizeDate(timeSheet.getClockIn());
                    if (!day.equals(timeSheetDay)) {
                        // When a day has a single entry, previous is already in the list as that
                        // day's first, so it is not added twice.
                        if (!dayEntries.contains(previous)) {
                            dayEntries.add(previous);
                        }
                        dayEntries.add(timeSheet);
                        day = timeSheetDay;
                    }
                    previous = timeSheet;
                }
                // The newest entry closes the last day, unless it was already added as that day's
                // first.
                if (lr.size() != 0 && !dayEntries.contains(lr.get(lr.size() - 1))) {
                    dayEntries.add(lr.get(lr.size() - 1));
                }
                adapter.sheets.addAll(dayEntries);
                adapter.notifyDataSetChanged();
                //Set the total time worked for the selected dates.
                for (TimeSheet timeSheet : lr) {
                    // An entry without a clock-out adds nothing. Each entry adds whole minutes,
                    // truncated: clock-in 09:00:00 and clock-out 17:30:45 give 30645 seconds,
                    // which counts as 510 minutes.
                    if (timeSheet.getClockOut() != null && timeSheet.getClockIn() != null) {
                        totalWorkedDuration += (int) ((timeSheet.getClockOut().getTime() - timeSheet.getClockIn().getTime()) / 1000) / 60;
                    }
                }
                // Splits the total minutes into hours and minutes. 510 becomes 8:30, and 65
                // becomes 1:05 because the minutes are padded to two digits.
                int totalHours = totalWorkedDuration / 60;
                int totalMins = totalWorkedDuration % 60;
                totalHoursTxt.setText(Html.fromHtml(String.format(getString(R.string.total_hours_format), getString(R.string.hours_worked), totalHours + ":" +
                        String.format("%02d", totalMins))));
            }
        };
        //Call the API to get the timesheet entries.
        ClockService api = timeSheetClient.clockService;
        // Both Volley listeners route back into the manager, which then calls the callback's
        // onSuccess or onError.
        Response.Listener<ClockService.TimeSheetsResponse> listener = response -> timeSheetClient.onTimeSheetsResponse(callback, response);
        Response.ErrorListener errorListener = error -> timeSheetClient.onTimeSheetsError(callback, error);
        // GetRequest is an inner class of ClockService, hence api.new. It targets the service's
        // baseUrl and parses the reply into TimeSheetsResponse.
        Request<ClockService.TimeSheetsResponse> request = api.new GetRequest<>(api.baseUrl, ClockService.TimeSheetsResponse.class, listener, errorListener);
        // The tag lets the queue find or cancel these requests as a group.
        request.setTag("TIME_SHEET_REQUEST");
        api.requestQueue.add(request);
    }

    /**
     * Labels both buttons with dd/MM/yyyy dates, so both Calendars must be non-null when this
     * runs.
     */
    public final void updateDateButtons() {
        dateFromBtn.setText(Html.fromHtml(String.format(getString(R.string.timesheet_select_date),
                getString(R.string.from), ToastUtils.formatDate(dateFrom.getTime(), "dd/MM/yyyy"))));
        dateToBtn.setText(Html.fromHtml(String.format(getString(R.string.timesheet_select_date),
                getString(R.string.to), ToastUtils.formatDate(dateTo.getTime(), "dd/MM/yyyy"))));
    }

    /**
     * Method to extract only those entries for the selected date range.
     * @param timeSheets all loaded entries
     * @return the entries to show
     */
    private List<TimeSheet> extractListForDate(List<TimeSheet> timeSheets) {
        List<TimeSheet> outList = new ArrayList<TimeSheet>();
        // On the first load there is no range yet. Both ends are set from now, the end is moved to
        // 23:59 today, and only the newest ten entries are returned, unfiltered.
        if(dateFrom == null || dateTo == null){
            dateFrom = Calendar.getInstance();
            dateTo = Calendar.getInstance();
            dateTo.set(Calendar.HOUR_OF_DAY, 23);
            dateTo.set(Calendar.MINUTE, 59);

            //Get the last 10 entries if not more than 10
            int size = timeSheets.size() <= 10 ? timeSheets.size() : 10;
            timeSheets = timeSheets.subList(timeSheets.size() - size, timeSheets.size());
            //Set the oldest entry date in FROM button
            if(timeSheets.size() > 0) {
                // The start becomes the exact clock-in of the oldest kept entry, so the inclusive
                // test in later reloads still keeps it. With no entries, dateFrom stays at now and
                // the buttons are not relabelled.
                dateFrom.setTime(timeSheets.get(0).getClockIn());
                updateDateButtons();
            }

            return timeSheets;
        }
        for (TimeSheet timeSheet : timeSheets) {
            // Keeps entries whose clock-in lies in the closed range from dateFrom to dateTo.
            // Date.compareTo returns -1, 0 or 1, so these checks mean at-or-after the start and
            // at-or-before the end.
            if ((timeSheet.getClockIn().compareTo(dateFrom.getTime()) == 1 || timeSheet.getClockIn().compareTo(dateFrom.getTime()) == 0) &&
                    (timeSheet.getClockIn().compareTo(dateTo.getTime()) == -1 || timeSheet.getClockIn().compareTo(dateTo.getTime()) == 0)) {
                outList.add(timeSheet);
            }
        }
        return outList;
    }
}
